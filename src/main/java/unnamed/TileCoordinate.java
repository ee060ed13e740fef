/*
 * A map position as a tile index plus a pixel offset inside a 256 by 256 tile, on a grid of 2^zoom
 * by 2^zoom tiles. The constructor projects latitude and longitude with the spherical Mercator
 * formula, and tileToLatitude and tileToLongitude invert it. zoomIn and zoomOut convert a position
 * in place to the next finer or coarser zoom. distanceSquared compares two positions that share a
 * zoom.
 */
package unnamed;

public final class TileCoordinate {
  // zoom = 0 1 2 3 .. n_o_tiles = 2^zoom
  //
  public int tileX;
  public int xWithinTile;
  public int tileY;
  public int yWithinTile;

  public final String toString() {
    return "tile_x=" + tileX + " tile_y=" + tileY + " x_within_tile=" + xWithinTile
        + " y_within_tile=" + yWithinTile;
  }

  // squared distance in pixels, Integer.MAX_VALUE on overflow
  //
  public final int distanceSquared(TileCoordinate b) {
    // Pixel difference across tile boundaries: tile 3 pixel 10 to tile 4 pixel 10 gives dx 256 and
    // a result of 65536.
    int dx = (b.tileX - tileX) * 256 + b.xWithinTile - xWithinTile;
    int dy = (b.tileY - tileY) * 256 + b.yWithinTile - yWithinTile;
    int res = dx * dx + dy * dy;
    if (res < 0) {
      res = Integer.MAX_VALUE;
    }
    return res;
  }

  public static double tileToLatitude(int tile_y, int y_within_tile, int zoom) {
    double n_o_tiles_down = MathUtil.pow(2.0, zoom);
    int tile_height = tileHeight();
    double pi = Math.PI;

    double r = 2.0 * pi * (1.0 - 2.0 * (tile_y + ((double) y_within_tile / tile_height))
        / n_o_tiles_down);

    double r2e = MathUtil.exp(r);
    double tanh_half = (r2e - 1.0) / (r2e + 1.0);
    // tanh(r/2) is built from e^r and turned into sinh(r/2), so lat = atan(sinh(pi * (1 - 2y /
    // n))). At zoom 1, tile 1 pixel 0 is halfway down, which gives r 0 and latitude 0.
    double sinh_half = tanh_half / (Math.sqrt(1 - tanh_half * tanh_half));

    double lat_radians = MathUtil.atan(sinh_half);

    double lat = lat_radians * 180.0 / pi;

    return lat;
  }

  public static double tileToLongitude(int tile_x, int x_within_tile, int zoom) {
    double n_o_tiles_across = MathUtil.pow(2.0, zoom);
    int tile_width = tileWidth();

    double contribution_from_tilex_pixels_x = ((double) tile_x + ((double) x_within_tile / tile_width));

    // Example: at zoom 1, tile 1 pixel 128 gives 1.5 / 2 * 360 - 180 = 90.
    double x_0 = contribution_from_tilex_pixels_x / n_o_tiles_across;

    double x_0_sc = 360.0 * x_0;

    double x_1 = x_0_sc;

    double result = x_1 - 180.0;

    return result;
  }

  public TileCoordinate(double lat, double longit, int zoom) throws Exception {
    double lon = longit;
    double lon_range = 360;
    // Example at zoom 1: longitude 0 gives 180 / (360 / 2) = 1.0, so tileX 1 and xWithinTile 0;
    // latitude 0 gives temp2 1 and temp3 1, so tileY 1.
    lon += (lon_range / 2);

    double n_o_tiles_across = MathUtil.pow(2.0, zoom);

    double temp = lon / (lon_range / n_o_tiles_across);

    int tile_width = tileWidth();
    tileX = (int) (Math.floor(temp));
    xWithinTile = (int) ((temp - (Math.floor(temp))) * tile_width);

    double pi = Math.PI;

    double n_o_tiles_down = n_o_tiles_across;

    // A latitude beyond plus or minus 90 is shifted by 180 before projecting.
    if (lat > 90) {
      lat -= 180;
    }
    if (lat < -90) {
      lat += 180;
    }

    double temp2 = 1.0 - (0.5 * MathUtil.ln((1 + Math.sin(pi * lat / 180.0))
        / (1 - Math.sin(pi * lat / 180.0))) / pi);

    double temp3 = (temp2 / 2.0) * n_o_tiles_down;

    tileY = (int) (Math.floor(temp3));
    yWithinTile = (int) ((temp3 - (Math.floor(temp3))) * tileHeight());
  }

  public static int tilesAcross(int zoom) {
    return (int) MathUtil.pow(2, zoom);
  }

  public static int tilesDown(int zoom) {
    return (int) MathUtil.pow(2, zoom);
  }

  public static int tileWidth() {
    return 256;
  }

  public static int tileHeight() {
    return 256;
  }

  public final void zoomIn() {
    // Each tile splits into 2 by 2 tiles. Example: tileX 3 with xWithinTile 200 is in the right
    // half, giving tileX 7 and (200 - 128) * 2 = 144.
    if (xWithinTile < (tileWidth() / 2)) {
      tileX *= 2;
      xWithinTile *= 2;
    } else {
      tileX *= 2;
      tileX += 1;
      xWithinTile -= (tileWidth() / 2);
      xWithinTile *= 2;
    }

    if (yWithinTile < (tileHeight() / 2)) {
      tileY *= 2;
      yWithinTile *= 2;
    } else {
      tileY *= 2;
      tileY += 1;
      yWithinTile -= (tileHeight() / 2);
      yWithinTile *= 2;
    }
  }

  public final void zoomOut() {
    // An odd tile is the right half of its parent: tileX 7 with 144 gives tileX 3 with 128 + 72 =
    // 200. Odd pixel offsets lose their lowest bit.
    if (tileX % 2 == 0) {
      xWithinTile = xWithinTile / 2;
    } else {
      xWithinTile = tileWidth() / 2 + xWithinTile / 2;
    }
    tileX = tileX / 2;

    if (tileY % 2 == 0) {
      yWithinTile = yWithinTile / 2;
    } else {
      yWithinTile = tileHeight() / 2 + yWithinTile / 2;
    }
    tileY = tileY / 2;
  }

}
