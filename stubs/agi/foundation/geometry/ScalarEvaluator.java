// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * Evaluates a scalar and its time derivatives.
 */
public abstract class ScalarEvaluator extends Evaluator<Double> {
    protected ScalarEvaluator(EvaluatorGroup group) {
        super(group);
    }

    protected ScalarEvaluator(ScalarEvaluator existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    public Double evaluate(JulianDate date) {
        return evaluate(date, 0).getValue();
    }

    public abstract Motion1<Double> evaluate(JulianDate date, int order);
}
