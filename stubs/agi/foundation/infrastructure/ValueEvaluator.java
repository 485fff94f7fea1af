// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.time.JulianDate;

/**
 * Evaluates a value that does not depend on the date.
 */
public abstract class ValueEvaluator<T> extends Evaluator<T> {
    protected ValueEvaluator(EvaluatorGroup group) {
        super(group);
    }

    protected ValueEvaluator(ValueEvaluator<T> existing, CopyContext context) {
        super(existing, context);
    }

    public abstract T evaluate();

    @Override
    public T evaluate(JulianDate date) {
        return evaluate();
    }

    @Override
    public boolean getIsTimeVarying() {
        return false;
    }
}
