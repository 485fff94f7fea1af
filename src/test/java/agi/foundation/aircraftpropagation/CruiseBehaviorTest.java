package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Bounds;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.ValueDefinition;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(BehindLicenceCheck.class)
class CruiseBehaviorTest {
    private static final ConstantWindModel NoWind = new ConstantWindModel();

    private static AircraftMotionElement aircraft(double altitude, double speed) {
        return Flights.aircraft(Flights.state(40.0, -75.0, altitude, 90.0, speed, 0.0), NoWind);
    }

    private static CompositeManeuver maneuver(CruiseBehavior cruise) {
        return Flights.maneuver(new MaintainCourseOrHeadingBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE), cruise, NoWind);
    }

    /**
     * Gets the horizontal component of an east-north-up acceleration along the velocity's track.
     */
    private static double alongTrack(Cartesian velocity, Cartesian acceleration) {
        return (acceleration.getX() * velocity.getX() + acceleration.getY() * velocity.getY())
                / Math.hypot(velocity.getX(), velocity.getY());
    }

    @Test
    void climbsOrDescendsAtCommandedRateAndAirspeedThenLevelsOffInTheBandAndHoldsCruise() {
        // {start altitude, commanded altitude rate, commanded airspeed}: the climb model's and the
        // descent model's values in Flights.performanceModels().
        for (double[] flight : new double[][] { { 3000.0, 10.0, 140.0 }, { 5000.0, -8.0, 160.0 } }) {
            double rate = flight[1];
            List<Sample> samples = Flights.fly(aircraft(flight[0], 150.0), maneuver(Flights.cruise(4000.0)), 300.0);
            for (int i = 15; i < samples.size(); i++) {
                Sample sample = samples.get(i);
                Cartesian velocity = Flights.inEastNorthUp(sample, sample.getVelocity());
                double toGo = Math.abs(4000.0 - sample.getAltitude());
                if (toGo > 100.0) {
                    // Outside the 100 m level-off band: the commanded rate and (total) airspeed.
                    assertEquals(rate, velocity.getZ(), 0.002);
                    assertEquals(flight[2], velocity.getMagnitude(), 0.002);
                } else if (toGo > 5.0) {
                    // Inside the band it stops at the cruise altitude with the constant deceleration
                    // v^2 / (2 d) set where it entered the band: rate^2 / (2 * 100 m).
                    assertEquals(rate * rate / 200.0, velocity.getZ() * velocity.getZ() / (2.0 * toGo), 0.01);
                }
                if (toGo <= 100.0) {
                    // In the band and at cruise altitude the airspeed follows the cruise model's
                    // 150 m/s with the 1 s time constant, however the vertical acceleration goes:
                    // the horizontal airspeed rate is (150 m/s - airspeed) / 1 s.
                    assertEquals(150.0 - velocity.getMagnitude(),
                            alongTrack(velocity, Flights.inEastNorthUp(sample, sample.getAcceleration())), 0.002);
                }
                if (i >= 200) {
                    // Level at the cruise altitude.
                    assertEquals(4000.0, sample.getAltitude(), 0.5);
                }
                // No overshoot beyond the hold's own excursions.
                assertTrue(rate > 0.0 ? sample.getAltitude() < 4000.5 : sample.getAltitude() > 3999.5);
            }
        }
    }

    @Test
    void accelerationsStayWithinTheAccelerationModelsLimits() {
        // Longitudinal limits of +-0.1 g and vertical load limits 0.95..1.05 g (+-0.05 g beyond 1 g).
        double longitudinal = 0.1 * 9.80665;
        double vertical = 0.05 * 9.80665;
        // A climb that starts at the vertical limit, and a level slow-down at the longitudinal limit.
        for (double[] start : new double[][] { { 3000.0, 150.0 }, { 4000.0, 170.0 } }) {
            boolean slowDown = start[1] > 150.0;
            SimpleAccelerationPerformanceModel limits = new SimpleAccelerationPerformanceModel();
            limits.setLongitudinalLoadLimits(new Bounds(-0.1, 0.1));
            limits.setVerticalLoadLimits(new Bounds(0.95, 1.05));
            CompositeManeuver maneuver = maneuver(Flights.cruise(4000.0));
            maneuver.getPerformanceModels().setAcceleration(limits);
            List<Sample> samples = Flights.fly(aircraft(start[0], start[1]), maneuver, 200.0);
            double largestVertical = 0.0;
            double largestAlongTrack = 0.0;
            for (int i = 0; i < samples.size(); i++) {
                Sample sample = samples.get(i);
                Cartesian velocity = Flights.inEastNorthUp(sample, sample.getVelocity());
                if (slowDown && i <= 15) {
                    // Slowing to 150 m/s: the commanded -20 m/s^2 is held to the 0.1 g limit.
                    assertEquals(170.0 - longitudinal * i, velocity.getMagnitude(), 1e-3);
                }
                Cartesian acceleration = Flights.inEastNorthUp(sample, sample.getAcceleration());
                largestVertical = Math.max(largestVertical, Math.abs(acceleration.getZ()));
                largestAlongTrack = Math.max(largestAlongTrack, Math.abs(alongTrack(velocity, acceleration)));
            }
            // The 0.005 m/s^2 margin holds the Earth-curvature term v^2 / R (about 0.004 m/s^2).
            assertTrue(largestVertical <= vertical + 0.005, "vertical " + largestVertical);
            assertTrue(largestAlongTrack <= longitudinal + 0.005, "along track " + largestAlongTrack);
            // The limit the case is built to reach is reached.
            assertEquals(slowDown ? longitudinal : vertical, slowDown ? largestAlongTrack : largestVertical, 0.005);
        }
    }

    @Test
    void rejectsNonPositiveTimeConstantOrBandsAndMissingAltitudeOrModels() {
        List<Consumer<CruiseBehavior>> faults = List.of(
                cruise -> cruise.setTimeConstant(ValueDefinition.toValueDefinition(0.0)),
                cruise -> cruise.setLevelOffAltitudeBandAboveCruise(ValueDefinition.toValueDefinition(0.0)),
                cruise -> cruise.setLevelOffAltitudeBandBelowCruise(ValueDefinition.toValueDefinition(-5.0)),
                cruise -> cruise.setAltitude(null),
                cruise -> cruise.setHeightReferenceSurface(null));
        String[] properties = { "TimeConstant", "LevelOffAltitudeBandAboveCruise", "LevelOffAltitudeBandBelowCruise", "Altitude",
                "HeightReferenceSurface" };
        for (int i = 0; i < properties.length; i++) {
            CruiseBehavior cruise = Flights.cruise(4000.0);
            faults.get(i).accept(cruise);
            PropertyInvalidException invalid = assertThrows(PropertyInvalidException.class,
                    () -> Flights.fly(aircraft(3000.0, 150.0), maneuver(cruise), 1.0));
            assertTrue(invalid.getMessage().contains("property " + properties[i] + " "), invalid.getMessage());
        }
        // The behaviour's own check, when used outside a maneuver that sets its models.
        CruiseBehavior alone = Flights.cruise(4000.0);
        alone.setWindModel(NoWind);
        PropertyInvalidException missing = assertThrows(PropertyInvalidException.class,
                () -> alone.getEvaluator(new EvaluatorGroup(), aircraft(3000.0, 150.0).getIntegrationPoint()));
        assertTrue(missing.getMessage().contains("PerformanceModels"));
    }
}
