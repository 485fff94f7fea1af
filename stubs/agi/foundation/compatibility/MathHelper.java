// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.compatibility;

/**
 * Numeric helpers.
 */
public final class MathHelper {
    private MathHelper() {
    }

    /**
     * Returns -1, 0 or +1 as the value is negative, zero or positive.
     */
    public static int sign(double value) {
        return value > 0.0 ? 1 : value < 0.0 ? -1 : 0;
    }
}
