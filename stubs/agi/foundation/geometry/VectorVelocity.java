// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * The velocity of a point relative to a frame, in the frame's axes.
 */
public class VectorVelocity extends Vector {
    private final Point m_point;
    private final ReferenceFrame m_frame;

    public VectorVelocity(Point point, ReferenceFrame frame) {
        m_point = point;
        m_frame = frame;
    }

    private VectorVelocity(VectorVelocity existing, CopyContext context) {
        super(existing, context);
        m_point = context.updateReference(existing.m_point);
        m_frame = context.updateReference(existing.m_frame);
    }

    @Override
    public Object clone(CopyContext context) {
        return new VectorVelocity(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof VectorVelocity && areSameDefinition(m_point, ((VectorVelocity) other).m_point)
                && areSameDefinition(m_frame, ((VectorVelocity) other).m_frame);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_point),
                getDefinitionHashCode(m_frame));
    }

    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group) {
        final PointEvaluator point = GeometryTransformer.observePoint(m_point, m_frame, group);
        return new VectorEvaluator(group) {
            @Override
            public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                Cartesian[] motion = MotionVectors.toArray(point.evaluate(date, order + 1), order + 1);
                Cartesian[] velocity = new Cartesian[motion.length - 1];
                System.arraycopy(motion, 1, velocity, 0, velocity.length);
                return new Motion1<Cartesian>(velocity);
            }

            @Override
            public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                return createConstantDefinedIn(m_frame.getAxes());
            }

            @Override
            public Object clone(CopyContext context) {
                // Returns this same evaluator, holding the same point evaluator, where the
                // library's evaluators return a new copy and pass the evaluators they hold through
                // the context.
                return this;
            }
        };
    }
}
