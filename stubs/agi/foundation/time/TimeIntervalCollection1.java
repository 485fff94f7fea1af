// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.time;

/**
 * Time intervals that each carry data. The stand-in only needs one value over all time.
 */
public final class TimeIntervalCollection1<T> {
    private final T m_data;

    public TimeIntervalCollection1(T data) {
        m_data = data;
    }

    /**
     * Gets the data that holds over all time.
     */
    public T getData() {
        return m_data;
    }
}
