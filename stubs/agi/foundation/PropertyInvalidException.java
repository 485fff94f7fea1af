// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * Thrown when a property holds a value that cannot be used.
 */
public class PropertyInvalidException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public static final String PropertyMustBeSet = "must be set.";
    public static final String PropertyCannotBeNull = "cannot be null.";
    public static final String PropertyCannotBeLessThanOne = "cannot be less than one.";
    public static final String PropertyMustBePositive = "must be greater than zero.";
    private static final String PropertyCannotBeNegative = "cannot be negative.";

    public PropertyInvalidException(String propertyName, String message) {
        super("The property " + propertyName + " " + message);
    }

    public static <T> void validateNonNull(T value, String propertyName) {
        if (value == null) {
            throw new PropertyInvalidException(propertyName, PropertyCannotBeNull);
        }
    }

    public static void validateGreaterThanZero(double value, String propertyName) {
        if (value <= 0.0) {
            throw new PropertyInvalidException(propertyName, PropertyMustBePositive);
        }
    }

    public static void validateGreaterThanZero(int value, String propertyName, String message) {
        if (value <= 0) {
            throw new PropertyInvalidException(propertyName, message);
        }
    }

    public static void validateNonNegative(double value, String propertyName) {
        if (value < 0.0) {
            throw new PropertyInvalidException(propertyName, PropertyCannotBeNegative);
        }
    }
}
