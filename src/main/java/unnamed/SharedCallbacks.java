package unnamed;

/**
 * Marks a class as a holder of shared callbacks; nothing is called through it.
 */
public interface SharedCallbacks {
}
