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
 * Evaluates a point's position in the frame it is defined in, with derivatives as seen there.
 */
public abstract class PointEvaluator extends Evaluator<Cartesian> {
    protected PointEvaluator(EvaluatorGroup group) {
        super(group);
    }

    protected PointEvaluator(PointEvaluator existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    public Cartesian evaluate(JulianDate date) {
        return evaluate(date, 0).getValue();
    }

    public abstract Motion1<Cartesian> evaluate(JulianDate date, int order);

    public abstract TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals();

    protected TimeIntervalCollection1<ReferenceFrame> createConstantDefinedIn(ReferenceFrame frame) {
        return new TimeIntervalCollection1<ReferenceFrame>(frame);
    }
}
