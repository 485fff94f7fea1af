// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * Thrown when a switch meets a case it does not handle.
 */
public class UnsupportedCaseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnsupportedCaseException() {
        super("The case is not supported.");
    }

    public UnsupportedCaseException(String message) {
        super(message);
    }
}
