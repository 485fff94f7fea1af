// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionAlgorithms {
    private CollectionAlgorithms() {
    }

    /**
     * Searches a sorted list; returns the index of the value, or ~insertionPoint when absent.
     */
    public static <T> int binarySearch(List<T> list, T value, Comparator<? super T> comparer) {
        return Collections.binarySearch(list, value, comparer);
    }
}
