// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * A value and its derivatives, where the derivatives have another type than the value.
 */
public class Motion2<T, TDerivative> {
    private final T m_value;
    private final TDerivative[] m_derivatives;

    public Motion2(T value, TDerivative[] derivatives) {
        m_value = value;
        m_derivatives = derivatives.clone();
    }

    /**
     * Gets the highest derivative held.
     */
    public int getOrder() {
        return m_derivatives.length;
    }

    public T getValue() {
        return m_value;
    }

    public TDerivative getFirstDerivative() {
        return m_derivatives[0];
    }

    public TDerivative getSecondDerivative() {
        return m_derivatives[1];
    }
}
