// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * An evaluator that returns the same value at every date.
 */
public class ConstantEvaluator<T> extends Evaluator<T> {
    private final T m_value;

    public ConstantEvaluator(EvaluatorGroup group, T value) {
        super(group);
        m_value = value;
    }

    private ConstantEvaluator(ConstantEvaluator<T> existing, CopyContext context) {
        super(existing, context);
        m_value = existing.m_value;
    }

    @Override
    public Object clone(CopyContext context) {
        return new ConstantEvaluator<T>(this, context);
    }

    @Override
    public T evaluate(JulianDate date) {
        return m_value;
    }

    @Override
    public boolean getIsTimeVarying() {
        return false;
    }

    @Override
    public boolean getIsThreadSafe() {
        return true;
    }
}
