// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Computes a value of type T at a date. Created in an {@link EvaluatorGroup}.
 */
public abstract class Evaluator<T> implements IEvaluator {
    private boolean m_isClosed;

    protected Evaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }
    }

    protected Evaluator(Evaluator<T> existing, CopyContext context) {
    }

    /**
     * Computes the value at the given date.
     */
    public abstract T evaluate(JulianDate date);

    /**
     * Copies this evaluator, remapping the evaluators it holds through the context.
     */
    public abstract Object clone(CopyContext context);

    public void updateEvaluatorReferences(CopyContext context) {
    }

    /**
     * The stand-in's evaluators are available at every time.
     */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
        return consideredIntervals;
    }

    @Override
    public boolean isAvailable(JulianDate date) {
        return true;
    }

    @Override
    public boolean getIsTimeVarying() {
        return true;
    }

    @Override
    public boolean getIsThreadSafe() {
        return false;
    }

    @Override
    public IEvaluator getCachingWrapper() {
        return this;
    }

    /**
     * Releases what the evaluator holds, by calling {@code dispose(true)} once.
     */
    @Override
    public final void close() {
        if (!m_isClosed) {
            m_isClosed = true;
            dispose(true);
        }
    }

    protected void dispose(boolean disposing) {
    }
}
