/*
 * Keeps the recorded track as Position objects, both in memory and in an RMS record store.
 * fullTrack holds every point up to maxTrackPoints, oldest first, while reducedTrack holds a
 * thinned copy used for drawing. Both lists are guarded by locking fullTrack, and rsLock guards
 * the store handle. The constructor reloads stored points in time order, and addPoint appends to
 * both lists and persists the point. The zoom methods update each point's tile position and then
 * rebuild the thinned list, since thinning depends on those positions; closeStore and deleteStore
 * stop persistence until restore reopens the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class TrackStore  {

    final private Vector fullTrack=new Vector();
    final private Vector reducedTrack=new Vector();

    public RecordStore rs=null;
    public Object rsLock=new Object();

    public TrackStore(final int zoom) {
        fullTrack.removeAllElements();
        reducedTrack.removeAllElements();

        try {
            final String recordStoreName="NavFunProtracks";
            // RMS does not keep record order by itself, so the points are sorted by their time,
            // the long after the two coordinates and the zoom, oldest first.
            rs = RecordStore.openRecordStore(recordStoreName, true);
            // keepUpdated is false, so the enumeration is a snapshot of the records at this
            // moment.
            final RecordEnumeration re = rs.enumerateRecords(null,new RecordComparator() {
                public int compare(byte[] a, byte[] b) {
                    // Uses only the sign of the long difference, which avoids narrowing it to an
                    // int.
                    long d = time(a) - time(b);
                    return d < 0 ? RecordComparator.PRECEDES : d > 0 ? RecordComparator.FOLLOWS : RecordComparator.EQUIVALENT;
                }
            },false);
            while (re.hasNextElement()) {
                final ByteArrayInputStream baos = new ByteArrayInputStream(re.nextRecord());
                DataInputStream in = new DataInputStream(baos);
                final Position p = new Position(in,zoom);
                System.out.println("bb add trackpoint");
                fullTrack.addElement(p);
                // Drops the oldest loaded point whenever the count passes the limit, so the newest
                // points survive.
                if (fullTrack.size()>AppState.settings.maxTrackPoints)
                if (fullTrack.size()>0)
                    fullTrack.removeElementAt(0);
                in.close();
            }
        }catch(Exception e){
            // A failure mid-load empties the in-memory track; the store handle stays as it was.
            fullTrack.removeAllElements();
        }
        rebuildReduced();
    }

    /** A stored point's time: the long after its two coordinates and zoom. */
    private static long time(final byte[] rec) {
        long t = 0;
        for (int i = 20; i < 28; i++) {
            // Reassembles a big-endian long the way DataOutputStream writes it; masking with 0xff
            // stops negative bytes from sign-extending. Example: only byte 26 set to 1 gives 256.
            t = (t << 8) | (rec[i] & 0xff);
        }
        return t;
    }

    /**
     * After this, addPoint still fills the lists but skips persistence, because rs is null.
     */
    public final void closeStore(){
        final Vector fv=fullTrack;
        synchronized(fv){
            fullTrack.removeAllElements();
            reducedTrack.removeAllElements();
        }
        synchronized(rsLock){
            if (rs!=null){
                try {
                    rs.closeRecordStore();
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
            rs=null;
        }
    }

    public final void deleteStore() throws Exception{
        closeStore();
        final String recordStoreName="NavFunProtracks";
        try{
            System.out.println("bb remove flash");
            // closeStore runs first because RMS refuses to delete an open store; a failure here is
            // ignored.
            RecordStore.deleteRecordStore(recordStoreName);
        }catch(Exception e){
        }
    }


    /**
     * A point joins the thinned list only when its squared distance from the last kept point
     * exceeds 9, that is, more than 3 units. Distances of 2 and 4 give 4 and 16, so only the
     * second is kept. The first point is always kept. No lock is taken here; callers hold
     * fullTrack or run in the constructor.
     */
    private void addToReduced(final Position p){
        //add point to optimized list
        if (reducedTrack.size()>0) {
            final Position p2=(Position)reducedTrack.lastElement();
            if (p2.bounds.distanceSquared(p.bounds)>3*3) {
                reducedTrack.addElement(p);
            }
        } else {
            reducedTrack.addElement(p);
        }
        if (reducedTrack.size()>AppState.settings.maxTrackPoints)
        if (reducedTrack.size()>0)
            reducedTrack.removeElementAt(0);
    }

    public final void addPoint(final Position p,final double speed,final double delta) {
        final Vector fv=fullTrack;
        synchronized(fv){
            addToReduced(p);

            fv.addElement(p);
            p.setSpeed(speed);
            final int sz=fv.size();
            // Distance is cumulative: the previous point's total plus delta, so 1200 with delta 35
            // gives 1235. The first point's distance is not set here.
            if (sz>1)
                p.setDistance(delta+((Position)fv.elementAt(sz-2)).getDistance());
            if (fv.size()>AppState.settings.maxTrackPoints)
                if (fv.size()>0)
                fv.removeElementAt(0);
        }

        //add point to persistent storage
        try {
            // Serialized with Position.save and appended as a new record. Failures are only
            // printed, so the in-memory track can hold points the store lacks.
            synchronized(rsLock){
                if (rs!=null){
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    final DataOutputStream out=new DataOutputStream(bos);
                    p.save(out);
                    out.flush();
                    final byte [] rec = bos.toByteArray();
                    rs.addRecord(rec,0,rec.length);
                    System.out.println("bb add point to lash");
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds from the full track in order, applying the same thinning and limit; it takes no
     * lock itself.
     */
    public final void rebuildReduced() {
        reducedTrack.removeAllElements();
        for (int i=0;i<fullTrack.size();i++) {
            final Position p=(Position)fullTrack.elementAt(i);
            addToReduced(p);
        }
    }

    /**
     * Reopens the record store after deleteStore closed it, so new points persist again; a no-op
     * while it is open.
     */
    public final void restore() throws Exception {
        synchronized(rsLock){
            if (rs==null)
                rs = RecordStore.openRecordStore("NavFunProtracks", true);
        }
    }

    /**
     * Drops the oldest points until the track fits maxTrackPoints, after that setting changed.
     */
    public final void trim() {
        synchronized(fullTrack){
            while (fullTrack.size()>AppState.settings.maxTrackPoints)
                fullTrack.removeElementAt(0);
            // Rebuilt because the thinned list can still hold points that were just dropped.
            rebuildReduced();
        }
    }

    public final void reloadTiles(){
        synchronized (fullTrack){
            // Calls zoomIn on every point's bounds, then rebuilds the thinned list, since its
            // spacing depends on those positions.
            for (int i=0;i<fullTrack.size();i++) {
                final Position p=(Position)fullTrack.elementAt(i);
                p.bounds.zoomIn();
            }
            rebuildReduced();
        }
    }

    /**
     * Same as reloadTiles, but calls zoomOut on each point's bounds.
     */
    public final void refreshImages(){
        synchronized (fullTrack){
            for (int i=0;i<fullTrack.size();i++) {
                final Position p=(Position)fullTrack.elementAt(i);
                p.bounds.zoomOut();
            }
            rebuildReduced();
        }
    }

    
    /**
     * Recomputes every point's tile position for newZoom. Any exception is discarded.
     */
    public final void setZoom(final int newZoom){
        try {
            synchronized (fullTrack){
                for (int i=0;i<fullTrack.size();i++) {
                    final Position p=(Position)fullTrack.elementAt(i);
                    p.resetTiles(newZoom);
                }
                rebuildReduced();
            }

        } catch ( Exception ex) {
        }
    }

    /**
     * Lists the thinned points and then all points, one per line, each group after its count.
     */
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("size_optimized=").append(reducedTrack.size()).append("\n").toString());
        for (int i=0;i<reducedTrack.size();i++) {
            final Position p=(Position)reducedTrack.elementAt(i);
            sb.append(new StringBuffer(String.valueOf(p.toString())).append("\n").toString());
        }
        sb.append(new StringBuffer("size_complete=").append(fullTrack.size()).append("\n").toString());
        for (int i=0;i<fullTrack.size();i++) {
            final Position p=(Position)fullTrack.elementAt(i);
            sb.append(new StringBuffer(String.valueOf(p.toString())).append("\n").toString());
        }
        return sb.toString();
    }

    /**
     * Screen position is the view offset plus the tile difference times the tile size plus the
     * offset inside the tile. With offset -40, tile 5, left tile 4, tile width 64 and 10 inside, x
     * is 34. Segments are drawn as 2-pixel red lines from the newest point backwards.
     */
    public final void drawTrack(final Graphics g,final int viewWidth,final int viewHeight)
    {
        final Vector fv=fullTrack;
        synchronized(fv){
            // A single point draws nothing; the lock is held for the whole drawing.
            if (reducedTrack.size()==0)
                return;
            final int centery=AppState.settings.mapView.startOffsetY;
            final int refTileY  =AppState.settings.mapView.topTiles;
            final int centerx=AppState.settings.mapView.startOffsetX;
            final int refTileX  =AppState.settings.mapView.leftTiles;
            Position p=(Position)reducedTrack.lastElement();
            int y1=centery+(p.bounds.tileY-refTileY)*TileCoordinate.tileHeight()+p.bounds.yWithinTile;
            int x1=centerx+(p.bounds.tileX-refTileX)*TileCoordinate.tileWidth()+p.bounds.xWithinTile;
            // A segment that starts off-screen is still drawn, so a track entering the view from
            // outside shows; drawing stops only when an inside point is followed by an outside
            // one.
            boolean inside=x1>=0 && x1<viewWidth && y1>=0 && y1<viewHeight;
            g.setColor(0xff0000);
            int index=reducedTrack.size()-2;
            while (index>=0) {
                {
                    p=(Position)reducedTrack.elementAt(index);
                }
                {
                    int y2=centery+(p.bounds.tileY-refTileY)*TileCoordinate.tileHeight()+p.bounds.yWithinTile;
                    int x2=centerx+(p.bounds.tileX-refTileX)*TileCoordinate.tileWidth()+p.bounds.xWithinTile;
                    AppState.drawThickLine(g,x1,y1,x2,y2,2);
                    x1=x2; y1=y2;
                    final boolean inside2=x1>=0 && x1<viewWidth && y1>=0 && y1<viewHeight;
                    // stop once the track leaves the visible area
                    if (inside && !inside2){
                        break;
                    }
                    inside=inside2;
                }
                index--;
            }
        }
    }

    
    public final int getFullSize(){
        synchronized (fullTrack){
            return fullTrack.size();
        }
    }

    /**
     * row counts from 0 at the oldest point, and an out-of-range row throws from Vector.elementAt.
     * The cumulative distance is divided by 1000, so 2500 gives 2.5.
     */
    public final double getDistanceKm(int row) {
        synchronized (fullTrack){
            final Position p=(Position)fullTrack.elementAt(row);
            return p.getDistance()/1000.0;
        }
    }

    /**
     * Returns the point's altitude.
     */
    public final double getAltitude(int row) {
        synchronized (fullTrack){
            final Position p=(Position)fullTrack.elementAt(row);
            return p.point.altitude;
        }
    }

    /**
     * Returns the speed stored by addPoint for points added during this run.
     */
    public final double getSpeed(int row) {
        synchronized (fullTrack){
            final Position p=(Position)fullTrack.elementAt(row);
            return p.getSpeed();
        }
    }

}
