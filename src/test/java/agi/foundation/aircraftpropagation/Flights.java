/*
 * Holds the shared setup that the tests fly: state places a reference state at Start from degrees,
 * aircraft wraps it with a wind model and a mass, and maneuver joins a horizontal and a vertical
 * behavior with fixed performance models and a wind. fly propagates the maneuvered aircraft from
 * Start at 1 s steps and returns the samples. inEastNorthUp, course and groundSpeed read those
 * samples in local axes; cruise builds a cruise behavior with a 100 m level-off band, and surface
 * builds a height reference surface at a fixed height.
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample;
import agi.foundation.aircraftpropagation.example.AircraftPropagationExample.Sample;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.WindModel;
import agi.foundation.coordinates.AzimuthHorizontalVertical;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.ScalarFixed;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.terrain.TerrainProvider;
import agi.foundation.time.JulianDate;

import java.util.List;

/**
 * Builds the aircraft, models and maneuvers the tests fly, and reads samples in east-north-up axes.
 */
final class Flights {
    /**
     * Every state and every propagation use this one epoch, so the index of a sample equals the
     * seconds elapsed since the state.
     */
    static final JulianDate Start = new JulianDate();

    private Flights() {
    }

    static AircraftReferenceState state(double latitudeDegrees, double longitudeDegrees, double altitude,
            double azimuthDegrees, double horizontal, double vertical) {
        AircraftReferenceState state = new AircraftReferenceState(Start);
        // Cartographic takes longitude before latitude, both in radians, although this method
        // takes latitude first.
        state.setPosition(new Cartographic(Math.toRadians(longitudeDegrees), Math.toRadians(latitudeDegrees), altitude));
        // Takes the azimuth in radians clockwise from north plus horizontal and vertical speeds;
        // an azimuth of 90 degrees points east.
        state.setVelocity(new AzimuthHorizontalVertical(Math.toRadians(azimuthDegrees), horizontal, vertical));
        return state;
    }

    static AircraftMotionElement aircraft(AircraftReferenceState state, WindModel wind) {
        AircraftMotionElement aircraft = new AircraftMotionElement("Aircraft", state, wind);
        aircraft.setMass(new ScalarFixed(20000.0));
        return aircraft;
    }

    /**
     * Climb at 10 m/s and 140 m/s, cruise at 150 m/s, descent at -8 m/s and 160 m/s, and the default
     * acceleration limits.
     */
    static PerformanceModels performanceModels() {
        PerformanceModels models = new PerformanceModels();
        models.setClimb(new SimpleClimbPerformanceModel(140.0, 10.0, 1.2));
        models.setCruise(new SimpleCruisePerformanceModel(150.0, 0.8));
        models.setDescent(new SimpleDescentPerformanceModel(160.0, -8.0, 0.5));
        models.setAcceleration(new SimpleAccelerationPerformanceModel());
        return models;
    }

    /**
     * A height reference surface lying the given height above the Earth's ellipsoid everywhere.
     */
    static TerrainProvider surface(final double height) {
        // Reads Earth's shape and fixed frame from the current CentralBodiesFacet context; the
        // returned height ignores longitude and latitude.
        return new TerrainProvider(CentralBodiesFacet.getFromContext().getEarth().getShape(),
                CentralBodiesFacet.getFromContext().getEarth().getFixedFrame()) {
            @Override
            public double getHeightRelativeToShape(double longitude, double latitude) {
                return height;
            }

            @Override
            public Object clone(CopyContext context) {
                // Returns the same instance, and identity decides sameness, so two surfaces of
                // equal height count as different definitions.
                return this;
            }

            @Override
            protected boolean checkForSameDefinition(DefinitionalObject other) {
                return other == this;
            }
        };
    }

    static CruiseBehavior cruise(double altitude) {
        CruiseBehavior cruise = new CruiseBehavior();
        cruise.setAltitude(ValueDefinition.toValueDefinition(altitude));
        // Sets level-off bands of 100 m above and 100 m below the cruise altitude.
        cruise.setLevelOffAltitudeBandAboveCruise(ValueDefinition.toValueDefinition(100.0));
        cruise.setLevelOffAltitudeBandBelowCruise(ValueDefinition.toValueDefinition(100.0));
        return cruise;
    }

    static CompositeManeuver maneuver(HorizontalBehavior horizontal, VerticalBehavior vertical, WindModel wind) {
        CompositeManeuver maneuver = new CompositeManeuver();
        maneuver.setHorizontalBehavior(horizontal);
        maneuver.setVerticalBehavior(vertical);
        // Each maneuver gets its own new PerformanceModels instance from performanceModels().
        maneuver.setPerformanceModels(performanceModels());
        maneuver.setWindModel(wind);
        return maneuver;
    }

    static List<Sample> fly(AircraftMotionElement aircraft, Maneuver maneuver, double seconds) {
        // Steps at 1.0 s from Start for the given number of seconds, with a new EvaluatorGroup for
        // each flight and null as the last argument.
        return AircraftPropagationExample.propagate(aircraft.applyManeuver(maneuver), new EvaluatorGroup(), Start,
                seconds, 1.0, null);
    }

    /**
     * Gets a fixed-frame vector at a sample's position in east-north-up axes.
     */
    static Cartesian inEastNorthUp(Sample sample, Cartesian vector) {
        // Rotates the vector's components only and does not translate it; the axes depend on where
        // the sample lies on Earth's shape.
        return vector.rotate(AxesEastNorthUp.computeFixedToEastNorthUpRotation(
                CentralBodiesFacet.getFromContext().getEarth().getShape(), sample.getPosition()));
    }

    /**
     * Gets the course (ground track azimuth, radians clockwise from north) at a sample.
     */
    static double course(Sample sample) {
        Cartesian velocity = inEastNorthUp(sample, sample.getVelocity());
        // atan2(east, north) measures clockwise from north within [-pi, pi]; a purely eastward
        // velocity gives pi/2.
        return Math.atan2(velocity.getX(), velocity.getY());
    }

    static double groundSpeed(Sample sample) {
        Cartesian velocity = inEastNorthUp(sample, sample.getVelocity());
        // Uses the east and north components only, so a climb or descent does not change the
        // ground speed.
        return Math.hypot(velocity.getX(), velocity.getY());
    }
}
