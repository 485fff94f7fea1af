/*
 * Checks toMotionInFixedFrame against a position and velocity worked out by hand on the WGS84
 * ellipsoid, for every maneuver reference axes value, and checks that it rejects a null wind and a
 * missing height reference surface.
 */
package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(BehindLicenceCheck.class)
class AircraftReferenceStateTest {
    private static final double A = 6378137.0;
    /**
     * First eccentricity squared, e^2 = f (2 - f) with flattening f = 1 / 298.257223563, about
     * 0.00669438.
     */
    private static final double E2 = (2.0 - 1.0 / 298.257223563) / 298.257223563;

    /**
     * 1000 m above a surface lying 250 m above the WGS84 ellipsoid, at 40 N, 75 W, moving at 150 m/s
     * on azimuth 60 and climbing at 5 m/s, under a wind of (5, 20, 0) m/s east, north, up: the
     * position is the ellipsoid's at 1250 m; the velocity is the east-north-up vector rotated to the
     * fixed frame, the wind added for air-relative velocity only.
     */
    @Test
    void toMotionInFixedFrameGivesPositionAboveTheSurfaceAndVelocityWithOrWithoutWind() {
        double latitude = Math.toRadians(40.0);
        double longitude = Math.toRadians(-75.0);
        // N is the prime-vertical radius of curvature at the latitude; the position below is the
        // geodetic-to-Cartesian formula at a height of 1250 m, the 1000 m above the surface plus
        // the surface's own 250 m.
        double n = A / Math.sqrt(1.0 - E2 * Math.sin(latitude) * Math.sin(latitude));
        Cartesian expectedPosition = new Cartesian((n + 1250.0) * Math.cos(latitude) * Math.cos(longitude),
                (n + 1250.0) * Math.cos(latitude) * Math.sin(longitude), (n * (1.0 - E2) + 1250.0) * Math.sin(latitude));
        // Unit east, north and up vectors at this latitude and longitude, expressed in the fixed
        // frame.
        Cartesian east = new Cartesian(-Math.sin(longitude), Math.cos(longitude), 0.0);
        Cartesian north = new Cartesian(-Math.sin(latitude) * Math.cos(longitude), -Math.sin(latitude) * Math.sin(longitude), Math.cos(latitude));
        Cartesian up = new Cartesian(Math.cos(latitude) * Math.cos(longitude), Math.cos(latitude) * Math.sin(longitude), Math.sin(latitude));

        for (ManeuverReferenceAxes axes : ManeuverReferenceAxes.values()) {
            // A fresh state is built on each pass, so settings made for one axes value never carry
            // into the next.
            AircraftReferenceState state = Flights.state(40.0, -75.0, 1000.0, 60.0, 150.0, 5.0);
            state.setHeightReferenceSurface(Flights.surface(250.0));
            state.setVelocityReferenceAxes(axes);
            Motion1<Cartesian> motion = state.toMotionInFixedFrame(new SteadyWind(5.0, 20.0, 0.0));

            // Only MOVING_ATMOSPHERE adds the wind; every other value leaves the stated velocity
            // as it is.
            double windEast = axes == ManeuverReferenceAxes.MOVING_ATMOSPHERE ? 5.0 : 0.0;
            double windNorth = axes == ManeuverReferenceAxes.MOVING_ATMOSPHERE ? 20.0 : 0.0;
            // The horizontal parts are 150 sin 60 = 129.9 m/s east and 150 cos 60 = 75 m/s north,
            // or 134.9 and 95 with the wind, plus 5 m/s up.
            Cartesian expectedVelocity = Cartesian.add(Cartesian.add(
                    Cartesian.multiply(150.0 * Math.sin(Math.toRadians(60.0)) + windEast, east),
                    Cartesian.multiply(150.0 * Math.cos(Math.toRadians(60.0)) + windNorth, north)), Cartesian.multiply(5.0, up));
            assertEquals(0.0, Cartesian.subtract(expectedPosition, motion.getValue()).getMagnitude(), 1e-6);
            assertEquals(0.0, Cartesian.subtract(expectedVelocity, motion.getFirstDerivative()).getMagnitude(), 1e-9);
        }
    }

    @Test
    void toMotionInFixedFrameRejectsMissingWindAndSurface() {
        AircraftReferenceState state = Flights.state(40.0, -75.0, 1000.0, 60.0, 150.0, 5.0);
        assertThrows(ArgumentNullException.class, () -> state.toMotionInFixedFrame(null));
        // The wind is present here, so the missing surface alone causes the property error.
        state.setHeightReferenceSurface(null);
        assertThrows(PropertyInvalidException.class, () -> state.toMotionInFixedFrame(new SteadyWind(5.0, 20.0, 0.0)));
    }
}
