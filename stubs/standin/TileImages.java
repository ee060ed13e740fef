/*
 * Stand-in for the map tile and satellite tile servers (/maptile?...&x=&y=&zoom=, /sattile?...&t=QUADKEY);
 * not the real imagery. Draws 256x256 PNGs from the requested tile coordinates (gaps/services.md
 * §3.2-3.3): a background colour and grid derived from the tile, a 1-px border and a label with the
 * tile numbers and its north-west corner. Text uses a built-in 3x5 bitmap font, so no system fonts
 * are needed in a headless JVM.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

final class TileImages {

    private static final int SIZE = 256;
    private static final Color OUTSIDE = new Color(0x80, 0x80, 0x80);

    private TileImages() {
    }

    /** Map tile: zoom is the wire value Z = 17 - appZoom, so the tile grid is 2^(17-Z) tiles wide. */
    static byte[] mapTile(String xs, String ys, String zs) {
        double xd = StubServer.num(xs), yd = StubServer.num(ys), zd = StubServer.num(zs);
        int z = Double.isNaN(zd) ? -1 : (int) (17 - zd);
        long n = z >= 0 && z <= 30 ? 1L << z : 0;
        if (Double.isNaN(xd) || Double.isNaN(yd) || xd != Math.floor(xd) || yd != Math.floor(yd) || zd != Math.floor(zd)
                || xd < 0 || yd < 0 || xd >= n || yd >= n) {
            return outside("map " + xs + " " + ys + " " + zs);
        }
        int x = (int) xd, y = (int) yd;
        float hue = ((x * 37 + y * 91 + z * 53) % 360) / 360f;
        BufferedImage img = canvas(Color.getHSBColor(hue, 0.18f, 0.97f), Color.getHSBColor(hue, 0.35f, 0.85f),
                Color.getHSBColor(hue, 0.6f, 0.45f));
        Color ink = new Color(0x20, 0x20, 0x20);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
        double lon = 360.0 * x / n - 180.0;
        label(img, ink, 8, "map z=" + z + " x=" + x + " y=" + y);
        label(img, ink, 26, String.format(Locale.ROOT, "nw %.5f,%.5f", lat, lon));
        label(img, ink, 44, "wire zoom=" + (int) zd);
        return png(img);
    }

    /** Satellite tile: t = 't' + one of q r t s per level (q even/even, r odd x, t odd y, s odd/odd). */
    static byte[] satTile(String key) {
        if (key == null || key.length() < 1 || key.length() > 31 || key.charAt(0) != 't') {
            return outside("sat " + key);
        }
        int x = 0, y = 0;
        for (int i = 1; i < key.length(); i++) {
            int d = "qrts".indexOf(key.charAt(i));
            if (d < 0) {
                return outside("sat " + key);
            }
            x = x * 2 + (d & 1);
            y = y * 2 + (d >> 1);
        }
        int z = key.length() - 1;
        float hue = ((x * 53 + y * 29 + z * 71) % 360) / 360f;
        BufferedImage img = canvas(Color.getHSBColor(hue, 0.5f, 0.25f), Color.getHSBColor(hue, 0.5f, 0.35f),
                Color.getHSBColor(hue, 0.3f, 0.7f));
        Color ink = new Color(0xf0, 0xf0, 0xf0);
        label(img, ink, 8, "sat t=" + key);
        label(img, ink, 26, "z=" + z + " x=" + x + " y=" + y);
        return png(img);
    }

    private static byte[] outside(String what) {
        BufferedImage img = canvas(OUTSIDE, OUTSIDE, new Color(0x60, 0x60, 0x60));
        label(img, Color.WHITE, 110, "outside");
        label(img, Color.WHITE, 128, what);
        return png(img);
    }

    private static BufferedImage canvas(Color bg, Color grid, Color border) {
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean edge = x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1;
                img.setRGB(x, y, (edge ? border : x % 64 == 0 || y % 64 == 0 ? grid : bg).getRGB());
            }
        }
        return img;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // 3x5 glyphs: five octal digits per glyph, top row first, 4 = left pixel, 1 = right pixel.
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ=.,-:/ ";
    private static final String GLYPHS = "7555726227717477171755711747177475771111757577571725755656563444365556746477464434553557557222711152"
            + "556554444757755655552555265644255636565534216722225555755552557755525555222712470707000002000240070002020112440000071202";

    /** Draws one line of text at scale 2 (or 1 if it would not fit), 4 px from the left. */
    private static void label(BufferedImage img, Color ink, int top, String text) {
        String s = text.toUpperCase(Locale.ROOT);
        int scale = s.length() * 8 <= SIZE - 8 ? 2 : 1;
        int rgb = ink.getRGB();
        for (int i = 0; i < s.length(); i++) {
            int g = CHARS.indexOf(s.charAt(i));
            if (g < 0) {
                g = CHARS.length(); // '?'
            }
            for (int row = 0; row < 5; row++) {
                int bits = GLYPHS.charAt(g * 5 + row) - '0';
                for (int col = 0; col < 3; col++) {
                    if ((bits & (4 >> col)) == 0) {
                        continue;
                    }
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            int px = 4 + (i * 4 + col) * scale + dx, py = top + row * scale + dy;
                            if (px < SIZE - 1 && py < SIZE - 1) {
                                img.setRGB(px, py, rgb);
                            }
                        }
                    }
                }
            }
        }
    }
}
