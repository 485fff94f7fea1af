// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * A point fixed to a central body at a longitude, latitude and height above its ellipsoid.
 */
public class PointCartographic extends Point {
    private final CentralBody m_centralBody;
    private final Cartographic m_location;

    public PointCartographic(CentralBody centralBody, Cartographic location) {
        m_centralBody = centralBody;
        m_location = location;
    }

    private PointCartographic(PointCartographic existing, CopyContext context) {
        super(existing, context);
        m_centralBody = context.updateReference(existing.m_centralBody);
        m_location = existing.m_location;
    }

    @Override
    public Object clone(CopyContext context) {
        return new PointCartographic(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Point other) {
        return other instanceof PointCartographic
                && areSameDefinition(m_centralBody, ((PointCartographic) other).m_centralBody)
                && areSameDefinition(m_location, ((PointCartographic) other).m_location);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_centralBody),
                getDefinitionHashCode(m_location));
    }

    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group) {
        final ReferenceFrame frame = m_centralBody.getFixedFrame();
        final Cartesian position = m_centralBody.getShape().cartographicToCartesian(m_location);
        return new PointEvaluator(group) {
            @Override
            public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                return MotionVectors.constant(position, order);
            }

            @Override
            public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals() {
                return createConstantDefinedIn(frame);
            }

            @Override
            public boolean getIsTimeVarying() {
                return false;
            }

            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }
}
