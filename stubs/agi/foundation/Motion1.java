// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

import java.util.Arrays;

/**
 * A value and its derivatives: {@code get(0)} is the value, {@code get(i)} the i-th derivative.
 */
public class Motion1<T> {
    private final Object[] m_values;

    public Motion1() {
        m_values = new Object[0];
    }

    public Motion1(T value) {
        m_values = new Object[] { value };
    }

    public Motion1(T value, T firstDerivative) {
        m_values = new Object[] { value, firstDerivative };
    }

    public Motion1(T value, T firstDerivative, T secondDerivative) {
        m_values = new Object[] { value, firstDerivative, secondDerivative };
    }

    public Motion1(T[] valueAndDerivatives) {
        m_values = Arrays.copyOf(valueAndDerivatives, valueAndDerivatives.length, Object[].class);
    }

    /**
     * Gets the highest derivative held: the number of entries less one.
     */
    public int getOrder() {
        return m_values.length - 1;
    }

    @SuppressWarnings("unchecked")
    public T get(int order) {
        return (T) m_values[order];
    }

    public T getValue() {
        return get(0);
    }

    public T getFirstDerivative() {
        return get(1);
    }

    public T getSecondDerivative() {
        return get(2);
    }
}
