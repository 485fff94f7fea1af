// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.propagators.advanced;

import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;

/**
 * Converts between an element's slots in a propagator's state and the element's output.
 */
public abstract class PropagationStateElementConverter {
    private final String m_identification;
    private final Motion1<int[]> m_stateIndices;
    private final Motion1<double[]> m_initialElement;
    private final Motion1<double[]> m_originalElement;

    protected PropagationStateElementConverter(String identification, Motion1<int[]> stateIndices,
            Motion1<double[]> initialElement) {
        this(identification, stateIndices, initialElement, initialElement);
    }

    protected PropagationStateElementConverter(String identification, Motion1<int[]> stateIndices,
            Motion1<double[]> initialElement, Motion1<double[]> originalElement) {
        m_identification = identification;
        m_stateIndices = stateIndices;
        m_initialElement = initialElement;
        m_originalElement = originalElement;
    }

    protected PropagationStateElementConverter(PropagationStateElementConverter existing, CopyContext context) {
        this(existing.m_identification, existing.m_stateIndices, existing.m_initialElement, existing.m_originalElement);
    }

    public abstract Object clone(CopyContext context);

    public String getIdentification() {
        return m_identification;
    }

    /**
     * Gets the indices in the output of each level (value, first derivative, ...).
     */
    public Motion1<int[]> getStateIndices() {
        return m_stateIndices;
    }

    /**
     * Gets the number of integrated levels of the element.
     */
    public int getOrder() {
        return m_initialElement.getOrder() + 1;
    }

    /**
     * Gets the element the propagation starts from.
     */
    public Motion1<double[]> getInitialElement() {
        return m_initialElement;
    }

    /**
     * Converts an output state to the element's output motion.
     */
    public abstract Motion1<?> convertState(double[] state);
}
