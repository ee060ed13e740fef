/*
 * Carries an incremental hash state: a 64-byte block buffer, a running count and four 32-bit state
 * words seeded with fixed starting values. The copy constructor duplicates all three element by
 * element, so the copy can advance on its own.
 */
package unnamed;

public final class Md5Context {
	public byte[] buffer;
	public long count;
	public int[] state;

	public Md5Context() {
		this.buffer = new byte[64];
		this.count = 0L;
		this.state = new int[4];
		this.state[0] = 1732584193;
		this.state[1] = -271733879;
		this.state[2] = -1732584194;
		this.state[3] = 271733878;
	}

	public Md5Context(Md5Context other) {
		this();
		for (int i = 0; i < this.buffer.length; i++) {
			this.buffer[i] = other.buffer[i];
		}
		for (int j = 0; j < this.state.length; j++) {
			this.state[j] = other.state[j];
		}
		this.count = other.count;
	}
}
