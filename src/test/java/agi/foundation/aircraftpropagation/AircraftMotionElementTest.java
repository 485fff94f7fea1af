/*
 * Checks that an aircraft holding its course due east and cruising at its starting altitude
 * without wind keeps to its parallel at constant speed, and that applyManeuver rejects a null
 * maneuver, an empty identification and a missing mass.
 */
package agi.foundation.aircraftpropagation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.PropertyInvalidException;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.shapes.Ellipsoid;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(BehindLicenceCheck.class)
class AircraftMotionElementTest {
    @Test
    void straightAndLevelFlightKeepsAltitudeSpeedLatitudeAndCourse() {
        ConstantWindModel noWind = new ConstantWindModel();
        // The state is 40 N, 75 W, 3000 m, azimuth 90 (due east), 150 m/s and no vertical rate;
        // cruising at the same 3000 m leaves the vertical behavior nothing to climb or descend.
        AircraftMotionElement aircraft = Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), noWind);
        List<Sample> samples = Flights.fly(aircraft, Flights.maneuver(
                new MaintainCourseOrHeadingBehavior(ManeuverReferenceAxes.STATIC_ATMOSPHERE), Flights.cruise(3000.0), noWind), 600.0);

        // A constant course of 90 degrees is a parallel, so latitude, course, altitude and speed
        // must hold at every sample from the first to the last.
        for (Sample sample : samples) {
            assertEquals(3000.0, sample.getAltitude(), 0.01);
            assertEquals(150.0, sample.getVelocity().getMagnitude(), 1e-6);
            assertEquals(Math.toRadians(40.0), sample.getLatitude(), 1e-10);
            assertEquals(Math.PI / 2.0, Flights.course(sample), 1e-9);
        }
        // Along the parallel at the flight altitude: (N + h) cos(latitude) times the longitude change.
        Ellipsoid shape = CentralBodiesFacet.getFromContext().getEarth().getShape();
        Sample last = samples.get(samples.size() - 1);
        double radius = shape.cartographicToCartesian(new Cartographic(0.0, last.getLatitude(), 3000.0)).getX();
        // At a constant 150 m/s for 600 s the arc along the parallel is 90000 m, matched here to 1
        // cm.
        assertEquals(150.0 * 600.0, radius * (last.getLongitude() - samples.get(0).getLongitude()), 0.01);
    }

    @Test
    void applyManeuverRejectsMissingManeuverIdentificationAndMass() {
        ConstantWindModel noWind = new ConstantWindModel();
        AircraftMotionElement aircraft = Flights.aircraft(Flights.state(40.0, -75.0, 3000.0, 90.0, 150.0, 0.0), noWind);
        CompositeManeuver maneuver = Flights.maneuver(new MaintainCourseOrHeadingBehavior(), Flights.cruise(3000.0), noWind);

        assertThrows(ArgumentNullException.class, () -> aircraft.applyManeuver(null));
        aircraft.setIdentification("");
        assertThrows(PropertyInvalidException.class, () -> aircraft.applyManeuver(maneuver));
        // The identification is restored before the mass is cleared, so the last throw can come
        // from the mass alone, as its message confirms.
        aircraft.setIdentification("Aircraft");
        aircraft.setMass(null);
        PropertyInvalidException missingMass = assertThrows(PropertyInvalidException.class, () -> aircraft.applyManeuver(maneuver));
        assertTrue(missingMass.getMessage().contains("Mass"));
    }
}
