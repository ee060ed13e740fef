/*
 * Holds one map tile, keyed by x, y, zoom and type, and turns it into a drawable image. Its bytes
 * come either from readFrom or from a download. Type 1 uses the earth host list with a quadkey;
 * any other type uses the map hosts with x, y and an inverted zoom. Both downloads share URL
 * prefixes, fetched once per run into static fields and copied to settings as a fallback. getImage
 * decodes the bytes lazily and caches the result, substituting shared loading or not-available
 * placeholders.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapTile {

    private int zoom;
    private int tileX;
    private int tileY;
    private int type;
    private byte data[];
    public long timestamp=0;

    /**
     * Drops both the bytes and the decoded image, so getImage shows the loading placeholder until
     * bytes are loaded again.
     */
    public final void clearImage() {
        image = null;
        data = null;
        needsDecode = true;
    }

    public final String toString(){
        return new StringBuffer("x=").append(tileX).append(" y=").append(tileY).append(" zoom=").append(zoom).append(" type=").append(type).toString();
    }

    /**
     * Builds a new key on each call; equals compares two tiles through these keys.
     */
    public final TileKey getKey(){
        return new TileKey(tileX,tileY,zoom,type);
    }

    public MapTile() {
    }

    public MapTile(TileKey key) {
        this.tileX=key.x;
        this.tileY=key.y;
        this.zoom=key.zoom;
        this.type=key.type;
    }

    private Image image = null;
    private boolean needsDecode=true;

    private static final Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

    public final boolean equals(Object o){
        if (o instanceof MapTile){
            MapTile m=(MapTile)o;
            return this.getKey().equals(m.getKey());
        }else{
            return false;
        }
    }

    /**
     * Reads a long timestamp, then int type, zoom, x and y, then a byte count followed by that
     * many bytes.
     */
    public final void readFrom(DataInputStream in) throws Exception{
        timestamp=in.readLong();
        type=in.readInt();
        zoom=in.readInt();
        tileX=in.readInt();
        tileY=in.readInt();
        final int len=in.readInt();
        data=new byte[len];
        in.read(data);
        System.out.println(new StringBuffer("loading tile ").append(this.toString()).toString());
    }

    /**
     * Shared by all tiles; each stays null until the first download of its kind calls
     * fetchPrefixes.
     */
    private static String mapPrefix=null;
    private static String earthPrefix=null;

    /**
     * The dd is split on spaces: the first token is skipped, the second is the map prefix and
     * the third is the earth prefix; all are saved to settings. On any failure the saved values
     * are used, which may be null.
     */
    private static void fetchPrefixes() throws Exception {
        try {
            PageFetcher pf = new PageFetcher();
            final String suffix="/fastmaps_server/fastmaps_server?cmd=getprefix";
            final String post=null;
            final byte [] dd=pf.fetchWithFailover(post,suffix,false,AppState.prefixHosts);
            final String s=new String(dd);
            StringSplitter ss=new StringSplitter(s," ");
            System.out.println(new StringBuffer("s=").append(s).toString());
            ss.next();
            mapPrefix=ss.next();
            System.out.println(new StringBuffer("maps_prefix=").append(mapPrefix).toString());
            earthPrefix=ss.next();
            System.out.println(new StringBuffer("earth_prefix=").append(earthPrefix).toString());
            AppState.settings.mapPrefix=mapPrefix;
            AppState.settings.earthPrefix=earthPrefix;
            AppState.settings.save();
        } catch (final Exception ex) {
            System.out.println("/fastmaps_server/fastmaps_server?cmd=getprefix)   down");
            mapPrefix=AppState.settings.mapPrefix;
            earthPrefix=AppState.settings.earthPrefix;
        }
    }

    public final void loadTile() throws Exception {
        if (this.type==1){
            loadEarthTile();
        }else{
            loadMapTile();
        }
    }

    private void loadMapTile() throws Exception {
        if (mapPrefix==null){
            fetchPrefixes();
        }
        PageFetcher pf = new PageFetcher();
        try {
            final String suffix=
                new StringBuffer(String.valueOf(mapPrefix)).append("&x=").append(tileX).append("&y=").append(tileY).append("&zoom=").append(17-zoom).toString();
            // Runs the collector before the response buffer is allocated.
            System.gc();
            data=pf.fetchWithFailover(null,suffix,true,AppState.mapHosts);
        } catch (final Exception ex) {
            data=null;
            throw new Exception(UiStrings.mapRetrievalFailed[AppState.languageIndex]);
        }
    }

    /**
     * Builds a quadtree key: a leading t, then one letter per level, most significant first, from
     * the bits of x and y. The letter is q when both are even, r for odd x, t for odd y and s when
     * both are odd. Example x=1, y=2, zoom=2: the low bits give r, then x=0, y=1 give t, so the
     * key is ttr. Coordinates outside 0 to 2^zoom-1 give the text error.
     */
    private static String quadKey(int tileX,int tileY,int zoom)
    {
        int n=MathUtil.intPow(2,zoom);
        if (tileX<0 || tileX>=n || tileY<0 || tileY>=n) {
            return "error";
        }
        String s="";
        final char [] trans={'q','r','t','s'};
        int i;
        for (i=zoom;i>=1;i--) {
            // Prepending keeps the coarsest level first, although the loop reads the lowest bits
            // first.
            s=new StringBuffer(String.valueOf(trans[(tileX%2)+2*(tileY%2)])).append(s).toString();
            tileX=tileX/2;
            tileY=tileY/2;
        }
        s=new StringBuffer(String.valueOf('t')).append(s).toString();
        return s;
    }

    private void loadEarthTile() throws Exception {
        if (earthPrefix==null){
            fetchPrefixes();
        }
        PageFetcher pf = new PageFetcher();
        try {
            final String suffix=new StringBuffer(String.valueOf(earthPrefix)).append("&t=").append(quadKey(tileX,tileY,zoom)).toString();
            System.gc();
            data=pf.fetchWithFailover(null,suffix,true,AppState.earthHosts);
        } catch (final Exception ex) {
            data=null;
            throw new Exception(UiStrings.mapRetrievalFailed[AppState.languageIndex]);
        }
    }

    /**
     * A decoded image, or a held image with no bytes, is returned as is. With no bytes the loading
     * placeholder is cached but needsDecode stays true, so bytes that arrive later are decoded on
     * the next call. A decode failure stores the not-available placeholder and clears needsDecode,
     * so decoding is not retried.
     */
    public final Image getImage() {
        if (image != null){
            if (!needsDecode)
                return image;
            else
                if (data==null)
                    return image;
        }
        if (data == null) {
            image=getLoadingImage();
            return image;
        }else{
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            final DataInputStream in=new DataInputStream(bais);
            try {
                image=Image.createImage(data,0,data.length);
            } catch (final Exception ex) {
                ex.printStackTrace();
                try {
                    in.close();
                    bais.close();
                } catch (final Exception ex1) {
                }
                System.out.println("make white picture");
                image=getNotAvailableImage();
            }
            needsDecode=false;
            return image;
        }
    }

    private static Image notAvailableImage=null;

    /**
     * Created on first use and shared by all tiles, with the label in the language active at that
     * time.
     */
    private static Image getNotAvailableImage() {
        if (notAvailableImage==null)
            notAvailableImage=createPlaceholder(UiStrings.notAvailable[AppState.languageIndex]);
        return notAvailableImage;
    }

    private static Image loadingImage=null;

    /**
     * Created on first use and shared by all tiles, with the label in the language active at that
     * time.
     */
    public static Image getLoadingImage() {
        if (loadingImage==null)
            loadingImage=createPlaceholder(UiStrings.loading[AppState.languageIndex]);
        return loadingImage;
    }

    /**
     * Draws a tile-sized grey image with a darker outline and the label centred horizontally, with
     * its baseline at mid-height.
     */
    private static Image createPlaceholder(String s){
        Image im=Image.createImage(TileCoordinate.tileWidth(),TileCoordinate.tileHeight());
        Graphics g=im.getGraphics();
        g.setColor(0xb4b6ba);
        g.fillRect(0,0,TileCoordinate.tileWidth(),TileCoordinate.tileHeight());
        g.setColor(0x555658);
        g.drawRect(0,0,TileCoordinate.tileWidth(),TileCoordinate.tileHeight());

        g.setColor(0x000000);

        g.setFont(smallFont);
        g.drawString(s,im.getWidth()/2,im.getHeight()/2,Graphics.BASELINE|Graphics.HCENTER);
        return im;
    }
}
