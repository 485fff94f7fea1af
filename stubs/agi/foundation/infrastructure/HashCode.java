// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

/**
 * Combines hash codes, in order.
 */
public final class HashCode {
    private HashCode() {
    }

    public static int combine(int... hashes) {
        int result = 17;
        for (int hash : hashes) {
            result = result * 31 + hash;
        }
        return result;
    }
}
