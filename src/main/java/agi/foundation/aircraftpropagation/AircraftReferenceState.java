package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.celestial.WindModel;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AzimuthHorizontalVertical;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.terrain.TerrainProvider;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * The initial state of an aircraft.
 * <P>
 * The reference state consists of an initial position, velocity, time, and reference surface.
 * See {@link #getVelocityReferenceAxes} for the axes in which the velocity is specified.
 * </P>
 */
public class AircraftReferenceState
{
    /**
    * Initializes a new reference state at the specified epoch.
    *
    * @param epoch aircraft reference epoch
    */
    public AircraftReferenceState(@Nonnull JulianDate epoch)
    {
        ComponentLibrary.getAircraftPropagation().validateLicense();
        this.m_epoch = epoch;
        // The surface defaults to the Earth's mean sea level from the context current at
        // construction.
        this.m_heightReferenceSurface = CentralBodiesFacet.getFromContext().getEarth().getMeanSeaLevel();
        // This overrides the field's getDefault() initializer, so new states start in
        // STATIC_ATMOSPHERE.
        this.m_velocityReferenceAxes = ManeuverReferenceAxes.STATIC_ATMOSPHERE;
    }

    /**
    * Gets the time at which the initial reference state exists.
    */
    @Nonnull
    public final JulianDate getEpoch()
    {
        return this.m_epoch;
    }

    /**
    * Sets the time at which the initial reference state exists.
    */
    public final void setEpoch(@Nonnull JulianDate value)
    {
        this.m_epoch = value;
    }

    /**
    * Gets the height reference surface used during aircraft propagation.
    * <P>By default, the height reference surface is the mean sea level of the Earth.</P>
    */
    public final TerrainProvider getHeightReferenceSurface()
    {
        return this.m_heightReferenceSurface;
    }

    /**
    * Sets the height reference surface used during aircraft propagation.
    */
    public final void setHeightReferenceSurface(TerrainProvider value)
    {
        this.m_heightReferenceSurface = value;
    }

    /**
    * Gets the initial position of the aircraft.
    * <P>The position is given as a cartographic coordinate. The height element of the cartographic coordinate
    * is relative to the height reference surface.</P>
    */
    @Nonnull
    public final Cartographic getPosition()
    {
        return this.m_position;
    }

    /**
    * Sets the initial position of the aircraft.
    */
    public final void setPosition(@Nonnull Cartographic value)
    {
        this.m_position = value;
    }

    /**
    * Gets the reference axes used to define velocity.
    */
    @Nonnull
    public final ManeuverReferenceAxes getVelocityReferenceAxes()
    {
        return this.m_velocityReferenceAxes;
    }

    /**
    * Sets the reference axes used to define velocity.
    */
    public final void setVelocityReferenceAxes(@Nonnull ManeuverReferenceAxes value)
    {
        this.m_velocityReferenceAxes = value;
    }

    /**
    * Gets the initial velocity of the aircraft.
    */
    @Nonnull
    public final AzimuthHorizontalVertical getVelocity()
    {
        return this.m_velocity;
    }

    /**
    * Sets the initial velocity of the aircraft.
    */
    public final void setVelocity(@Nonnull AzimuthHorizontalVertical value)
    {
        this.m_velocity = value;
    }

    /**
     * Converts this reference state to a {@link Motion1} (position and velocity) in the fixed frame of the {@link #getHeightReferenceSurface() height reference surface}.
     * @param winds Wind model
     * @return motion in fixed frame.
     */
    @Nonnull
    public final Motion1<Cartesian> toMotionInFixedFrame(WindModel winds)
    {
        if (winds == null)
        {
            throw new ArgumentNullException("winds");
        }
        
        // winds is checked first, so a null argument is reported before a null surface.
        if (this.getHeightReferenceSurface() == null)
        {
            throw new PropertyInvalidException("HeightReferenceSurface", PropertyInvalidException.PropertyCannotBeNull);
        }

        Ellipsoid shape = this.m_heightReferenceSurface.getShape();

        // Compute geodetic position from input cartographic and terrain provider.
        double longitude = this.m_position.getLongitude();
        double latitude = this.m_position.getLatitude();
        // The height is taken relative to the surface and made relative to the ellipsoid. For
        // example, 100 m above a surface lying 30 m above the ellipsoid gives 130 m.
        double height = this.m_position.getHeight() + this.m_heightReferenceSurface.getHeightRelativeToShape(longitude, latitude);

        // Convert to position in propagation fixed frame
        Cartesian cartesianPosition = shape.cartographicToCartesian(new Cartographic(longitude, latitude, height));

        // East, north and up components of the velocity.
        double cartesianVelocityX = this.m_velocity.getHorizontal() * Math.sin(this.m_velocity.getAzimuth());

        double cartesianVelocityY = this.m_velocity.getHorizontal() * Math.cos(this.m_velocity.getAzimuth());

        double cartesianVelocityZ = this.m_velocity.getVertical();

        CentralBody centralBody = winds.getCentralBody();

        // Create a point at the input cartographic.
        PointCartographic point = new PointCartographic(centralBody, this.m_position);
        
        // Get the AxesEastNorthUp frame at the propagation fixed frame point.
        AxesEastNorthUp eastNorthUpAxes = new AxesEastNorthUp(centralBody, point);
        
        // Create (and convert to Cartesian) vector of winds along the AxesEastNorthUp axes.
        // Convert vector to cartesian to make it easier to use it to compute the fixed frame vector.
        Cartesian windsVector = GeometryTransformer.observeVector(winds.getWindVector().applyServiceProvider(point), eastNorthUpAxes).evaluate(this.m_epoch);
        
        // In the new reference axes, depending on the specified ManeuverReferenceAxes, we add the (possibly zero) winds vector to the input velocity vector.
        Cartesian velocityReference = new Cartesian();

        switch (this.m_velocityReferenceAxes)
        {
        case STATIC_ATMOSPHERE:
            velocityReference = new Cartesian(cartesianVelocityX, cartesianVelocityY, cartesianVelocityZ);
            break;
        case MOVING_ATMOSPHERE:
            // In MOVING_ATMOSPHERE the given velocity is relative to the air, so adding wind
            // yields velocity relative to the ground. For example, 50 m/s east plus a 10 m/s east
            // wind gives 60 m/s east.
            velocityReference = Cartesian.add(new Cartesian(cartesianVelocityX, cartesianVelocityY, cartesianVelocityZ), windsVector);
            break;
        default:
            // Any ManeuverReferenceAxes value not handled above is rejected rather than treated as
            // static.
            throw new UnsupportedCaseException();
        }

        // Compute the transformation from the fixed frame to the east-north-up frame from the (absolute) position in the propagation fixed frame,
        // and use its inverse to compute the velocity vector in the propagation fixed frame.
        Cartesian cartesianVelocity = velocityReference.rotate(AxesEastNorthUp.computeFixedToEastNorthUpRotation(shape, cartesianPosition).conjugate());

        // The result has order 1, holding position then velocity.
        return new Motion1<Cartesian>(new Cartesian[] { cartesianPosition, cartesianVelocity });
    }

    @Nonnull
    private JulianDate m_epoch = new JulianDate();

    private TerrainProvider m_heightReferenceSurface;
    
    @Nonnull
    private Cartographic m_position = new Cartographic();
    
    @Nonnull
    private ManeuverReferenceAxes m_velocityReferenceAxes = ManeuverReferenceAxes.getDefault();
    
    @Nonnull
    private AzimuthHorizontalVertical m_velocity = new AzimuthHorizontalVertical();
}
