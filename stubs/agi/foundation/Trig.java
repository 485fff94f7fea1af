// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * Angle helpers.
 */
public final class Trig {
    private Trig() {
    }

    public static double degreesToRadians(double degrees) {
        return Math.toRadians(degrees);
    }
}
