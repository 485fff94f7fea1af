/*
 * Tests vertical behaviors by flying an aircraft, sampling it every second and comparing its
 * velocity with closed-form flight path angles and speeds. Each sample's fixed-frame velocity is
 * rotated into local east-north-up axes, and the flight path angle is read from that rotated
 * vector. The aircraft holds its course or heading, so only the vertical behavior varies between
 * cases. The rejection tests expect PropertyInvalidException when a load factor is null or gravity
 * is not positive. The last test turns the aircraft under a steady wind and checks that it keeps
 * its horizontal and vertical speeds for each reference axes.
 */
package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.PropertyInvalidException;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.coordinates.Cartesian;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(BehindLicenceCheck.class)
class FlightPathBehaviorsTest {
    /**
     * Standard gravity in m/s^2, which turns a load factor n into an acceleration of (n - 1) G
     * along the path; n = 1.25 gives 2.4517 m/s per second.
     */
    private static final double G = 9.80665;

    /** East-north-up velocity at each sample (1 s apart). */
    private static Cartesian velocity(List<Sample> samples, int i) {
        // The rotation is taken at the sample's own position, so "up" follows the aircraft as it
        // moves over the ellipsoid.
        return Flights.inEastNorthUp(samples.get(i), samples.get(i).getVelocity());
    }

    private static double flightPathAngle(Cartesian velocity) {
        // Gives the elevation of the velocity above the local horizontal, in [-pi/2, pi/2]; 10 m/s
        // up at 150 m/s horizontal gives atan2(10, 150) = 0.0666 rad.
        return Math.atan2(velocity.getZ(), Math.hypot(velocity.getX(), velocity.getY()));
    }

    /**
     * Passes the same noWind model to both the aircraft and the maneuver; samples are 1 s apart
     * from Flights.Start, so an index i is also the elapsed seconds.
     */
    private static List<Sample> fly(AircraftReferenceState state, VerticalBehavior vertical, double seconds) {
        ConstantWindModel noWind = new ConstantWindModel();
        return Flights.fly(Flights.aircraft(state, noWind),
                Flights.maneuver(new MaintainCourseOrHeadingBehavior(), vertical, noWind), seconds);
    }

    @Test
    void linearClimbKeepsItsFlightPathAngleAndChangesSpeedAtLoadFactorLessOneG() {
        // A load factor of 1 keeps the speed, above 1 accelerates, below 1 decelerates, along the path.
        for (double loadFactor : new double[] { 1.0, 1.25 }) {
            // Starts heading east at 40 N, 75 W and 3000 m, with 150 m/s horizontal and 10 m/s up,
            // for a speed of hypot(150, 10) = 150.333 m/s.
            List<Sample> samples = fly(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 10.0),
                    new LinearClimbOrDescentBehavior(loadFactor), 30.0);
            for (int i = 0; i < samples.size(); i++) {
                Cartesian velocity = velocity(samples, i);
                assertEquals(Math.atan2(10.0, 150.0), flightPathAngle(velocity), 1e-9);
                // For n = 1.25 at i = 30, the expected speed is 150.333 + 0.25 * 9.80665 * 30 =
                // 223.88 m/s; for n = 1 it stays 150.333.
                assertEquals(Math.hypot(150.0, 10.0) + (loadFactor - 1.0) * G * i, velocity.getMagnitude(), 1e-6);
            }
        }
    }

    @Test
    void linearClimbRejectsMissingLoadFactorAndNonPositiveGravity() {
        LinearClimbOrDescentBehavior noLoadFactor = new LinearClimbOrDescentBehavior(1.0);
        // Setting null is accepted here; the exception is expected only once fly builds and
        // propagates the maneuver.
        noLoadFactor.setLongitudinalLoadFactor(null);
        assertThrows(PropertyInvalidException.class, () -> fly(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 10.0), noLoadFactor, 1.0));
        // A behavior built with a second argument of 0.0 must be refused in the same way.
        assertThrows(PropertyInvalidException.class, () -> fly(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 10.0),
                new LinearClimbOrDescentBehavior(1.0, 0.0), 1.0));
    }

    @Test
    void pushOverOrPullUpTurnsThePathAtTransverseLoadFactorLessOneGAndAcceleratesAtLongitudinalG() {
        // {longitudinal, transverse}: a pull-up at constant speed, and a push-over while accelerating.
        for (double[] loadFactors : new double[][] { { 0.0, 1.5 }, { 0.1, 0.5 } }) {
            double longitudinal = loadFactors[0];
            double transverse = loadFactors[1];
            // Starts level, so the flight path angle begins at zero and all of its later value
            // comes from the transverse load factor.
            List<Sample> samples = fly(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0),
                    new PushOverOrPullUpBehavior(longitudinal, transverse), 20.0);
            for (int i = 0; i < samples.size(); i++) {
                // Example for {0.1, 0.5}: the aircraft gains 0.98 m/s each second, so it reaches
                // 169.61 m/s at i = 20.
                double speed = 150.0 + longitudinal * G * i;
                // d(gamma)/dt = (n - 1) g / v, with v = v0 + a t, integrates to (n - 1) g t / v0 at constant
                // speed, else to (n - 1) / nL ln(v / v0).
                double angle = longitudinal == 0.0 ? (transverse - 1.0) * G * i / 150.0
                        : (transverse - 1.0) / longitudinal * Math.log(speed / 150.0);
                // At i = 20, the pull-up {0, 1.5} expects 0.5 * 9.80665 * 20 / 150 = 0.654 rad,
                // and the push-over {0.1, 0.5} expects -5 * ln(169.61 / 150) = -0.614 rad.
                Cartesian velocity = velocity(samples, i);
                assertEquals(angle, flightPathAngle(velocity), 1e-7);
                assertEquals(speed, velocity.getMagnitude(), 1e-5);
            }
        }
    }

    @Test
    void pushOverOrPullUpRejectsMissingLoadFactorsAndNonPositiveGravity() {
        PushOverOrPullUpBehavior noLongitudinal = new PushOverOrPullUpBehavior(0.0, 1.0);
        noLongitudinal.setLongitudinalLoadFactor(null);
        PushOverOrPullUpBehavior noTransverse = new PushOverOrPullUpBehavior(0.0, 1.0);
        noTransverse.setTransverseLoadFactor(null);
        // The third behavior sets a -9.8 third argument, and each of the three behaviors must fail
        // on a one-second flight.
        for (PushOverOrPullUpBehavior behavior : new PushOverOrPullUpBehavior[] { noLongitudinal, noTransverse,
                new PushOverOrPullUpBehavior(0.0, 1.0, -9.8) }) {
            // The enhanced for gives each lambda its own effectively final behavior to capture.
            assertThrows(PropertyInvalidException.class, () -> fly(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), behavior, 1.0));
        }
    }

    @Test
    void maintainSpeedsKeepsGroundSpeedsInStaticAndAirSpeedsInMovingAtmosphere() {
        // The wind components are east, north and up; the test subtracts them directly from
        // east-north-up velocities.
        Cartesian wind = new Cartesian(20.0, -10.0, 1.0);
        SteadyWind steadyWind = new SteadyWind(wind.getX(), wind.getY(), wind.getZ());
        // The state is ground-relative: 150 m/s to the north-east and 5 m/s up; the air-relative
        // velocity is that minus the wind. The aircraft turns, so under the wind only the speeds
        // of the chosen reference stay as they started.
        Cartesian ground = new Cartesian(150.0 * Math.sqrt(0.5), 150.0 * Math.sqrt(0.5), 5.0);
        // For STATIC_ATMOSPHERE the reference is zero, so ground speeds are kept; for any other
        // constant the wind is subtracted, so air-relative speeds are kept.
        for (ManeuverReferenceAxes axes : ManeuverReferenceAxes.values()) {
            Cartesian reference = axes == ManeuverReferenceAxes.STATIC_ATMOSPHERE ? new Cartesian() : wind;
            // Under the moving atmosphere, the kept velocity is (86.066, 116.066, 4), giving a
            // horizontal speed of 144.495 m/s and a vertical speed of 4 m/s.
            Cartesian kept = Cartesian.subtract(ground, reference);
            // Both the aircraft and the maneuver get steadyWind, and the turn at 0.03 rad/s runs
            // for 120 s.
            List<Sample> samples = Flights.fly(Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 45.0, 150.0, 5.0), steadyWind),
                    Flights.maneuver(new TurnAtConstantRateBehavior(axes, 0.03), new MaintainHorizontalAndVerticalSpeedsBehavior(axes),
                            steadyWind), 120.0);
            for (int i = 0; i < samples.size(); i++) {
                Cartesian relative = Cartesian.subtract(velocity(samples, i), reference);
                // Only the horizontal magnitude is compared, because the turn keeps rotating the
                // direction of the east and north components.
                assertEquals(Math.hypot(kept.getX(), kept.getY()), Math.hypot(relative.getX(), relative.getY()), 1e-6);
                assertEquals(kept.getZ(), relative.getZ(), 1e-6);
            }
        }
    }
}
