// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;

/**
 * Evaluates to the current value of a parameter.
 */
public abstract class ParameterEvaluator<T> extends Evaluator<T> {
    protected ParameterEvaluator(EvaluatorGroup group) {
        super(group);
    }

    protected ParameterEvaluator(ParameterEvaluator<T> existing, CopyContext context) {
        super(existing, context);
    }
}
