/*
 * Hashes a string's bytes with MD5 and prints the digest as hex. The constructor passes the bytes
 * to update, which fills the context's 64-byte buffer and runs transform on each full block to
 * fold it into the four state words. toHex pads and finishes on a second context built from the
 * first, then prints those words.
 */
package unnamed;

/**
 * MD5 digest (RFC 1321) of a string's bytes, kept in an Md5Context; count is the number of bytes
 * taken in so far.
 */
public final class Md5 {
    private final Md5Context ctx = new Md5Context();

    private static final int[] SHIFT = {
            7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21
    };

    /** Sine table of RFC 1321: T[i] = floor(abs(sin(i + 1)) * 2^32). */
    private static final int[] T = {
            0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
            0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
            0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
            0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
            0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
            0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
            0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
            0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
            0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
            0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
            0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
            0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
            0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
            0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
            0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
            0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
    };

    /** Digests s.getBytes(); callers pass plain ASCII. */
    public Md5(String s) {
        update(ctx, s.getBytes());
    }

    /**
     * The digest as 32 lower-case hex digits. Padding goes into a copy of the context, so this can
     * be called more than once.
     */
    public final String toHex() {
        Md5Context c = new Md5Context(ctx);
        // count is in bytes and MD5 stores the length in bits, so it is shifted by 3: 3 bytes give
        // 24 bits.
        long bits = c.count << 3;
        int fill = (int) (c.count & 63);
        // One 0x80 byte, zeros up to 56 mod 64, then the bit length little-endian.
        int padLen = fill < 56 ? 56 - fill : 120 - fill;
        byte[] pad = new byte[padLen + 8];
        pad[0] = (byte) 0x80;
        for (int i = 0; i < 8; i++) {
            // The bit length goes into the last 8 pad bytes, lowest byte first.
            pad[padLen + i] = (byte) (bits >>> (8 * i));
        }
        update(c, pad);
        StringBuffer sb = new StringBuffer(32);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Each state word is printed from its lowest byte up.
                int b = (c.state[i] >>> (8 * j)) & 0xff;
                sb.append("0123456789abcdef".charAt(b >> 4));
                sb.append("0123456789abcdef".charAt(b & 15));
            }
        }
        return sb.toString();
    }

    // buffers input and transforms each full 64-byte block
    private static void update(Md5Context c, byte[] input) {
        // The buffer position comes from count before it grows, so a buffer partly filled by an
        // earlier call is continued.
        int fill = (int) (c.count & 63);
        c.count += input.length;
        for (int i = 0; i < input.length; i++) {
            c.buffer[fill++] = input[i];
            if (fill == 64) {
                transform(c.state, c.buffer);
                fill = 0;
            }
        }
    }

    private static void transform(int[] state, byte[] block) {
        int[] m = new int[16];
        for (int i = 0; i < 16; i++) {
            // The block is read as 16 little-endian words.
            m[i] = (block[4 * i] & 0xff) | ((block[4 * i + 1] & 0xff) << 8)
                    | ((block[4 * i + 2] & 0xff) << 16) | ((block[4 * i + 3] & 0xff) << 24);
        }
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        for (int i = 0; i < 64; i++) {
            int f;
            int g;
            // Each group of 16 steps uses its own mix function and word order. At i = 17, round is
            // 1 and g = (85 + 1) & 15 = 6.
            int round = i >> 4;
            if (round == 0) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (round == 1) {
                f = (b & d) | (c & ~d);
                g = (5 * i + 1) & 15;
            } else if (round == 2) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            // The shift comes from the round's row of four, indexed by i mod 4. At i = 17 this is
            // SHIFT[5], which is 9.
            int s = SHIFT[(round << 2) | (i & 3)];
            int t = a + f + T[i] + m[g];
            int temp = d;
            d = c;
            c = b;
            // This is a left rotation by s. Java int addition wraps modulo 2^32, as MD5 requires.
            b = b + ((t << s) | (t >>> (32 - s)));
            a = temp;
        }
        // The block's result is added onto the state carried in from earlier blocks.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }
}
