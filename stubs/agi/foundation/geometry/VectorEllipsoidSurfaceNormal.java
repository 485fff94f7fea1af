// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * The outward surface normal of an ellipsoid beneath a point, in the axes of the ellipsoid's frame.
 */
public class VectorEllipsoidSurfaceNormal extends Vector {
    private final Ellipsoid m_shape;
    private final ReferenceFrame m_frame;
    private final Point m_point;

    public VectorEllipsoidSurfaceNormal(Ellipsoid shape, ReferenceFrame frame, Point point) {
        m_shape = shape;
        m_frame = frame;
        m_point = point;
    }

    private VectorEllipsoidSurfaceNormal(VectorEllipsoidSurfaceNormal existing, CopyContext context) {
        super(existing, context);
        m_shape = existing.m_shape;
        m_frame = context.updateReference(existing.m_frame);
        m_point = context.updateReference(existing.m_point);
    }

    @Override
    public Object clone(CopyContext context) {
        return new VectorEllipsoidSurfaceNormal(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        if (!(other instanceof VectorEllipsoidSurfaceNormal)) {
            return false;
        }
        VectorEllipsoidSurfaceNormal that = (VectorEllipsoidSurfaceNormal) other;
        return m_shape == that.m_shape && areSameDefinition(m_frame, that.m_frame)
                && areSameDefinition(m_point, that.m_point);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_frame),
                getDefinitionHashCode(m_point));
    }

    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group) {
        final PointEvaluator point = GeometryTransformer.observePoint(m_point, m_frame, group);
        return new VectorEvaluator(group) {
            @Override
            public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                Motion1<Cartesian> motion = point.evaluate(date, order);
                int available = Math.min(order, motion.getOrder());
                Motion2<UnitCartesian, Cartesian> normal = m_shape.surfaceNormalMotion(
                        m_shape.surfaceProjection(motion, available), available);
                Cartesian[] result = new Cartesian[normal.getOrder() + 1];
                result[0] = Cartesian.toCartesian(normal.getValue());
                for (int i = 1; i < result.length; i++) {
                    result[i] = i == 1 ? normal.getFirstDerivative() : normal.getSecondDerivative();
                }
                return new Motion1<Cartesian>(result);
            }

            @Override
            public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                return createConstantDefinedIn(m_frame.getAxes());
            }

            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }
}
