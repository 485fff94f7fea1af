// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * East-north-up axes beneath a point, defined in the central body's fixed axes: x east, y north, z
 * along the geodetic surface normal. They turn as the point moves.
 */
public class AxesEastNorthUp extends Axes {
    private final CentralBody m_centralBody;
    private final Point m_origin;

    public AxesEastNorthUp(CentralBody centralBody, Point origin) {
        m_centralBody = centralBody;
        m_origin = origin;
    }

    private AxesEastNorthUp(AxesEastNorthUp existing, CopyContext context) {
        super(existing, context);
        m_centralBody = context.updateReference(existing.m_centralBody);
        m_origin = context.updateReference(existing.m_origin);
    }

    @Override
    public Object clone(CopyContext context) {
        return new AxesEastNorthUp(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Axes other) {
        return other instanceof AxesEastNorthUp
                && areSameDefinition(m_centralBody, ((AxesEastNorthUp) other).m_centralBody)
                && areSameDefinition(m_origin, ((AxesEastNorthUp) other).m_origin);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_centralBody),
                getDefinitionHashCode(m_origin));
    }

    /**
     * Gets the rotation from the fixed axes of the shape to the east-north-up axes at the position.
     */
    public static UnitQuaternion computeFixedToEastNorthUpRotation(Ellipsoid shape, Cartesian position) {
        Cartographic cartographic = shape.cartesianToCartographic(position);
        return rotation(cartographic.getLongitude(), cartographic.getLatitude());
    }

    private static UnitQuaternion rotation(double longitude, double latitude) {
        double sinLon = Math.sin(longitude);
        double cosLon = Math.cos(longitude);
        double sinLat = Math.sin(latitude);
        double cosLat = Math.cos(latitude);
        return new UnitQuaternion(new Matrix3By3(-sinLon, cosLon, 0.0, -sinLat * cosLon, -sinLat * sinLon, cosLat,
                cosLat * cosLon, cosLat * sinLon, sinLat));
    }

    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group) {
        final Axes fixedAxes = m_centralBody.getFixedFrame().getAxes();
        final Ellipsoid shape = m_centralBody.getShape();
        final PointEvaluator point = GeometryTransformer.observePoint(m_origin, m_centralBody.getFixedFrame(), group);
        return new AxesEvaluator(group) {
            @Override
            public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int order) {
                Motion1<Cartesian> motion = point.evaluate(date, order);
                Motion1<Cartographic> cartographic = shape.cartesianToCartographic(motion,
                        Math.min(order, motion.getOrder()));
                double longitude = cartographic.getValue().getLongitude();
                double latitude = cartographic.getValue().getLatitude();
                Cartesian[] rates = new Cartesian[cartographic.getOrder()];
                if (rates.length > 0) {
                    // The axes turn about the polar axis at the longitude rate and about east, the
                    // other way, at the latitude rate.
                    Cartesian east = new Cartesian(-Math.sin(longitude), Math.cos(longitude), 0.0);
                    Cartographic rate = cartographic.getFirstDerivative();
                    rates[0] = Cartesian.subtract(new Cartesian(0.0, 0.0, rate.getLongitude()),
                            Cartesian.multiply(rate.getLatitude(), east));
                    if (rates.length > 1) {
                        Cartographic acceleration = cartographic.getSecondDerivative();
                        Cartesian eastRate = Cartesian.multiply(rate.getLongitude(),
                                new Cartesian(-Math.cos(longitude), -Math.sin(longitude), 0.0));
                        rates[1] = Cartesian.subtract(Cartesian.subtract(new Cartesian(0.0, 0.0, acceleration.getLongitude()),
                                Cartesian.multiply(acceleration.getLatitude(), east)),
                                Cartesian.multiply(rate.getLatitude(), eastRate));
                    }
                }
                return new Motion2<UnitQuaternion, Cartesian>(rotation(longitude, latitude), rates);
            }

            @Override
            public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                return createConstantDefinedIn(fixedAxes);
            }

            // In this stub, clone hands back this same evaluator and ignores the copy context,
            // unlike the library's evaluators, which build a new copy through the context.
            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }
}
