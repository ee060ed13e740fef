/*
 * A named place with a description and a GeoPoint, usable both as a map marker and as a list row.
 * It serializes as name, description and then the point, in the order the stream constructor reads
 * them. The tile coordinate is not stored; it stays null for an item read from a stream until
 * setState computes it for a zoom. drawHighlighted draws the marker, drawAt a three-line info
 * panel and paint the list row, while reset builds an alert with the full text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class PlaceItem extends Widget implements MapItem {


    public final String getName() {
        return name; 
    }

    public final int getType() {
         return 5;
    }

   
    public GeoPoint point;

    private String description;

    private TileCoordinate tileCoord;
    private static final Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    private static final Font defaultFont=Font.getDefaultFont();

    public String name;

    public boolean flags[]={true,true,false,true};
    public final boolean[] getFlags(){
      return flags;  
    }

    public PlaceItem(DataInputStream in) throws Exception{
        name=in.readUTF();
        description=in.readUTF();
        tileCoord=null;
        point=new GeoPoint(in);
        // Row height fits the taller of the default font and the icon, plus 4 pixels: a 16-pixel
        // font and a 12-pixel icon give 20.
        height=Math.max(defaultFont.getHeight(),getIcon().getHeight())+4;
    }

  public final void save(DataOutputStream out) throws Exception{
      out.writeUTF(name);
      out.writeUTF(description);
      point.write(out);
  }

    public PlaceItem(GeoPoint point,int currentZoom,String name,final String description) throws Exception {
        this.point=point;
        this.tileCoord=new  TileCoordinate(point.latitude,point.longitude,currentZoom);
        this.name=name;
        this.description=description;
        height=Math.max(defaultFont.getHeight(),getIcon().getHeight())+4;
    }

    public final void setState(final int currentZoom)throws Exception{
        this.tileCoord=new TileCoordinate(point.latitude,point.longitude,currentZoom);
    }

    public final TileCoordinate getBounds(){
        return tileCoord;
    }

    public final void reset(){
        final String text=new StringBuffer(String.valueOf(name)).append("\n\n").append(description).toString();
        new AlertForm(text,-1,null);
    }

    static private Image getIcon() {
        return AppState.placeIcon;
    }
    public final boolean isVisible(){
        return true;
    }

    /**
     * The icon is centred on the point whatever the value of highlight.
     */
    public final void drawHighlighted(Graphics g,int xx,int yy,boolean highlight){
        g.drawImage(getIcon(),xx,yy,Graphics.HCENTER|Graphics.VCENTER);
    }

    public final GeoPoint getInfo(){
        return point;
    }

    public final void drawAt(Graphics g,int xx,int yy,int w){
        // Three small-font lines: the name, the distance from the current GPS position to this
        // place, and a hint. The distance is element 0 of distanceAndBearing.
        final int h=smallFont.getHeight()*3;
        g.setColor(0x759b);
        AppState.fillPanel(g,xx,yy,w,h);
        g.setClip(xx,yy,w-2,h);
        g.setFont(smallFont);
        g.setColor(0xffffff);
        g.drawString(name,xx+2,yy,Graphics.LEFT|Graphics.TOP);
        g.drawString(Format.formatDistance(AppState.distanceAndBearing(AppState.gps.getCurrentPosition(),point)[0]),xx+2,yy+1*smallFont.getHeight(),Graphics.LEFT|Graphics.TOP);
        g.drawString(UiStrings.detailsHint[AppState.languageIndex],xx+2,yy+2*smallFont.getHeight(),Graphics.LEFT|Graphics.TOP);
    }

    public final void paint(Graphics g) {
        final int savedClip[]={g.getClipX(),g.getClipY(),g.getClipWidth(),g.getClipHeight()};
        // Clips to the row inset by 2 pixels on each side. The caller's clip is saved first and
        // restored before the selection outline, so the outline is not cut by the inset.
        g.setClip(x+2,y,width-4,height);
        
        int del=0;

        g.drawImage(getIcon(),x+2,y+height/2,Graphics.LEFT|Graphics.VCENTER);
        // Text starts after a 2-pixel margin, the icon and a 2-pixel gap.
        int textX=2+getIcon().getWidth()+2;

        g.setColor(0x000000);
        g.setFont(defaultFont);
        g.drawString(name,x+textX,y+(height-smallFont.getHeight())/2,Graphics.LEFT|Graphics.TOP);
        g.setClip(savedClip[0],savedClip[1],savedClip[2],savedClip[3]);
        if (selected==1)
           g.drawRect(x+1,y+1,width-2,height-2);

    }
}
