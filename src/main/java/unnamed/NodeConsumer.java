package unnamed;

/**
 * Receives accessibility nodes; nothing is called through it.
 */
public interface NodeConsumer {
}
