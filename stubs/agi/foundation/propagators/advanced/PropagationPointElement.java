// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.propagators.advanced;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * One integrated point in a propagator's state: its position and the derivatives up to its order.
 */
public abstract class PropagationPointElement extends DefinitionalObject {
    private String m_identification;
    private boolean m_includeHighestDerivativeInOutput;

    protected PropagationPointElement() {
    }

    protected PropagationPointElement(PropagationPointElement existing, CopyContext context) {
        super(existing, context);
        m_identification = existing.m_identification;
        m_includeHighestDerivativeInOutput = existing.m_includeHighestDerivativeInOutput;
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof PropagationPointElement && checkForSameDefinition((PropagationPointElement) other);
    }

    protected abstract boolean checkForSameDefinition(PropagationPointElement other);

    public String getIdentification() {
        return m_identification;
    }

    public void setIdentification(String value) {
        m_identification = value;
    }

    public void setIncludeHighestDerivativeInOutput(boolean value) {
        m_includeHighestDerivativeInOutput = value;
    }

    public abstract int getOrder();

    public abstract int getDimension();

    public abstract Point getIntegrationPoint();

    public abstract PropagationStateParameter getStateParameter();

    public abstract void setStateParameter(PropagationStateParameter value);

    public abstract ReferenceFrame getIntegrationFrame();

    public abstract void setIntegrationFrame(ReferenceFrame value);

    /**
     * Gets the converter between this element's slots in the state (at the given indices of
     * position, velocity and acceleration) and its output.
     */
    public abstract PropagationStateElementConverter getConverter(EvaluatorGroup group, Motion1<int[]> motionIndices);

    public abstract PropagationStateElementEvaluator getDerivatives(EvaluatorGroup group);
}
