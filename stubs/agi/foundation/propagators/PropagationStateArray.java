// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.propagators;

/**
 * A view of part of a propagator's state array: index 0 is the first slot of the part.
 */
public class PropagationStateArray {
    private final double[] m_values;
    private final int m_offset;

    public PropagationStateArray(double[] values, int offset) {
        m_values = values;
        m_offset = offset;
    }

    public double get(int index) {
        return m_values[m_offset + index];
    }

    public void set(int index, double value) {
        m_values[m_offset + index] = value;
    }
}
