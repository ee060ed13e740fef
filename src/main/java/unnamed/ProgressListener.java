package unnamed;

/**
 * Marker for an observer of a ProgressGauge. The gauge only stores it and tests it for null; a
 * non-null listener stops the animation at once.
 */
public interface ProgressListener {
}
