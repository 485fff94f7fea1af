/*
 * Flies an aircraft under a composite maneuver that pairs a horizontal behavior, a vertical
 * behavior and a wind model, and checks what each pairing holds. The turn test compares each
 * sample with the one before it for the turn angle, and with the first sample for the held speed
 * and for the drift in the opposite axes. The rejection test clears one required property on each
 * of four otherwise alike maneuvers.
 */
package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.PropertyInvalidException;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Point;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(BehindLicenceCheck.class)
class CompositeManeuverTest {
    /**
     * A 0.03 rad/s turn with speeds held, under a 20 m/s wind toward the north, in the four
     * combinations of reference axes: a static-atmosphere turn keeps the course rate and a
     * moving-atmosphere one the heading rate; static-atmosphere speeds keep the ground speed and
     * moving-atmosphere ones the airspeed. The other rate and speed do change under the wind.
     */
    @Test
    void eachCombinationOfReferenceAxesKeepsWhatItsBehaviorsCommand() {
        // The same wind as the model below, in the east-north-up form the helpers take; if the two
        // differed, the air-relative speeds measured here would not match what the model flew.
        Cartesian windEastNorthUp = new Cartesian(0.0, 20.0, 0.0);
        SteadyWind wind = new SteadyWind(0.0, 20.0, 0.0);
        // Every horizontal axes choice is paired with every vertical one, so the turn and the
        // speeds are checked in each reference combination.
        for (ManeuverReferenceAxes horizontal : ManeuverReferenceAxes.values()) {
            for (ManeuverReferenceAxes vertical : ManeuverReferenceAxes.values()) {
                // Consecutive samples are compared against 0.03 rad, which equals the 0.03 rad/s
                // rate only when the samples are 1 s apart.
                List<Sample> samples = Flights.fly(Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), wind),
                        Flights.maneuver(new TurnAtConstantRateBehavior(horizontal, 0.03),
                                new MaintainHorizontalAndVerticalSpeedsBehavior(vertical), wind), 60.0);
                // The held speed is taken from the first sample, so any slow drift over the 60 s
                // adds up and is caught, not just step-to-step jumps.
                double kept = speed(samples.get(0), vertical, windEastNorthUp);
                double otherSpeedChange = 0.0;
                for (int i = 1; i < samples.size(); i++) {
                    Sample before = samples.get(i - 1);
                    Sample sample = samples.get(i);
                    double angle = horizontal == ManeuverReferenceAxes.STATIC_ATMOSPHERE ? Flights.course(sample) - Flights.course(before)
                            : HorizontalBehaviorTest.heading(sample, windEastNorthUp) - HorizontalBehaviorTest.heading(before, windEastNorthUp);
                    // Wrapping into [-π, π] keeps a step across the ±π branch cut from reading as
                    // about -6.25 rad; e.g. 3.13 to -3.12 gives 0.033 rad.
                    assertEquals(0.03, Math.IEEEremainder(angle, 2.0 * Math.PI), 1e-8);
                    assertEquals(kept, speed(sample, vertical, windEastNorthUp), 1e-6);
                    assertEquals(3000.0, sample.getAltitude(), 1e-6);
                    ManeuverReferenceAxes other = vertical == ManeuverReferenceAxes.STATIC_ATMOSPHERE
                            ? ManeuverReferenceAxes.MOVING_ATMOSPHERE : ManeuverReferenceAxes.STATIC_ATMOSPHERE;
                    // Also measured from the first sample, so the largest total drift of the
                    // unheld speed over the turn is kept.
                    otherSpeedChange = Math.max(otherSpeedChange, Math.abs(speed(sample, other, windEastNorthUp) - speed(samples.get(0), other, windEastNorthUp)));
                }
                // A 1.8 rad turn (0.03 rad/s for 60 s) from east leaves the track near north or
                // south, so the 20 m/s north wind's along-track share grows from near zero to most
                // of its value.
                assertTrue(otherSpeedChange > 10.0);
            }
        }
    }

    @Test
    void accelerationEvaluatorRejectsMissingBehaviorsAndModels() {
        SteadyWind wind = new SteadyWind(0.0, 20.0, 0.0);
        Point point = Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), wind).getIntegrationPoint();
        // Separate maneuvers so each carries exactly one cleared property; on a shared one the
        // first null would make every later check pass for the wrong reason.
        CompositeManeuver[] maneuvers = new CompositeManeuver[4];
        for (int i = 0; i < maneuvers.length; i++) {
            maneuvers[i] = Flights.maneuver(new MaintainCourseOrHeadingBehavior(), new MaintainHorizontalAndVerticalSpeedsBehavior(), wind);
        }
        maneuvers[0].setHorizontalBehavior(null);
        maneuvers[1].setVerticalBehavior(null);
        maneuvers[2].setWindModel(null);
        maneuvers[3].setPerformanceModels(null);
        for (CompositeManeuver maneuver : maneuvers) {
            assertThrows(PropertyInvalidException.class, () -> maneuver.getAccelerationEvaluator(point));
        }
    }

    private static double speed(Sample sample, ManeuverReferenceAxes axes, Cartesian windEastNorthUp) {
        // Static-atmosphere axes use the ground velocity, moving-atmosphere ones the velocity
        // relative to the wind; only the horizontal components go into the speed.
        Cartesian velocity = axes == ManeuverReferenceAxes.STATIC_ATMOSPHERE ? Flights.inEastNorthUp(sample, sample.getVelocity())
                : HorizontalBehaviorTest.airVelocity(sample, windEastNorthUp);
        return Math.hypot(velocity.getX(), velocity.getY());
    }
}
