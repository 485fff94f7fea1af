/*
 * Tests the banded cruise performance model, which interpolates airspeed and fuel flow rate
 * linearly between bands keyed by height above a reference surface and holds the end bands' values
 * beyond them. It also tests the scalar elements that expose single commanded values of the cruise
 * and climb models. Every check runs at each sample of one steady climb, so the heights pass
 * below, between and above the bands. climb builds the checks at the first sample, in the
 * propagation's own group, so that the evaluators see the state each sample sets.
 */
package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ScalarEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(BehindLicenceCheck.class)
class CommandedValuesTest {
    /**
     * Flies from 750 m to 4250 m above the ellipsoid (500 m to 4000 m above the 250 m surface) at
     * 25 m/s in 140 s. At the first sample, checks makes its evaluators in the propagation's group
     * on the aircraft's point; the check it returns then sees every sample.
     */
    private static List<Sample> climb(BiFunction<EvaluatorGroup, Point, Consumer<Sample>> checks) {
        ConstantWindModel noWind = new ConstantWindModel();
        // At 25 m/s for 140 s the climb covers 3500 m, and holding the horizontal and vertical
        // speeds keeps that rate throughout.
        AircraftMotionElement aircraft = Flights.aircraft(Flights.state(40.0, -75.0, 750.0, 90.0, 150.0, 25.0), noWind);
        EvaluatorGroup group = new EvaluatorGroup();
        // A list serves as a holder the lambda can fill, so the checks are built once, at the
        // first sample.
        List<Consumer<Sample>> check = new ArrayList<Consumer<Sample>>();
        return AircraftPropagationExample.propagate(aircraft.applyManeuver(Flights.maneuver(new MaintainCourseOrHeadingBehavior(),
                new MaintainHorizontalAndVerticalSpeedsBehavior(), noWind)), group, Flights.Start, 140.0, 1.0, sample -> {
                    if (check.isEmpty()) {
                        check.add(checks.apply(group, aircraft.getIntegrationPoint()));
                    }
                    check.get(0).accept(sample);
                });
    }

    /** Bands at 1000 m (200 m/s, 1 kg/s) and 3000 m (240 m/s, 2 kg/s): {airspeed, fuel flow} at a height. */
    private static double[] banded(double height) {
        // Heights of 500, 2000 and 4000 m give fractions 0, 0.5 and 1, and so {200, 1}, {220, 1.5}
        // and {240, 2}.
        double fraction = Math.min(1.0, Math.max(0.0, (height - 1000.0) / 2000.0));
        return new double[] { 200.0 + 40.0 * fraction, 1.0 + fraction };
    }

    @Test
    void bandedCruiseValuesInterpolateByHeightAboveTheSurfaceAndClampOutsideTheBands() {
        BandedCruisePerformanceModel model = new BandedCruisePerformanceModel(Flights.surface(250.0));
        // Added out of order; the second band at 3000 m replaces the first.
        model.addBand(3000.0, new CruiseCommandedValues(230.0, 1.5));
        model.addBand(1000.0, new CruiseCommandedValues(200.0, 1.0));
        // The expectations use 240 and 2, so keeping the earlier 230 and 1.5 would fail.
        model.addBand(3000.0, new CruiseCommandedValues(240.0, 2.0));
        List<Sample> samples = climb((group, point) -> {
            Evaluator<CruiseCommandedValues> values = model.getEvaluator(group, point);
            return sample -> {
                // Samples give altitude above the ellipsoid, while the bands are keyed to height
                // above the 250 m surface.
                double[] expected = banded(sample.getAltitude() - 250.0);
                CruiseCommandedValues commanded = values.evaluate(sample.getTime());
                assertEquals(expected[0], commanded.getAirspeed(), 1e-6);
                assertEquals(expected[1], commanded.getFuelFlowRate(), 1e-6);
            };
        });
        // Below, between and above the bands.
        assertEquals(500.0, samples.get(0).getAltitude() - 250.0, 1e-6);
        assertEquals(4000.0, samples.get(samples.size() - 1).getAltitude() - 250.0, 0.01);
    }

    @Test
    void oneBandHoldsEverywhereAndModelsWithoutBandsOrSurfaceAreRejected() {
        BandedCruisePerformanceModel one = new BandedCruisePerformanceModel(Flights.surface(250.0));
        // A single band has nothing to interpolate with, so its values hold exactly, with zero
        // tolerance, at every height.
        one.addBand(2000.0, new CruiseCommandedValues(220.0, 1.5));
        climb((group, point) -> {
            Evaluator<CruiseCommandedValues> values = one.getEvaluator(group, point);
            return sample -> {
                assertEquals(220.0, values.evaluate(sample.getTime()).getAirspeed(), 0.0);
                assertEquals(1.5, values.evaluate(sample.getTime()).getFuelFlowRate(), 0.0);
            };
        });

        EvaluatorGroup group = new EvaluatorGroup();
        Point point = Flights.aircraft(Flights.state(40.0, -75.0, 750.0, 90.0, 150.0, 25.0), new ConstantWindModel()).getIntegrationPoint();

        // A model with no bands fails when an evaluator is asked for, with a message that names
        // the lack.
        IllegalStateException empty = assertThrows(IllegalStateException.class,
                () -> new BandedCruisePerformanceModel().getEvaluator(group, point));
        assertTrue(empty.getMessage().contains("no bands"));
        // Clearing the surface on a model that has a band leaves the surface as the only missing
        // property.
        one.setHeightReferenceSurface(null);
        assertThrows(PropertyInvalidException.class, () -> one.getEvaluator(group, point));
        assertThrows(ArgumentNullException.class, () -> one.getEvaluator(null, point));
        assertThrows(ArgumentNullException.class, () -> one.getEvaluator(group, null));
    }

    @Test
    @SuppressWarnings("deprecation")
    void scalarElementsEvaluateToTheMatchingCommandedValueAtTheAircraft() {
        BandedCruisePerformanceModel cruise = new BandedCruisePerformanceModel(Flights.surface(250.0));
        cruise.addBand(1000.0, new CruiseCommandedValues(200.0, 1.0));
        cruise.addBand(3000.0, new CruiseCommandedValues(240.0, 2.0));
        // As the checks below show, the constructor's three values are an airspeed of 140, an
        // altitude rate of 10 and a fuel flow rate of 1.2.
        SimpleClimbPerformanceModel climb = new SimpleClimbPerformanceModel(140.0, 10.0, 1.2);
        climb((group, point) -> {
            // Each scalar element gets its own evaluator, in the propagation group and on the
            // aircraft's point.
            ScalarEvaluator cruiseAirspeed = cruise.getScalarElement(CruiseCommandedValuesElement.AIRSPEED).getEvaluator(group, point);
            ScalarEvaluator cruiseFuelFlow = cruise.getScalarElement(CruiseCommandedValuesElement.FUEL_FLOW_RATE).getEvaluator(group, point);
            ScalarEvaluator climbAirspeed = climb.getScalarElement(ClimbDescentCommandedValuesElement.AIRSPEED).getEvaluator(group, point);
            ScalarEvaluator climbRate = climb.getScalarElement(ClimbDescentCommandedValuesElement.ALTITUDE_RATE).getEvaluator(group, point);
            ScalarEvaluator climbFuelFlow = climb.getScalarElement(ClimbDescentCommandedValuesElement.FUEL_FLOW_RATE).getEvaluator(group, point);
            return sample -> {
                double[] expected = banded(sample.getAltitude() - 250.0);
                assertEquals(expected[0], cruiseAirspeed.evaluate(sample.getTime()), 1e-6);
                assertEquals(expected[1], cruiseFuelFlow.evaluate(sample.getTime()), 1e-6);
                assertEquals(140.0, climbAirspeed.evaluate(sample.getTime()), 0.0);
                // The commanded climb rate stays 10 m/s while the aircraft climbs at 25 m/s: the
                // element reports the model's value, not the flown one.
                assertEquals(10.0, climbRate.evaluate(sample.getTime()), 0.0);
                assertEquals(1.2, climbFuelFlow.evaluate(sample.getTime()), 0.0);
            };
        });

        EvaluatorGroup group = new EvaluatorGroup();
        Point point = Flights.aircraft(Flights.state(40.0, -75.0, 750.0, 90.0, 150.0, 25.0), new ConstantWindModel()).getIntegrationPoint();

        // Scalar elements need a model, and their evaluators need a group and a point; each one
        // that is missing throws ArgumentNullException.
        assertThrows(ArgumentNullException.class, () -> new ScalarCruiseCommandedValuesElement(null, CruiseCommandedValuesElement.AIRSPEED));
        assertThrows(ArgumentNullException.class,
                () -> new ScalarClimbDescentCommandedValuesElement(null, ClimbDescentCommandedValuesElement.AIRSPEED));
        assertThrows(ArgumentNullException.class, () -> cruise.getScalarElement(CruiseCommandedValuesElement.AIRSPEED).getEvaluator(null, point));
        assertThrows(ArgumentNullException.class, () -> climb.getScalarElement(ClimbDescentCommandedValuesElement.AIRSPEED).getEvaluator(group, null));
    }
}
