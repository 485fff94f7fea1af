// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.terrain.TerrainProvider;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * The Earth: the WGS84 ellipsoid; the fixed axes turn about the inertial z axis at 7.292115e-5
 * rad/s, aligned with the inertial axes at the epoch; both frames have their origin at the centre.
 */
public final class EarthCentralBody extends CentralBody {
    private static final double RotationRate = 7.292115e-5;

    private final Ellipsoid m_shape = new Ellipsoid(6378137.0, 6378137.0 * (1.0 - 1.0 / 298.257223563));
    private final ReferenceFrame m_inertialFrame = new ReferenceFrame(new EarthAxes(false));
    private final ReferenceFrame m_fixedFrame = new ReferenceFrame(new EarthAxes(true));
    private final TerrainProvider m_meanSeaLevel = new MeanSeaLevel(m_shape, m_fixedFrame);

    EarthCentralBody() {
    }

    @Override
    public Object clone(CopyContext context) {
        return this;
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other == this;
    }

    @Override
    public Ellipsoid getShape() {
        return m_shape;
    }

    @Override
    public ReferenceFrame getFixedFrame() {
        return m_fixedFrame;
    }

    @Override
    public ReferenceFrame getInertialFrame() {
        return m_inertialFrame;
    }

    /**
     * Gets mean sea level: no geoid data is at hand, so it is the ellipsoid itself, at height 0.
     */
    public TerrainProvider getMeanSeaLevel() {
        return m_meanSeaLevel;
    }

    /**
     * The inertial axes (defined in no others) or the fixed axes (defined in the inertial axes).
     */
    private final class EarthAxes extends Axes {
        private final boolean m_isFixed;

        EarthAxes(boolean isFixed) {
            m_isFixed = isFixed;
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(Axes other) {
            return other == this;
        }

        @Override
        public AxesEvaluator getEvaluator(EvaluatorGroup group) {
            return new AxesEvaluator(group) {
                @Override
                public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int order) {
                    Cartesian[] rates = new Cartesian[Math.min(order, 2)];
                    for (int i = 0; i < rates.length; i++) {
                        rates[i] = new Cartesian(0.0, 0.0, m_isFixed && i == 0 ? RotationRate : 0.0);
                    }
                    if (!m_isFixed) {
                        return new Motion2<UnitQuaternion, Cartesian>(new UnitQuaternion(), rates);
                    }
                    // In this stub the fixed axes only turn at a constant rate about the inertial
                    // z axis. The library's Earth fixed frame also models precession, nutation and
                    // polar motion, so angles from this stub drift from the library's, more so
                    // farther from the epoch.
                    double angle = RotationRate * date.secondsDifference(new JulianDate());
                    double cos = Math.cos(angle);
                    double sin = Math.sin(angle);
                    return new Motion2<UnitQuaternion, Cartesian>(
                            new UnitQuaternion(new Matrix3By3(cos, sin, 0.0, -sin, cos, 0.0, 0.0, 0.0, 1.0)), rates);
                }

                @Override
                public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                    return createConstantDefinedIn(m_isFixed ? m_inertialFrame.getAxes() : null);
                }

                @Override
                public boolean getIsTimeVarying() {
                    return m_isFixed;
                }

                @Override
                public Object clone(CopyContext context) {
                    return this;
                }
            };
        }
    }

    private static final class MeanSeaLevel extends TerrainProvider {
        MeanSeaLevel(Ellipsoid shape, ReferenceFrame shapeFixedFrame) {
            super(shape, shapeFixedFrame);
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            return other == this;
        }

        @Override
        public double getHeightRelativeToShape(double longitude, double latitude) {
            return 0.0;
        }
    }
}
