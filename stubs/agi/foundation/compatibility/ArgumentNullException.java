// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.compatibility;

/**
 * Thrown when an argument that must not be null is null.
 */
public class ArgumentNullException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public ArgumentNullException(String parameterName) {
        super("Value cannot be null. Parameter name: " + parameterName);
    }
}
