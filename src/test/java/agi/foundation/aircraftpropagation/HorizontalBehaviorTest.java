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
class HorizontalBehaviorTest {
    /**
     * A crosswind of 20 m/s toward the north while the aircraft speeds up from 120 to 150 m/s of
     * airspeed, heading east: holding the course keeps the ground track and turns the heading into
     * the wind; holding the heading lets the track drift downwind, to atan(150 / 20) at the end.
     */
    @Test
    void maintainCourseOrHeadingHoldsTheCourseOrTheHeading() {
        Cartesian windEastNorthUp = new Cartesian(0.0, 20.0, 0.0);
        SteadyWind wind = new SteadyWind(0.0, 20.0, 0.0);
        double initialCourse = Math.atan2(120.0, 20.0);
        for (ManeuverReferenceAxes axes : ManeuverReferenceAxes.values()) {
            AircraftReferenceState state = Flights.state(40.0, -75.0, 3000.0, 90.0, 120.0, 0.0);
            state.setVelocityReferenceAxes(ManeuverReferenceAxes.MOVING_ATMOSPHERE);
            List<Sample> samples = Flights.fly(Flights.aircraft(state, wind),
                    Flights.maneuver(new MaintainCourseOrHeadingBehavior(axes), Flights.cruise(3000.0), wind), 30.0);
            Sample last = samples.get(samples.size() - 1);
            assertEquals(150.0, airVelocity(last, windEastNorthUp).getMagnitude(), 1e-3);
            for (Sample sample : samples) {
                if (axes == ManeuverReferenceAxes.STATIC_ATMOSPHERE) {
                    assertEquals(initialCourse, Flights.course(sample), 1e-9);
                } else {
                    assertEquals(Math.PI / 2.0, heading(sample, windEastNorthUp), 1e-9);
                }
            }
            double expectedFinalCourse = axes == ManeuverReferenceAxes.STATIC_ATMOSPHERE ? initialCourse : Math.atan2(150.0, 20.0);
            assertEquals(expectedFinalCourse, Flights.course(last), 1e-5);
        }
    }

    /**
     * At 150 m/s and 0.03 rad/s the course turns at 0.03 rad/s on a circle of radius 5000 m; after
     * 105 s the aircraft lies on the chord 2 R sin(w t / 2), south of its start for a right turn and
     * north for a left one.
     */
    @Test
    void turnAtConstantRateTurnsOnACircleOfRadiusSpeedOverRate() {
        ConstantWindModel noWind = new ConstantWindModel();
        for (double rate : new double[] { 0.03, -0.03 }) {
            List<Sample> samples = Flights.fly(Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), noWind),
                    Flights.maneuver(new TurnAtConstantRateBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE, rate),
                            new MaintainHorizontalAndVerticalSpeedsBehavior(), noWind), 105.0);
            for (int i = 1; i < samples.size(); i++) {
                double courseChange = Math.IEEEremainder(Flights.course(samples.get(i)) - Flights.course(samples.get(i - 1)), 2.0 * Math.PI);
                assertEquals(rate, courseChange, 1e-9);
                assertEquals(3000.0, samples.get(i).getAltitude(), 1e-6);
                assertEquals(150.0, samples.get(i).getVelocity().getMagnitude(), 1e-6);
            }
            Sample first = samples.get(0);
            Sample last = samples.get(samples.size() - 1);
            double chord = Cartesian.subtract(last.getPosition(), first.getPosition()).getMagnitude();
            assertEquals(2.0 * 150.0 / 0.03 * Math.sin(0.03 * 105.0 / 2.0), chord, 1.0);
            assertEquals(-Math.signum(rate), Math.signum(last.getLatitude() - first.getLatitude()));
        }
    }

    @Test
    void horizontalBehaviorsRejectMissingModelsAndTurnRate() {
        ConstantWindModel noWind = new ConstantWindModel();
        AircraftMotionElement aircraft = Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), noWind);
        TurnAtConstantRateBehavior turn = new TurnAtConstantRateBehavior();
        assertThrows(PropertyInvalidException.class, () -> turn.getEvaluator(aircraft.getIntegrationPoint()));
        turn.setWindModel(noWind);
        turn.setPerformanceModels(Flights.performanceModels());
        turn.setTurnRate(null);
        assertThrows(PropertyInvalidException.class, () -> turn.getEvaluator(aircraft.getIntegrationPoint()));
    }

    /**
     * Gets the velocity relative to the air, in east-north-up axes, under a wind of the given
     * components.
     */
    static Cartesian airVelocity(Sample sample, Cartesian windEastNorthUp) {
        return Cartesian.subtract(Flights.inEastNorthUp(sample, sample.getVelocity()), windEastNorthUp);
    }

    static double heading(Sample sample, Cartesian windEastNorthUp) {
        Cartesian air = airVelocity(sample, windEastNorthUp);
        return Math.atan2(air.getX(), air.getY());
    }
}
