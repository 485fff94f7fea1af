/*
 * Checks the evaluator that the aircraft's integration point gives during propagation, and which
 * missing inputs getEvaluator rejects. In a 3 degree per second level turn, each sample's
 * evaluated position must equal the propagated one, and its velocity and acceleration must match
 * central differences of the neighbouring samples. The evaluator is made inside the sample
 * callback, in the same group the propagation used, so that it sees the state the propagation sets
 * at each sample.
 */
package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.PointEvaluator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(BehindLicenceCheck.class)
class AircraftMotionIntegrationPointTest {
    @Test
    void evaluatorGivesEachSamplesPropagatedMotionInTheFixedFrame() {
        ConstantWindModel noWind = new ConstantWindModel();
        // The aircraft heads north (azimuth 0) and flies level at 3000 m, so the turn stays flat
        // and the speed stays 150 m/s.
        AircraftMotionElement aircraft = Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 0.0, 150.0, 0.0), noWind);
        CompositeManeuver turn = Flights.maneuver(
                new TurnAtConstantRateBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE, Math.toRadians(3.0)), Flights.cruise(3000.0), noWind);
        EvaluatorGroup group = new EvaluatorGroup();
        List<Motion1<Cartesian>> motions = new ArrayList<Motion1<Cartesian>>();
        // A one-element array lets the callback create the evaluator once, at the first sample,
        // and keep it for the rest.
        PointEvaluator[] point = new PointEvaluator[1];
        // 5 s at 0.1 s gives 50 steps and 51 samples, the first included.
        double step = 0.1;
        List<Sample> samples = AircraftPropagationExample.propagate(aircraft.applyManeuver(turn), group, Flights.Start, 5.0, step,
                sample -> {
                    if (point[0] == null) {
                        point[0] = aircraft.getIntegrationPoint().getEvaluator(group);
                    }
                    Motion1<Cartesian> motion = point[0].evaluate(sample.getTime(), 2);
                    // Orders 0 and 1 must report their own order and agree term by term with the
                    // order-2 evaluation.
                    for (int order = 0; order < 2; order++) {
                        Motion1<Cartesian> lower = point[0].evaluate(sample.getTime(), order);
                        assertEquals(order, lower.getOrder());
                        assertEquals(motion.get(order), lower.get(order));
                    }
                    // The callback runs once per sample, in order, so motions stays index-aligned
                    // with samples.
                    motions.add(motion);
                });

        // Central differences of the propagated positions and of the evaluated velocities; their errors,
        // v w^2 h^2 / 6 = 7e-4 m/s and about v w^3 h^2 / 6, set the tolerances.
        for (int i = 1; i < samples.size() - 1; i++) {
            // Only interior samples have a neighbour on each side for a central difference.
            Motion1<Cartesian> motion = motions.get(i);
            Cartesian velocity = Cartesian.multiply(0.5 / step,
                    Cartesian.subtract(samples.get(i + 1).getPosition(), samples.get(i - 1).getPosition()));
            Cartesian acceleration = Cartesian.multiply(0.5 / step,
                    Cartesian.subtract(motions.get(i + 1).getFirstDerivative(), motions.get(i - 1).getFirstDerivative()));
            assertEquals(0.0, Cartesian.subtract(motion.getValue(), samples.get(i).getPosition()).getMagnitude(), 1e-9);
            assertEquals(0.0, Cartesian.subtract(motion.getFirstDerivative(), velocity).getMagnitude(), 1e-3);
            // With w = 0.0524 rad/s and h = 0.1 s, v w^3 h^2 / 6 is about 3.6e-5 m/s^2, below the
            // 5e-5 tolerance.
            assertEquals(0.0, Cartesian.subtract(motion.getSecondDerivative(), acceleration).getMagnitude(), 5e-5);
            // A level turn: about v w = 7.85 m/s^2.
            assertEquals(150.0 * Math.toRadians(3.0), motion.getSecondDerivative().getMagnitude(), 0.01);
        }
    }

    @Test
    void evaluatorNeedsAGroupAStateParameterAndACentralBody() {
        AircraftMotionIntegrationPoint point = new AircraftMotionIntegrationPoint();
        // A null group throws ArgumentNullException, while the missing state parameter and central
        // body below throw PropertyInvalidException naming the property.
        assertThrows(ArgumentNullException.class, () -> point.getEvaluator(null));
        point.setStateParameter(null);
        PropertyInvalidException noParameter = assertThrows(PropertyInvalidException.class,
                () -> point.getEvaluator(new EvaluatorGroup()));
        assertTrue(noParameter.getMessage().contains("StateParameter"));
        AircraftMotionIntegrationPoint noBody = new AircraftMotionIntegrationPoint(null);
        PropertyInvalidException noCentralBody = assertThrows(PropertyInvalidException.class,
                () -> noBody.getEvaluator(new EvaluatorGroup()));
        assertTrue(noCentralBody.getMessage().contains("CentralBody"));
    }
}
