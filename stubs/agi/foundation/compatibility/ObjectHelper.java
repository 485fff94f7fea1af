// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.compatibility;

/**
 * Object helpers.
 */
public final class ObjectHelper {
    private ObjectHelper() {
    }

    public static boolean referenceEquals(Object a, Object b) {
        return a == b;
    }
}
