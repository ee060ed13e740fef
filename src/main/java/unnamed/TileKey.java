/*
 * Identifies a map tile by column, row, zoom and type, with equality over all four fields.
 */
package unnamed;

public final class TileKey {
    public int zoom;
    public int x;
    public int y;
    public int type;

    public TileKey(int x, int y, int zoom, int type) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.type = type;
    }

    public final String toString() {
        return new StringBuffer("x=").append(x)
            .append(" y=").append(y)
            .append(" zoom=").append(zoom)
            .append(" type=").append(type)
            .toString();
    }

    public final int hashCode() {
        // Hashes to a row-major index with tilesAtZoom as the row width; if it is 8, x=5 and y=2
        // give 21. Zoom and type only set the width, so different keys can collide and equals
        // separates them.
        int tilesAtZoom = (int) MathUtil.pow(2.0, zoom);
        return y * tilesAtZoom + x;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof TileKey) {
            TileKey other = (TileKey) obj;
            return other.zoom == zoom && other.x == x && other.y == y && other.type == type;
        } else {
            return false;
        }
    }
}
