// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

/**
 * Maps objects to their copies while a graph of objects is copied. A new context maps nothing, so
 * a copy made with it shares the references it holds.
 */
public class CopyContext {
    public CopyContext() {
    }

    /**
     * Returns the copy mapped for the value, or the value itself.
     */
    public <T> T updateReference(T value) {
        return value;
    }
}
