// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * Evaluates the rotation from the axes some axes are defined in to those axes. The first
 * derivative is the angular velocity of the axes relative to, and expressed in, the defined-in
 * axes; the second is its time derivative as seen there.
 */
public abstract class AxesEvaluator extends Evaluator<UnitQuaternion> {
    protected AxesEvaluator(EvaluatorGroup group) {
        super(group);
    }

    protected AxesEvaluator(AxesEvaluator existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    public UnitQuaternion evaluate(JulianDate date) {
        return evaluate(date, 0).getValue();
    }

    public abstract Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int order);

    /**
     * Gets the axes the result is defined in; null for axes that are defined in no others.
     */
    public abstract TimeIntervalCollection1<Axes> getDefinedInIntervals();

    protected TimeIntervalCollection1<Axes> createConstantDefinedIn(Axes axes) {
        return new TimeIntervalCollection1<Axes>(axes);
    }
}
