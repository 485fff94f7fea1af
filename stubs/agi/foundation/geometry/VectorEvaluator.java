// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * Evaluates a vector's components in the axes it is defined in, with their time derivatives.
 */
public abstract class VectorEvaluator extends Evaluator<Cartesian> {
    protected VectorEvaluator(EvaluatorGroup group) {
        super(group);
    }

    protected VectorEvaluator(VectorEvaluator existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    public Cartesian evaluate(JulianDate date) {
        return evaluate(date, 0).getValue();
    }

    public abstract Motion1<Cartesian> evaluate(JulianDate date, int order);

    public abstract TimeIntervalCollection1<Axes> getDefinedInIntervals();

    protected TimeIntervalCollection1<Axes> createConstantDefinedIn(Axes axes) {
        return new TimeIntervalCollection1<Axes>(axes);
    }
}
