package agi.foundation.aircraftpropagation.example;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.aircraftpropagation.AircraftMotionElement;
import agi.foundation.aircraftpropagation.AircraftReferenceState;
import agi.foundation.aircraftpropagation.CompositeManeuver;
import agi.foundation.aircraftpropagation.CruiseBehavior;
import agi.foundation.aircraftpropagation.MaintainCourseOrHeadingBehavior;
import agi.foundation.aircraftpropagation.ManeuverReferenceAxes;
import agi.foundation.aircraftpropagation.PerformanceModels;
import agi.foundation.aircraftpropagation.SimpleAccelerationPerformanceModel;
import agi.foundation.aircraftpropagation.SimpleClimbPerformanceModel;
import agi.foundation.aircraftpropagation.SimpleCruisePerformanceModel;
import agi.foundation.aircraftpropagation.SimpleDescentPerformanceModel;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.coordinates.AzimuthHorizontalVertical;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.ScalarFixed;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.propagators.advanced.PropagationPointElement;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Does the host's part for the aircraft propagation library: integrates the element that
 * {@link AircraftMotionElement#applyManeuver} returns, as a numerical propagator would, and
 * prints one scenario.
 */
public final class AircraftPropagationExample {
    private AircraftPropagationExample() {
    }

    /**
     * Propagates an element with classical fourth-order Runge-Kutta at a fixed step.
     * <p>
     * The state is [longitude, latitude, altitude] and its rates, the element's slots; the output
     * state adds their second derivatives, at the indices given to the converter. After each step
     * the element's state parameter holds that sample's state and derivatives, and
     * {@code atEachSample} is called: evaluators made there in {@code group} (the group in which the
     * element configured its integration point) see the sample.
     *
     * @param element The element to propagate.
     * @param group The group in which the element's evaluators, and the caller's, are made.
     * @param start The time of the element's initial state.
     * @param duration The time to propagate, in seconds.
     * @param step The fixed step, in seconds.
     * @param atEachSample Called at each sample, the first included; may be null.
     * @return The samples, from the start to the end, one per step.
     */
    public static List<Sample> propagate(PropagationPointElement element, EvaluatorGroup group, JulianDate start,
            double duration, double step, Consumer<Sample> atEachSample) {
        PropagationStateParameter parameter = new PropagationStateParameter();
        element.setStateParameter(parameter);
        PropagationStateElementConverter converter = element.getConverter(group,
                new Motion1<int[]>(new int[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 } }));
        PropagationStateElementEvaluator derivatives = element.getDerivatives(group);
        Ellipsoid shape = CentralBodiesFacet.getFromContext().getEarth().getShape();

        Motion1<double[]> initial = converter.getInitialElement();
        double[] state = new double[6];
        System.arraycopy(initial.getValue(), 0, state, 0, 3);
        System.arraycopy(initial.getFirstDerivative(), 0, state, 3, 3);

        List<Sample> samples = new ArrayList<Sample>();
        int steps = (int) Math.round(duration / step);
        for (int i = 0;; i++) {
            JulianDate time = start.addSeconds(i * step);
            double[] rates = derivatives(parameter, derivatives, time, state);
            double[] output = new double[9];
            System.arraycopy(state, 0, output, 0, 6);
            System.arraycopy(rates, 3, output, 6, 3);
            @SuppressWarnings("unchecked")
            Motion1<Cartesian> motion = (Motion1<Cartesian>) converter.convertState(output);
            Sample sample = new Sample(time, motion, shape.cartesianToCartographic(motion.getValue()));
            samples.add(sample);
            if (atEachSample != null) {
                atEachSample.accept(sample);
            }
            if (i == steps) {
                return samples;
            }
            double[] k1 = rates;
            double[] k2 = derivatives(parameter, derivatives, time.addSeconds(step / 2.0), add(state, step / 2.0, k1));
            double[] k3 = derivatives(parameter, derivatives, time.addSeconds(step / 2.0), add(state, step / 2.0, k2));
            double[] k4 = derivatives(parameter, derivatives, time.addSeconds(step), add(state, step, k3));
            for (int j = 0; j < state.length; j++) {
                state[j] += step / 6.0 * (k1[j] + 2.0 * k2[j] + 2.0 * k3[j] + k4[j]);
            }
        }
    }

    /**
     * Sets the parameter to the state and asks the element for the second derivatives, which it
     * adds into a zeroed array; the rates are the state's own.
     */
    private static double[] derivatives(PropagationStateParameter parameter, PropagationStateElementEvaluator evaluator,
            JulianDate time, double[] state) {
        double[] rates = new double[6];
        System.arraycopy(state, 3, rates, 0, 3);
        parameter.setInformation(new PropagationEvaluationInformation(state.clone(), rates));
        evaluator.addDerivatives(time, DerivativeMode.FULL_EVALUATION, new PropagationStateArray(rates, 3));
        return rates;
    }

    private static double[] add(double[] state, double factor, double[] rates) {
        double[] result = new double[state.length];
        for (int j = 0; j < state.length; j++) {
            result[j] = state[j] + factor * rates[j];
        }
        return result;
    }

    /**
     * The propagated motion at one time: position, velocity and acceleration in the central body's
     * fixed frame, and the geodetic longitude, latitude (radians) and altitude (metres).
     */
    public static final class Sample {
        private final JulianDate m_time;
        private final Motion1<Cartesian> m_motion;
        private final Cartographic m_cartographic;

        Sample(JulianDate time, Motion1<Cartesian> motion, Cartographic cartographic) {
            m_time = time;
            m_motion = motion;
            m_cartographic = cartographic;
        }

        public final JulianDate getTime() {
            return m_time;
        }

        public final Cartesian getPosition() {
            return m_motion.getValue();
        }

        public final Cartesian getVelocity() {
            return m_motion.getFirstDerivative();
        }

        public final Cartesian getAcceleration() {
            return m_motion.getSecondDerivative();
        }

        public final double getLongitude() {
            return m_cartographic.getLongitude();
        }

        public final double getLatitude() {
            return m_cartographic.getLatitude();
        }

        public final double getAltitude() {
            return m_cartographic.getHeight();
        }
    }

    /**
     * Flies an aircraft from 40 N, 75 W at 3000 m and 150 m/s, heading east, holding its course
     * and climbing to cruise at 4000 m, for 600 s, and prints every 30 s.
     */
    public static void main(String[] args) {
        JulianDate start = new JulianDate();
        AircraftReferenceState initialState = new AircraftReferenceState(start);
        initialState.setPosition(new Cartographic(Math.toRadians(-75.0), Math.toRadians(40.0), 3000.0));
        initialState.setVelocity(new AzimuthHorizontalVertical(Math.toRadians(90.0), 150.0, 0.0));

        AircraftMotionElement aircraft = new AircraftMotionElement("Aircraft", initialState, new ConstantWindModel());
        aircraft.setMass(new ScalarFixed(20000.0));

        PerformanceModels performanceModels = new PerformanceModels();
        performanceModels.setClimb(new SimpleClimbPerformanceModel(140.0, 10.0, 1.2));
        performanceModels.setCruise(new SimpleCruisePerformanceModel(150.0, 0.8));
        performanceModels.setDescent(new SimpleDescentPerformanceModel(160.0, -8.0, 0.5));
        performanceModels.setAcceleration(new SimpleAccelerationPerformanceModel());

        CruiseBehavior cruise = new CruiseBehavior();
        cruise.setAltitude(ValueDefinition.toValueDefinition(4000.0));
        cruise.setLevelOffAltitudeBandAboveCruise(ValueDefinition.toValueDefinition(100.0));
        cruise.setLevelOffAltitudeBandBelowCruise(ValueDefinition.toValueDefinition(100.0));

        CompositeManeuver maneuver = new CompositeManeuver();
        maneuver.setHorizontalBehavior(new MaintainCourseOrHeadingBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE));
        maneuver.setVerticalBehavior(cruise);
        maneuver.setPerformanceModels(performanceModels);

        final Ellipsoid shape = CentralBodiesFacet.getFromContext().getEarth().getShape();
        System.out.println("    time   latitude  longitude  altitude  ground speed");
        propagate(aircraft.applyManeuver(maneuver), new EvaluatorGroup(), start, 600.0, 1.0, sample -> {
            double seconds = sample.getTime().secondsDifference(start);
            if (seconds % 30.0 == 0.0) {
                Cartesian velocity = sample.getVelocity().rotate(
                        AxesEastNorthUp.computeFixedToEastNorthUpRotation(shape, sample.getPosition()));
                System.out.printf("%6.0f s %9.5f° %9.5f° %7.1f m %9.2f m/s%n", seconds, Math.toDegrees(sample.getLatitude()),
                        Math.toDegrees(sample.getLongitude()), sample.getAltitude(),
                        Math.hypot(velocity.getX(), velocity.getY()));
            }
        });
    }
}
