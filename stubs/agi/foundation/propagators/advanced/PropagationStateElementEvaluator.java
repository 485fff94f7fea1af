// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.propagators.advanced;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;

/**
 * Adds an element's highest derivatives into the propagator's derivative array.
 */
public abstract class PropagationStateElementEvaluator implements IAvailability, IIsTimeVarying, IThreadAware {
    private boolean m_isClosed;

    protected PropagationStateElementEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }
    }

    protected PropagationStateElementEvaluator(PropagationStateElementEvaluator existing, CopyContext context) {
    }

    /**
     * Adds the element's highest derivatives at the date into its slots of the array.
     */
    public abstract void addDerivatives(JulianDate date, DerivativeMode mode, PropagationStateArray derivatives);

    public abstract Object clone(CopyContext context);

    public void updateEvaluatorReferences(CopyContext context) {
    }

    public final void close() {
        if (!m_isClosed) {
            m_isClosed = true;
            dispose(true);
        }
    }

    protected void dispose(boolean disposing) {
    }
}
