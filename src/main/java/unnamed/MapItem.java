package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 *  Item that can be drawn, saved and described
 */
public interface MapItem {
  /**
   * drawAt places the item at x,y with the given Graphics anchor. save writes it to the stream and
   * may throw.
   */
  public abstract int getType();
  public abstract TileCoordinate getBounds();
  public abstract void setState(int mode) throws Exception;
  public abstract void drawAt(Graphics g,int x,int y,int alignment);
  public abstract void drawHighlighted(Graphics g,int symbolScale,int type,boolean selected);
  public abstract void reset();
  public abstract void save(DataOutputStream dos) throws Exception;
  public abstract GeoPoint getInfo();
  public abstract boolean isVisible();
  public abstract boolean[] getFlags();
  public abstract String getName();
}
