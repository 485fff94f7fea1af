/*
 * Tests the converter that an aircraft element gives a propagator, which reads and writes the
 * element's [longitude, latitude, altitude] values, rates and second derivatives in a state array
 * at caller-given indices, and turns them into Cartesian motion in the fixed frame. It checks the
 * round trip from the initial element, including at both poles, flight off a pole, reading and
 * writing slots under a permuted layout, and the rejection of a motion that is not Cartesian.
 */
package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(BehindLicenceCheck.class)
class AircraftStateElementConverterTest {
    @Test
    void initialElementConvertsBackToTheInitialMotionAwayFromAndAtThePoles() {
        // The equatorial radius a is the X semiaxis and the polar radius b is the Z semiaxis.
        Cartesian radii = CentralBodiesFacet.getFromContext().getEarth().getShape().getSemiaxisLengths();
        double a = radii.getX();
        double b = radii.getZ();
        // Both poles are tried besides 40 degrees, because at a pole the position alone fixes
        // neither longitude nor a horizontal direction.
        for (double latitude : new double[] { 40.0, 90.0, -90.0 }) {
            AircraftMotionElement aircraft = Flights.aircraft(Flights.state(latitude, 30.0, 3000.0, 60.0, 150.0, 5.0),
                    new ConstantWindModel());
            AircraftStateElementConverter converter = converter(aircraft, new int[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 } });
            Motion1<double[]> element = converter.getInitialElement();
            // The second-derivative slots stay zero; only position and velocity are compared.
            double[] state = new double[9];
            System.arraycopy(element.getValue(), 0, state, 0, 3);
            System.arraycopy(element.getFirstDerivative(), 0, state, 3, 3);

            Motion1<Cartesian> motion = converter.convertState(state);
            assertEquals(0.0, Cartesian.subtract(motion.getValue(), aircraft.getInitialPosition()).getMagnitude(), 1e-6);
            assertEquals(0.0, Cartesian.subtract(motion.getFirstDerivative(), aircraft.getInitialVelocity()).getMagnitude(), 1e-9);
            // Altitude and its rate pass through unchanged: 3000 m and 5 m/s.
            assertEquals(3000.0, element.getValue()[2], 1e-6);
            assertEquals(5.0, element.getFirstDerivative()[2], 1e-9);
            if (Math.abs(latitude) < 90.0) {
                // The element's latitude is the parametric one: tan(beta) = (b / a) tan(geodetic).
                assertEquals(Math.toRadians(30.0), element.getValue()[0], 1e-12);
                // With b / a about 0.99665, a geodetic latitude of 40 degrees becomes a parametric
                // one of about 39.905 degrees.
                assertEquals(Math.atan(b / a * Math.tan(Math.toRadians(latitude))), element.getValue()[1], 1e-12);
            } else {
                // At a pole the longitude points along the horizontal velocity and the horizontal rate is a
                // latitude rate leading off the pole: the surface point (a cos(lat) cos(lon), ...) moves at
                // a |lat'|, and the aircraft h above it at a |lat'| (1 + h b / a^2).
                assertEquals(Math.toRadians(latitude), element.getValue()[1], 0.0);
                assertEquals(0.0, element.getFirstDerivative()[0], 0.0);
                // The denominator is 6378137 + 3000 x 0.99665, about 6381127 m, so the rate is
                // about 2.35e-5 rad/s, negative at the north pole and positive at the south; only
                // the 150 m/s horizontal speed enters it.
                assertEquals(-Math.signum(latitude) * 150.0 / (a + 3000.0 * b / a), element.getFirstDerivative()[1], 1e-15);
            }
        }
    }

    @Test
    void anAircraftStartingOverAPoleFliesOffItAlongItsVelocity() {
        ConstantWindModel noWind = new ConstantWindModel();
        for (double latitude : new double[] { 90.0, -90.0 }) {
            // The flight is level, without wind and 10 s long, so the aircraft should travel 1500
            // m horizontally along its initial velocity.
            AircraftMotionElement aircraft = Flights.aircraft(Flights.state(latitude, 30.0, 3000.0, 60.0, 150.0, 0.0), noWind);
            List<Sample> samples = Flights.fly(aircraft, Flights.maneuver(
                    new MaintainCourseOrHeadingBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE), Flights.cruise(3000.0), noWind), 10.0);

            Sample last = samples.get(samples.size() - 1);
            Cartesian moved = Cartesian.subtract(last.getPosition(), samples.get(0).getPosition());
            // At a pole the local horizontal is parallel to the fixed frame's X-Y plane, so
            // dropping Z leaves the horizontal displacement.
            Cartesian horizontal = new Cartesian(moved.getX(), moved.getY(), 0.0);
            Cartesian velocity = aircraft.getInitialVelocity();
            assertEquals(150.0 * 10.0, horizontal.getMagnitude(), 1e-3);
            // A cosine of 1 between the displacement and the initial velocity means the aircraft
            // flew straight off along that velocity.
            assertEquals(1.0, horizontal.dot(velocity) / (horizontal.getMagnitude() * velocity.getMagnitude()), 1e-12);
            assertEquals(3000.0, last.getAltitude(), 1e-6);
        }
    }

    @Test
    void elementIsReadFromItsSlots() {
        AircraftStateElementConverter converter = converter(
                Flights.aircraft(Flights.state(40.0, 30.0, 3000.0, 60.0, 150.0, 5.0), new ConstantWindModel()),
                new int[][] { { 6, 7, 8 }, { 0, 1, 2 }, { 3, 4, 5 } });

        // Under this layout the values sit in slots 6-8, the rates in 0-2 and the second
        // derivatives in 3-5, so reading must give {0, 1, 2}, {10, 11, 12} and {20, 21, 22}.
        Motion1<double[]> element = converter.getElementFromState(new double[] { 10, 11, 12, 20, 21, 22, 0, 1, 2 });
        assertEquals(2, element.getOrder());
        assertArrayEquals(new double[] { 0, 1, 2 }, element.getValue());
        assertArrayEquals(new double[] { 10, 11, 12 }, element.getFirstDerivative());
        assertArrayEquals(new double[] { 20, 21, 22 }, element.getSecondDerivative());
    }

    @Test
    void adjustingWritesACartesianMotionOrAnElementIntoTheSlots() {
        AircraftMotionElement aircraft = Flights.aircraft(Flights.state(40.0, 30.0, 3000.0, 60.0, 150.0, 5.0),
                new ConstantWindModel());
        AircraftStateElementConverter converter = converter(aircraft, new int[][] { { 6, 7, 8 }, { 0, 1, 2 }, { 3, 4, 5 } });
        Motion1<double[]> initial = converter.getInitialElement();
        Cartesian position = aircraft.getInitialPosition();

        // A full motion is written as its element; a position alone as standing still there. The
        // acceleration slots are left alone.
        Motion1<?>[] motions = { new Motion1<Cartesian>(position, aircraft.getInitialVelocity(), new Cartesian(1, 2, 3)),
                new Motion1<Cartesian>(position) };
        // The expected rates are the initial element's for the full motion, and zeros for the
        // position alone.
        double[][] rates = { initial.getFirstDerivative(), new double[3] };
        for (int i = 0; i < motions.length; i++) {
            double[] state = new double[9];
            // Filling the array with 7 makes any slot the converter leaves untouched show up.
            Arrays.fill(state, 7.0);
            assertTrue(converter.adjustStateWithType(state, motions[i]));
            assertArrayEquals(initial.getValue(), Arrays.copyOfRange(state, 6, 9), 1e-9);
            assertArrayEquals(rates[i], Arrays.copyOfRange(state, 0, 3), 1e-12);
            // The first motion's acceleration (1, 2, 3) is not written: the second-derivative
            // slots keep their 7s.
            assertArrayEquals(new double[] { 7, 7, 7 }, Arrays.copyOfRange(state, 3, 6));
        }

        // An element without rates fills the value slots only and says it was not complete.
        double[] state = new double[9];
        assertFalse(converter.adjustStateFromElement(state, new Motion1<double[]>(new double[][] { { 1, 2, 3 } })));
        assertArrayEquals(new double[] { 0, 0, 0, 0, 0, 0, 1, 2, 3 }, state);

        // A Cartographic motion is a type the converter does not accept, so it throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> converter.adjustStateWithType(new double[9], new Motion1<Cartographic>(new Cartographic())));
    }

    /**
     * Gets the converter that the element of a maneuvering aircraft gives a propagator for the indices.
     */
    private static AircraftStateElementConverter converter(AircraftMotionElement aircraft, int[][] indices) {
        ConstantWindModel noWind = new ConstantWindModel();
        // The cast shows that getConverter returns an AircraftStateElementConverter for this
        // element; the maneuver keeps the default course and cruises at 3000 m.
        return (AircraftStateElementConverter) aircraft.applyManeuver(
                Flights.maneuver(new MaintainCourseOrHeadingBehavior(), Flights.cruise(3000.0), noWind))
                .getConverter(new EvaluatorGroup(), new Motion1<int[]>(indices));
    }
}
