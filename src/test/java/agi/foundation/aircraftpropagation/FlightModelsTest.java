/*
 * Checks the coordinated-flight, aerodynamic, jet and propeller models against closed-form
 * formulas along a propagated flight. The fly helper propagates the aircraft at 1 s steps. On the
 * first sample it lets each test build its models from the aircraft's integration point and the
 * propagation's evaluator group, then runs the returned check on every sample. The expected values
 * come from velocityAxesAndNetAcceleration and airVelocity, which rebuild the air-relative axes
 * and the net specific force from each sample's position, velocity and acceleration.
 * assertRejected covers validation by spoiling one property on a fresh model and expecting each
 * listed request to throw.
 */
package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Bounds;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.celestial.WindModel;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.ScalarFixed;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The flight models evaluated along a propagated trajectory, with the aircraft's integration point as
 * their reference point.
 */
@ExtendWith(BehindLicenceCheck.class)
class FlightModelsTest {
    /**
     * Standard gravity in m/s², given to the coordinated flight as its gravity model and used in
     * the expected bank angle and net acceleration, so both sides share one value.
     */
    private static final double Gravity = 9.80665;
    /**
     * Aircraft mass in kg; multiplying the net acceleration by it gives the force the lift and
     * thrust must supply.
     */
    private static final double Mass = 20000.0;
    /** Dynamic pressure (Pa) times reference area (m²) of {@link #aerodynamics}. */
    private static final double QS = 10000.0 * 30.0;

    /**
     * Straight and level for 20 s at 150 m/s in still air: bank, angle of attack and thrust must
     * balance weight and drag at every sample.
     */
    @Test
    void levelFlightBalancesLiftWithWeightAndThrustWithDrag() {
        // Without lift at zero angle of attack the angle is positive; with too much it is negative:
        // the two halves of the angle-of-attack search.
        for (double liftAtZero : new double[] { 0.2, 0.8 }) {
            // Without wind the air-relative velocity is the ground velocity, which is why the axes
            // helper below is given zero wind components.
            ConstantWindModel noWind = new ConstantWindModel();
            fly(noWind, 150.0, new MaintainCourseOrHeadingBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE), 20.0, (point, group) -> {
                // Built once, on the first sample, from the same evaluator group as the
                // propagation, so its evaluators read the propagated integration point.
                SimpleFixedWingCoordinatedFlight flight = coordinatedFlight(point, noWind, liftAtZero);
                ScalarEvaluator bank = flight.getBankAngle().getEvaluator(group);
                ScalarEvaluator angleOfAttack = flight.getAngleOfAttack().getEvaluator(group);
                ScalarEvaluator thrust = flight.getThrustRequired().getEvaluator(group);
                return sample -> {
                    // Index 3 is the net acceleration in the velocity axes: x along the air
                    // velocity, y to the side, z towards nadir.
                    Cartesian net = velocityAxesAndNetAcceleration(sample, 0.0, 0.0)[3];
                    double phi = bank.evaluate(sample.getTime());
                    double alpha = angleOfAttack.evaluate(sample.getTime());
                    double t = thrust.evaluate(sample.getTime());
                    // Wings level, but for the few hundredths of m/s² that Earth's rotation and the
                    // parallel's curvature leave sideways.
                    assertEquals(Math.atan2(net.getY(), -net.getZ()), phi, 1e-9);
                    assertEquals(0.0, phi, 0.004);
                    // Lift is CL·q·S with CL = CL0 + 5α, the slope set in aerodynamics(), and q·S
                    // the fixed QS.
                    double lift = (liftAtZero + 5.0 * alpha) * QS;
                    // Drag polar: 0.02 plus CL²/(π·0.8·8) plus 10 drag counts of 0.0001. For CL0
                    // 0.2 and α 0.1, CL is 0.7, CD is 0.02 + 0.0244 + 0.001 = 0.0454, and drag is
                    // about 13.6 kN.
                    double drag = (0.02 + Math.pow(liftAtZero + 5.0 * alpha, 2) / (Math.PI * 0.8 * 8.0) + 10.0 * 0.0001) * QS;
                    // Lift and thrust's share carry the weight (the load, within the search's 0.001°)
                    // and thrust along the path is the drag.
                    assertEquals(Mass * Math.hypot(net.getY(), net.getZ()), lift + t * Math.sin(alpha), 30.0);
                    // The thrust component along the velocity must cover the drag and also supply
                    // mass times the along-track acceleration.
                    assertEquals(drag + Mass * net.getX(), t * Math.cos(alpha), 1e-6);
                    // The weight of 196 kN over QS needs CL ≈ 0.654. With CL0 0.2 that is α ≈
                    // 0.091 rad; with 0.8 it is α ≈ -0.029 rad, each past its bound.
                    assertTrue(liftAtZero < 0.5 ? alpha > 0.08 : alpha < -0.02, "angle of attack " + alpha);
                };
            });
        }
    }

    @Test
    void turnBanksByTurnRateAndBodyAxesAreVelocityAxesTurnedByBankAndAngleOfAttack() {
        // 3°/s in radians, about 0.0524 rad/s.
        double rate = Math.toRadians(3.0);
        // A 20 m/s wind towards the east: flying east at 170 m/s ground speed gives the 150 m/s
        // airspeed the bank check uses.
        SteadyWind wind = new SteadyWind(20.0, 0.0, 0.0);
        // The moving-atmosphere turn holds the heading rate relative to the air mass, the rate
        // that sets the bank angle.
        fly(wind, 170.0, new TurnAtConstantRateBehavior(ManeuverReferenceAxes.MOVING_ATMOSPHERE, rate), 60.0, (point, group) -> {
            SimpleFixedWingCoordinatedFlight flight = coordinatedFlight(point, wind, 0.2);
            ScalarEvaluator bank = flight.getBankAngle().getEvaluator(group);
            ScalarEvaluator angleOfAttack = flight.getAngleOfAttack().getEvaluator(group);
            ScalarEvaluator thrust = flight.getThrustRequired().getEvaluator(group);
            // Transforms from the Earth-fixed axes to the body axes, so rotating a fixed-frame
            // vector by it gives its body-frame components.
            AxesEvaluator body = GeometryTransformer.getAxesTransformation(
                    CentralBodiesFacet.getFromContext().getEarth().getFixedFrame().getAxes(), flight.getBodyAxes(), group);
            return sample -> {
                // The wind components here must match the SteadyWind above for the axes to follow
                // the air-relative velocity.
                Cartesian[] axes = velocityAxesAndNetAcceleration(sample, 20.0, 0.0);
                Cartesian net = axes[3];
                JulianDate time = sample.getTime();
                double phi = bank.evaluate(time);
                double alpha = angleOfAttack.evaluate(time);
                // tan(bank) = v ω / g for 150 m/s airspeed and 3°/s in the air mass, within what
                // Earth's rotation adds (under 0.001 rad); exactly, the sideways over the downward net
                // acceleration.
                assertEquals(Math.atan(150.0 * rate / Gravity), phi, 0.002);
                assertEquals(Math.atan2(net.getY(), -net.getZ()), phi, 1e-9);
                // The same load balance as in level flight, now with the larger load of the banked
                // turn.
                assertEquals(Mass * Math.hypot(net.getY(), net.getZ()),
                        (0.2 + 5.0 * alpha) * QS + thrust.evaluate(time) * Math.sin(alpha), 30.0);
                // The velocity axes (x along the air-relative velocity, z towards nadir) seen from
                // the body axes: rolled by the bank angle about x, then pitched by the angle of attack.
                UnitQuaternion fixedToBody = body.evaluate(time);
                double cp = Math.cos(phi), sp = Math.sin(phi), ca = Math.cos(alpha), sa = Math.sin(alpha);
                // Expected rows: the velocity x axis lies in the body x-z plane tilted by α, and
                // the others follow the roll by φ; with φ and α zero all three reduce to the unit
                // axes.
                assertNear(new Cartesian(ca, 0.0, sa), axes[0].rotate(fixedToBody));
                assertNear(new Cartesian(sp * sa, cp, -sp * ca), axes[1].rotate(fixedToBody));
                assertNear(new Cartesian(-cp * sa, sp, cp * ca), axes[2].rotate(fixedToBody));
            };
        });
    }

    @Test
    void coordinatedFlightRejectsMissingProperties() {
        ConstantWindModel noWind = new ConstantWindModel();
        Point point = Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), noWind).getIntegrationPoint();
        // A supplier so that each request in assertRejected works on a fresh, fully set flight
        // model.
        Supplier<SimpleFixedWingCoordinatedFlight> flight = () -> coordinatedFlight(point, noWind, 0.2);
        // The four outputs: bank angle, angle of attack, thrust required and body axes.
        List<BiConsumer<SimpleFixedWingCoordinatedFlight, EvaluatorGroup>> all = List.of((f, g) -> f.getBankAngle().getEvaluator(g),
                (f, g) -> f.getAngleOfAttack().getEvaluator(g), (f, g) -> f.getThrustRequired().getEvaluator(g),
                (f, g) -> f.getBodyAxes().getEvaluator(g));
        // Reference point, wind and gravity are needed by all four outputs.
        assertRejected(flight, f -> f.setReferencePoint(null), "ReferencePoint", all);
        assertRejected(flight, f -> f.setWindModel(null), "WindModel", all);
        assertRejected(flight, f -> f.setGravityModel(null), "GravityModel", all);
        // The bank angle needs neither the aerodynamic model nor the mass.
        assertRejected(flight, f -> f.setAerodynamicModel(null), "AerodynamicModel", all.subList(1, 4));
        assertRejected(flight, f -> f.setMass(null), "Mass", all.subList(1, 4));
    }

    @Test
    void aerodynamicForceIsDragAndLiftFromCoefficientsDynamicPressureAndArea() {
        SimpleFixedWingForwardFlightAerodynamics aerodynamics = aerodynamics(0.2);
        // A fixed 0.06 rad angle of attack, so the force does not depend on any propagation.
        aerodynamics.setAngleOfAttack(new ScalarFixed(0.06));
        // Every input is fixed, so the evaluation time only serves to call the evaluator.
        Cartesian force = aerodynamics.getEvaluator().evaluate(Flights.Start);
        // CL = 0.2 + 5 × 0.06 = 0.5; CD = 0.02 + 0.5² / (π × 0.8 × 8) + 10 drag counts of 0.0001.
        assertEquals(-(0.02 + 0.25 / (Math.PI * 6.4) + 0.001) * QS, force.getX(), 1e-6);
        // No side force from a forward-flight model at zero sideslip.
        assertEquals(0.0, force.getY(), 0.0);
        // Lift is 0.5 × 300000 = 150 kN along -z, so z points opposite to lift.
        assertEquals(-0.5 * QS, force.getZ(), 1e-6);

        // A fresh valid model for each rejection, all fixed inputs set.
        Supplier<SimpleFixedWingForwardFlightAerodynamics> model = () -> {
            SimpleFixedWingForwardFlightAerodynamics a = aerodynamics(0.2);
            a.setAngleOfAttack(new ScalarFixed(0.06));
            return a;
        };
        // Missing scalar inputs are caught when the evaluator is created; the value-definition
        // coefficients only when it is evaluated, hence the two request lists.
        List<BiConsumer<SimpleFixedWingForwardFlightAerodynamics, EvaluatorGroup>> create = List.of((a, g) -> a.getEvaluator(g));
        List<BiConsumer<SimpleFixedWingForwardFlightAerodynamics, EvaluatorGroup>> evaluate = List.of(
                (a, g) -> a.getEvaluator(g).evaluate(Flights.Start));
        assertRejected(model, a -> a.setAngleOfAttack(null), "AngleOfAttack", create);
        assertRejected(model, a -> a.setDynamicPressure(null), "DynamicPressure", create);
        // The coefficients are value definitions, checked for being above zero when evaluated.
        assertRejected(model, a -> a.setLiftCoefficientSlope(ValueDefinition.toValueDefinition(0.0)), "LiftCoefficientSlope", evaluate);
        assertRejected(model, a -> a.setOswaldEfficiencyFactor(ValueDefinition.toValueDefinition(0.0)), "OswaldEfficiencyFactor", evaluate);
        assertRejected(model, a -> a.setAspectRatio(ValueDefinition.toValueDefinition(0.0)), "AspectRatio", evaluate);
        assertRejected(model, a -> a.setDragCoefficientAtMinimum(ValueDefinition.toValueDefinition(0.0)), "DragCoefficientAtMinimum", evaluate);
        assertRejected(model, a -> a.setReferenceArea(ValueDefinition.toValueDefinition(0.0)), "ReferenceArea", evaluate);
    }

    @Test
    void jetPowerThrottleAndFuelFlowFollowThrustAirspeedAndDensityRatio() {
        SteadyWind wind = new SteadyWind(20.0, 0.0, 0.0);
        // Thrust required from the coordinated flight (about 12 kN, so a throttle near 0.6), then
        // below and above the limits 0.75 × [6, 24] kN.
        for (int c = 0; c < 3; c++) {
            // A copy the lambda can capture, as the loop variable changes.
            int i = c;
            fly(wind, 170.0, new MaintainCourseOrHeadingBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE), 10.0, (point, group) -> {
                // Case 0 uses the coordinated flight's thrust required; cases 1 and 2 a fixed 1 kN
                // or 50 kN, below and above the scaled limits.
                SimpleForwardFlightJetPropulsion jet = jet(point, wind,
                        i == 0 ? coordinatedFlight(point, wind, 0.2).getThrustRequired() : new ScalarFixed(i == 1 ? 1000.0 : 50000.0));
                ScalarEvaluator thrust = jet.getThrustRequired().getEvaluator(group);
                ScalarEvaluator power = jet.getPowerRequired().getEvaluator(group);
                ScalarEvaluator throttle = jet.getThrottleSetting().getEvaluator(group);
                ScalarEvaluator fuel = jet.getFuelFlowRate().getEvaluator(group);
                return sample -> {
                    JulianDate time = sample.getTime();
                    double t = thrust.evaluate(time);
                    // Throttle = clamp((T − 0.75·6000) / (0.75·18000)); e.g. T = 12000 N gives
                    // 7500 / 13500 ≈ 0.56. 1 kN clamps to 0 and 50 kN to 1.
                    double setting = Math.min(1.0, Math.max(0.0, (t - 0.75 * 6000.0) / (0.75 * (24000.0 - 6000.0))));
                    // Power is thrust times airspeed; the tolerance is relative to |t| at a speed
                    // of about 150 m/s.
                    assertEquals(t * airVelocity(sample, 20.0, 0.0).getMagnitude(), power.evaluate(time), 1e-9 * Math.abs(t) * 150.0);
                    assertEquals(setting, throttle.evaluate(time), 1e-12);
                    // The expected throttle per case, loosely, to show that each case sits in the
                    // range it was built for.
                    assertEquals(new double[] { 0.6, 0.0, 1.0 }[i], setting, 0.05);
                    // Between 0.1 and 0.9 kg/s by throttle, times the density ratio: fuel used, positive.
                    assertEquals(0.75 * (0.1 + 0.8 * setting), fuel.evaluate(time), 1e-12);
                };
            });
        }
    }

    /**
     * Same flight as the jet test; the propeller's power comes from momentum theory instead of
     * thrust times airspeed.
     */
    @Test
    void propellerPowerFollowsMomentumTheoryAndThrottleThePowerDropOff() {
        SteadyWind wind = new SteadyWind(20.0, 0.0, 0.0);
        // Thrust from the coordinated flight, then below and above the power limits, and a thrust so
        // far below zero that momentum theory gives no induced velocity.
        for (int c = 0; c < 4; c++) {
            // A copy the lambda can capture.
            int i = c;
            fly(wind, 170.0, new MaintainCourseOrHeadingBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE), 10.0, (point, group) -> {
                // The table's first entry is never used, since case 0 takes the coordinated
                // flight's thrust.
                SimpleForwardFlightPropellerPropulsion propeller = propeller(point, wind, i == 0
                        ? coordinatedFlight(point, wind, 0.2).getThrustRequired()
                        : new ScalarFixed(new double[] { 0.0, 1000.0, 1e5, -1e6 }[i]));
                ScalarEvaluator thrust = propeller.getThrustRequired().getEvaluator(group);
                ScalarEvaluator power = propeller.getPowerRequired().getEvaluator(group);
                ScalarEvaluator throttle = propeller.getThrottleSetting().getEvaluator(group);
                ScalarEvaluator fuel = propeller.getFuelFlowRate().getEvaluator(group);
                return sample -> {
                    JulianDate time = sample.getTime();
                    double t = thrust.evaluate(time);
                    double p = power.evaluate(time);
                    double v = airVelocity(sample, 20.0, 0.0).getMagnitude();
                    // Cases 0 to 2 have thrust at or above zero and a real induced velocity; case
                    // 3's -1 MN has none.
                    if (i < 3) {
                        // P = T (V + w) with the induced velocity w of T = 2 ρ A w (V + w), A the two discs.
                        double w = p / t - v;
                        // Density 0.9 kg/m³ and disc area 2·π·1.5² ≈ 14.1 m²; w is recovered from
                        // P/T − V and must satisfy the momentum equation.
                        assertEquals(t, 2.0 * 0.9 * 2.0 * Math.PI * 1.5 * 1.5 * w * (v + w), 1e-9 * Math.abs(t));
                    } else {
                        // No real induced velocity: P = T V / 2.
                        assertEquals(t * v / 2.0, p, 1e-6);
                    }
                    // Power limits 0.5 and 4 MW scaled by (0.75 - 0.117) / (1 - 0.117), the drop-off.
                    double scale = (0.75 - 0.117) / (1.0 - 0.117);
                    // scale ≈ 0.717, so the limits become about 0.36 and 2.87 MW; e.g. 1 kN at
                    // ~150 m/s needs ~0.15 MW, giving throttle 0.
                    double setting = Math.min(1.0, Math.max(0.0, (p - 0.5e6 * scale) / (3.5e6 * scale)));
                    assertEquals(setting, throttle.evaluate(time), 1e-12);
                    // 100 kN needs well over the upper limit, so 1; case 3's power is negative, so
                    // 0.
                    assertEquals(new double[] { 0.6, 0.0, 1.0, 0.0 }[i], setting, 0.1);
                    // Fuel flow spans 0.05 to 0.4 kg/s by throttle, scaled by the 0.75 density
                    // ratio.
                    assertEquals(0.75 * (0.05 + 0.35 * setting), fuel.evaluate(time), 1e-12);
                };
            });
        }
    }

    /**
     * Each property is checked against only the outputs that need it, per the sub-lists passed.
     */
    @Test
    void propulsionRejectsMissingAndInvalidProperties() {
        ConstantWindModel noWind = new ConstantWindModel();
        Point point = Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), noWind).getIntegrationPoint();
        // A fixed 10 kN thrust, so the checks do not depend on any flight.
        Scalar thrust = new ScalarFixed(10000.0);
        Supplier<SimpleForwardFlightJetPropulsion> jet = () -> jet(point, noWind, thrust);
        List<BiConsumer<SimpleForwardFlightJetPropulsion, EvaluatorGroup>> jetScalars = List.of((j, g) -> j.getPowerRequired().getEvaluator(g),
                (j, g) -> j.getThrottleSetting().getEvaluator(g), (j, g) -> j.getFuelFlowRate().getEvaluator(g));
        assertRejected(jet, j -> j.setReferencePoint(null), "ReferencePoint", jetScalars);
        assertRejected(jet, j -> j.setThrustRequired(null), "ThrustRequired", jetScalars);
        // Relative velocity feeds only the jet's power, so only the first request must fail.
        assertRejected(jet, j -> j.setRelativeVelocity(null), "RelativeVelocity", jetScalars.subList(0, 1));
        // The density ratio scales the thrust limits and the fuel flow, so throttle and fuel must
        // fail.
        assertRejected(jet, j -> j.setDensityRatio(null), "DensityRatio", jetScalars.subList(1, 3));
        // Undefined limits and a negative lower bound are both refused.
        assertRejected(jet, j -> j.setThrustAvailableLimits(Bounds.getUndefined()), "ThrustAvailableLimits", jetScalars.subList(1, 3));
        assertRejected(jet, j -> j.setThrustAvailableLimits(new Bounds(-1.0, 24000.0)), "ThrustAvailableLimits", jetScalars.subList(1, 3));
        assertRejected(jet, j -> j.setFuelFlowRateLimits(Bounds.getUndefined()), "FuelFlowRateLimits", jetScalars.subList(2, 3));
        assertRejected(jet, j -> j.setFuelFlowRateLimits(new Bounds(-0.1, 0.9)), "FuelFlowRateLimits", jetScalars.subList(2, 3));

        Supplier<SimpleForwardFlightPropellerPropulsion> propeller = () -> propeller(point, noWind, thrust);
        List<BiConsumer<SimpleForwardFlightPropellerPropulsion, EvaluatorGroup>> scalars = List.of((p, g) -> p.getPowerRequired().getEvaluator(g),
                (p, g) -> p.getThrottleSetting().getEvaluator(g), (p, g) -> p.getFuelFlowRate().getEvaluator(g));
        // Zero propellers leaves no disc area, and all three outputs refuse it.
        assertRejected(propeller, p -> p.setPropellerCount(0), "PropellerCount", scalars);
        assertRejected(propeller, p -> p.setReferencePoint(null), "ReferencePoint", scalars);
        assertRejected(propeller, p -> p.setDensity(null), "Density", scalars);
        assertRejected(propeller, p -> p.setRelativeVelocity(null), "RelativeVelocity", scalars);
        assertRejected(propeller, p -> p.setThrustRequired(null), "ThrustRequired", scalars);
        // As with the jet, the density ratio is needed only by throttle and fuel flow.
        assertRejected(propeller, p -> p.setDensityRatio(null), "DensityRatio", scalars.subList(1, 3));
        assertRejected(propeller, p -> p.setPowerAvailableLimits(Bounds.getUndefined()), "PowerAvailableLimits", scalars.subList(1, 3));
        assertRejected(propeller, p -> p.setPowerAvailableLimits(new Bounds(-1.0, 4e6)), "PowerAvailableLimits", scalars.subList(1, 3));
        assertRejected(propeller, p -> p.setFuelFlowRateLimits(Bounds.getUndefined()), "FuelFlowRateLimits", scalars.subList(2, 3));
        assertRejected(propeller, p -> p.setFuelFlowRateLimits(new Bounds(-0.1, 0.4)), "FuelFlowRateLimits", scalars.subList(2, 3));
        // The radius and the drop-off parameter are value definitions, checked when evaluated.
        assertRejected(propeller, p -> p.setPropellerRadius(ValueDefinition.toValueDefinition(0.0)), "PropellerRadius",
                List.of((p, g) -> p.getPowerRequired().getEvaluator(g).evaluate(Flights.Start)));
        // Checked only when the throttle is evaluated, as it is a value definition.
        assertRejected(propeller, p -> p.setPowerDropOffParameter(ValueDefinition.toValueDefinition(1.0)), "PowerDropOffParameter",
                List.of((p, g) -> p.getThrottleSetting().getEvaluator(g).evaluate(Flights.Start)));
    }

    /**
     * Sets every coefficient the tests' drag and lift formulas use: q = 10000 Pa, S = 30 m², AR 8,
     * e 0.8, slope 5, CD0 0.02 and drag index 10.
     */
    private static SimpleFixedWingForwardFlightAerodynamics aerodynamics(double liftAtZero) {
        SimpleFixedWingForwardFlightAerodynamics aerodynamics = new SimpleFixedWingForwardFlightAerodynamics();
        // A fixed dynamic pressure keeps q·S at QS whatever the flight speed, so the expected
        // forces need no atmosphere.
        aerodynamics.setDynamicPressure(new ScalarFixed(10000.0));
        aerodynamics.setReferenceArea(ValueDefinition.toValueDefinition(30.0));
        aerodynamics.setAspectRatio(ValueDefinition.toValueDefinition(8.0));
        aerodynamics.setOswaldEfficiencyFactor(ValueDefinition.toValueDefinition(0.8));
        aerodynamics.setLiftCoefficientAtZeroAngleOfAttack(ValueDefinition.toValueDefinition(liftAtZero));
        aerodynamics.setLiftCoefficientSlope(ValueDefinition.toValueDefinition(5.0));
        aerodynamics.setDragCoefficientAtMinimum(ValueDefinition.toValueDefinition(0.02));
        aerodynamics.setDragIndex(ValueDefinition.toValueDefinition(10.0));
        return aerodynamics;
    }

    /**
     * Fixed mass and gravity, so the expected values can use the constants above.
     */
    private static SimpleFixedWingCoordinatedFlight coordinatedFlight(Point point, WindModel wind, double liftAtZero) {
        return new SimpleFixedWingCoordinatedFlight(point, wind, aerodynamics(liftAtZero), new ScalarFixed(Mass),
                new ScalarFixed(Gravity));
    }

    private static SimpleForwardFlightJetPropulsion jet(Point point, WindModel wind, Scalar thrust) {
        SimpleForwardFlightJetPropulsion jet = new SimpleForwardFlightJetPropulsion();
        jet.setReferencePoint(point);
        // The wind model's relative velocity, so the power uses the air-relative speed.
        jet.setRelativeVelocity(wind.getRelativeVelocityVector());
        // A fixed density ratio of 0.75 that scales the thrust limits and fuel flow.
        jet.setDensityRatio(ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(0.75));
        jet.setThrustRequired(thrust);
        // Thrust available 6 to 24 kN at sea-level density, before the ratio.
        jet.setThrustAvailableLimits(new Bounds(6000.0, 24000.0));
        jet.setFuelFlowRateLimits(new Bounds(0.1, 0.9));
        return jet;
    }

    private static SimpleForwardFlightPropellerPropulsion propeller(Point point, WindModel wind, Scalar thrust) {
        SimpleForwardFlightPropellerPropulsion propeller = new SimpleForwardFlightPropellerPropulsion();
        propeller.setReferencePoint(point);
        propeller.setRelativeVelocity(wind.getRelativeVelocityVector());
        // The air density used in the momentum equation.
        propeller.setDensity(ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(0.9));
        propeller.setDensityRatio(ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(0.75));
        propeller.setThrustRequired(thrust);
        // Two propellers double the disc area in the momentum equation.
        propeller.setPropellerCount(2);
        propeller.setPropellerRadius(ValueDefinition.toValueDefinition(1.5));
        propeller.setPowerAvailableLimits(new Bounds(0.5e6, 4e6));
        propeller.setFuelFlowRateLimits(new Bounds(0.05, 0.4));
        return propeller;
    }

    /**
     * Builds a model, unsets or spoils one property, and asserts that each request for an evaluator
     * (or its evaluation) is refused, naming the property.
     */
    private static <T> void assertRejected(Supplier<T> model, Consumer<T> spoil, String property,
            List<BiConsumer<T, EvaluatorGroup>> requests) {
        // A fresh model for each request, so one request's failure leaves no state that could
        // affect the next.
        for (BiConsumer<T, EvaluatorGroup> request : requests) {
            T spoiled = model.get();
            spoil.accept(spoiled);
            String message = assertThrows(PropertyInvalidException.class, () -> request.accept(spoiled, new EvaluatorGroup())).getMessage();
            // The trailing space keeps "Density" from matching a message about "DensityRatio".
            assertTrue(message.contains("property " + property + " "), message);
        }
    }

    /**
     * Flies east from 40° N, 75° W at 3000 m and the ground speed, cruising at 3000 m and 150 m/s, and checks every sample
     * with the check that {@code models} builds at the first sample from the integration point and the
     * propagation's group.
     */
    private static void fly(WindModel wind, double groundSpeed, HorizontalBehavior horizontal, double seconds,
            BiFunction<Point, EvaluatorGroup, Consumer<Sample>> models) {
        AircraftMotionElement aircraft = Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, groundSpeed, 0.0), wind);
        // One group shared by the propagation and the models, so the models' evaluators follow the
        // propagated point.
        EvaluatorGroup group = new EvaluatorGroup();
        // A list as a holder the lambda can fill, since it cannot assign a local; the check is
        // built on the first sample and reused for the rest.
        List<Consumer<Sample>> check = new ArrayList<Consumer<Sample>>();
        // The horizontal behavior under test with a cruise at 3000 m, stepped every 1 s for the
        // given seconds.
        AircraftPropagationExample.propagate(aircraft.applyManeuver(Flights.maneuver(horizontal, Flights.cruise(3000.0), wind)),
                group, Flights.Start, seconds, 1.0, sample -> {
                    if (check.isEmpty()) {
                        check.add(models.apply(aircraft.getIntegrationPoint(), group));
                    }
                    check.get(0).accept(sample);
                });
    }

    /**
     * Gets, in the fixed axes, the velocity axes (x along the velocity relative to a wind with the
     * given east and north components, z towards the geodetic nadir as near as x allows) and, in those
     * axes, the inertial acceleration less gravity along nadir (index 3).
     */
    private static Cartesian[] velocityAxesAndNetAcceleration(Sample sample, double windEast, double windNorth) {
        // Latitude and longitude in radians, as they go straight into the trigonometric functions.
        double lat = sample.getLatitude();
        double lon = sample.getLongitude();
        // Nadir as the negative of the geodetic up vector (cos lat cos lon, cos lat sin lon, sin
        // lat).
        Cartesian nadir = new Cartesian(-Math.cos(lat) * Math.cos(lon), -Math.cos(lat) * Math.sin(lon), -Math.sin(lat));
        Cartesian x = unit(airVelocity(sample, windEast, windNorth));
        // Normalized because nadir is not perpendicular to x when the air velocity has a vertical
        // part.
        Cartesian y = unit(nadir.cross(x));
        // Completes a right-handed frame: z is perpendicular to x and lies as near nadir as that
        // allows.
        Cartesian z = x.cross(y);
        // The stand-in's Earth turns about the z axis at 7.292115e-5 rad/s: add the Coriolis and
        // centripetal terms to the fixed-frame acceleration.
        Cartesian w = new Cartesian(0.0, 0.0, 7.292115e-5);
        // a_inertial = a_fixed + 2ω×v + ω×(ω×r), turning the rotating-frame acceleration into an
        // inertial one.
        Cartesian inertial = Cartesian.add(Cartesian.add(sample.getAcceleration(), Cartesian.multiply(2.0, w.cross(sample.getVelocity()))),
                w.cross(w.cross(sample.getPosition())));
        // Subtracting gravity leaves the specific force that lift and thrust must supply; in level
        // flight it is about (0, 0, -9.81) in the velocity axes.
        Cartesian net = Cartesian.subtract(inertial, Cartesian.multiply(Gravity, nadir));
        return new Cartesian[] { x, y, z, new Cartesian(net.dot(x), net.dot(y), net.dot(z)) };
    }

    /**
     * Gets the velocity relative to a wind with the given east and north components, in the fixed axes.
     */
    private static Cartesian airVelocity(Sample sample, double windEast, double windNorth) {
        double lat = sample.getLatitude();
        double lon = sample.getLongitude();
        // The local east unit vector in fixed axes.
        Cartesian east = new Cartesian(-Math.sin(lon), Math.cos(lon), 0.0);
        // The local north unit vector in fixed axes, from the geodetic latitude.
        Cartesian north = new Cartesian(-Math.sin(lat) * Math.cos(lon), -Math.sin(lat) * Math.sin(lon), Math.cos(lat));
        return Cartesian.subtract(sample.getVelocity(), Cartesian.add(Cartesian.multiply(windEast, east), Cartesian.multiply(windNorth, north)));
    }

    /**
     * Divides by the magnitude, so callers must pass a nonzero vector.
     */
    private static Cartesian unit(Cartesian vector) {
        return Cartesian.multiply(1.0 / vector.getMagnitude(), vector);
    }

    private static void assertNear(Cartesian expected, Cartesian actual) {
        // The tolerance applies to the distance between the vectors rather than per component.
        assertEquals(0.0, Cartesian.subtract(expected, actual).getMagnitude(), 1e-9, () -> expected + " vs " + actual);
    }
}
