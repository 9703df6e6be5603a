package unnamed;

/**
 * Thrown when a switch meets a value that none of its branches expects.
 */
public class UnmatchedBranchException extends RuntimeException {

    /** An exception with no message. */
    public UnmatchedBranchException() {
    }
}
