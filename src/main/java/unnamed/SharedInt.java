package unnamed;

/**
 * A volatile shared integer.
 */
public final class SharedInt {
  /**
   * volatile makes writes visible across threads; increments are still not atomic.
   */
  public volatile int value;

  public SharedInt() {
  }
}
