// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.propagators.advanced;

/**
 * A propagator's state vector and its time derivatives, at the same indices.
 */
public class PropagationEvaluationInformation {
    private final double[] m_state;
    private final double[] m_derivatives;

    public PropagationEvaluationInformation(double[] state, double[] derivatives) {
        m_state = state;
        m_derivatives = derivatives;
    }

    public double[] getState() {
        return m_state;
    }

    public double[] getDerivatives() {
        return m_derivatives;
    }
}
