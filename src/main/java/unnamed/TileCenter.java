/*
 * Holds a map view's center as a tile index plus a pixel offset inside that tile, for each axis.
 * computeLayout derives from it the tile and pixel offset where drawing starts, leftTiles and
 * startOffsetX, so the center lands mid-view. scroll moves those start values, and recenter turns
 * them back into a center. Zooming converts the center between levels, and the four center ints
 * are read and written in the same stream order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TileCenter
{
    public int tileX;
    public int offsetX;
    public int tileY;
    public int offsetY;

    public int leftTiles;
    public int startOffsetX;
    public int topTiles;
    public int startOffsetY;

    private int viewWidth;
    private int viewHeight;

    public TileCenter(DataInputStream in, int viewWidth, int viewHeight)
            throws Exception {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        tileX = in.readInt();
        offsetX = in.readInt();
        tileY = in.readInt();
        offsetY = in.readInt();
        computeLayout();
    }

    public TileCenter(double lat, double lon, int zoom, int viewWidth, int viewHeight)
            throws Exception {
        TileCoordinate p = new TileCoordinate(lat, lon, zoom);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        offsetX = p.xWithinTile;
        tileX = p.tileX;
        offsetY = p.yWithinTile;
        tileY = p.tileY;
        computeLayout();
    }

    public final void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        computeLayout();
    }

    public final void write(DataOutputStream out) throws Exception {
        out.writeInt(tileX);
        out.writeInt(offsetX);
        out.writeInt(tileY);
        out.writeInt(offsetY);
    }

    /**
     * Starting from the center tile, the view's edge lies half a view minus the offset away. It
     * steps back one tile while that start is positive and tiles remain. With a 256 pixel tile, a
     * 240 pixel view and an offset of 100, the start goes from 20 to -236 and leftTiles is tileX
     * minus 1.
     */
    private void computeLayout() {
        leftTiles = tileX;
        startOffsetX = (viewWidth / 2) - offsetX;
        while (startOffsetX > 0 && leftTiles > 0) {
            startOffsetX -= TileCoordinate.tileWidth();
            leftTiles -= 1;
        }
        topTiles = tileY;
        startOffsetY = (viewHeight / 2) - offsetY;
        while (startOffsetY > 0 && topTiles > 0) {
            startOffsetY -= TileCoordinate.tileHeight();
            topTiles -= 1;
        }
    }

    /**
     * Inverse of computeLayout: continuing the example, distX is 120 + 236 = 356, which gives one
     * tile past leftTiles with an offset of 100.
     */
    private void recenter() {
        int distX = viewWidth / 2 - startOffsetX;
        tileX = leftTiles + (distX / TileCoordinate.tileWidth());
        offsetX = distX - TileCoordinate.tileWidth() * (tileX - leftTiles);
        int distY = viewHeight / 2 - startOffsetY;
        tileY = topTiles + (distY / TileCoordinate.tileHeight());
        offsetY = distY - TileCoordinate.tileHeight() * (tileY - topTiles);
    }

    /**
     * Rebalances by at most one tile per axis, so the start offset stays in the range from minus
     * one tile (exclusive) to 0 only for moves smaller than a tile.
     */
    public final void scroll(int dx, int dy) {
        startOffsetX -= dx;
        if (startOffsetX <= -TileCoordinate.tileWidth()) {
            startOffsetX += TileCoordinate.tileWidth();
            leftTiles += 1;
        } else {
            if (startOffsetX > 0) {
                startOffsetX -= TileCoordinate.tileWidth();
                leftTiles -= 1;
            }
        }
        startOffsetY -= dy;
        if (startOffsetY <= -TileCoordinate.tileHeight()) {
            startOffsetY += TileCoordinate.tileHeight();
            topTiles += 1;
        } else {
            if (startOffsetY > 0) {
                startOffsetY -= TileCoordinate.tileHeight();
                topTiles -= 1;
            }
        }
        recenter();
    }

    /**
     * Each tile splits in two per axis at the next level. With a 256 pixel tile and an offset of
     * 200, the center lies in the right half, so the tile becomes 2t+1 and the offset (200-128)*2
     * = 144.
     */
    public final void zoomIn() {
        if (offsetX < TileCoordinate.tileWidth() / 2) {
            tileX = tileX * 2;
        } else {
            tileX = tileX * 2 + 1;
            offsetX -= TileCoordinate.tileWidth() / 2;
        }
        offsetX = offsetX * 2;
        if (offsetY < TileCoordinate.tileHeight() / 2) {
            tileY = tileY * 2;
        } else {
            tileY = tileY * 2 + 1;
            offsetY -= TileCoordinate.tileHeight() / 2;
        }
        offsetY = offsetY * 2;
        computeLayout();
    }

    /**
     * Odd tiles are right halves of their parent, so tile 5 with an offset of 144 becomes tile 2
     * with 128 + 72 = 200; halving drops an odd pixel.
     */
    public final void zoomOut() {
        if (tileX % 2 == 0) {
            offsetX = offsetX / 2;
        } else {
            offsetX = TileCoordinate.tileWidth() / 2 + offsetX / 2;
        }
        tileX = tileX / 2;

        if (tileY % 2 == 0) {
            offsetY = offsetY / 2;
        } else {
            offsetY = TileCoordinate.tileHeight() / 2 + offsetY / 2;
        }
        tileY = tileY / 2;

        computeLayout();
    }

    public final String toString() {
        StringBuffer b = new StringBuffer();
        b.append("tile_x_center=").append(tileX).append("\n");
        b.append("tile_x_center_offset=").append(offsetX).append("\n");
        b.append("tile_y_center=").append(tileY).append("\n");
        b.append("tile_y_center_offset=").append(offsetY).append("\n");
        return b.toString();
    }
}
