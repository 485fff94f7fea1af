// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.Motion1;

/**
 * A parameter whose value, with derivatives, is bound by the evaluator that
 * {@link agi.foundation.EvaluatorGroup#parameterize} returns.
 */
public class DoubleParameter {
    private Motion1<Double> m_value;

    public DoubleParameter() {
    }

    /**
     * Gets the bound value.
     *
     * @throws IllegalStateException no value is bound.
     */
    public Motion1<Double> getValue() {
        if (m_value == null) {
            throw new IllegalStateException("The parameter has no value bound.");
        }
        return m_value;
    }

    public void setValue(Motion1<Double> value) {
        m_value = value;
    }
}
