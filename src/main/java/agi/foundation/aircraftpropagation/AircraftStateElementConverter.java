/*
 * Converts a vehicle's motion between Cartesian vectors and longitude, latitude and altitude
 * elements measured against a central-body ellipsoid, with those elements stored in a flat state
 * array. The constructors turn an initial Cartesian position and velocity into elements through
 * convertFromCartesian and hand them to the base class. convertState goes the other way: it reads
 * the elements and their rates from the state through the per-order index sets and rebuilds
 * Cartesian motion with convertToCartesian and composeMotion. adjustStateWithType converts
 * Cartesian input back into elements, and adjustStateFromElement writes them into the state. Every
 * instance method reads the stored ellipsoid and the base class's state indices.
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Rectangular;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Tracks the state of a vehicle in terms of longitude, latitude, and altitude above the central 
 * body ellipsoid. */
public class AircraftStateElementConverter extends PropagationStateElementConverter
{
	public AircraftStateElementConverter(String identification, @Nonnull Motion1<int[]> stateIndices,
			@Nonnull Cartesian position, @Nonnull Cartesian velocity,
			Ellipsoid centralBodyEllipsoid) {
        // The static converter gets the ellipsoid parameter directly because the field is only
        // assigned after the super call returns.
        super(identification, stateIndices, AircraftStateElementConverter
                .convertFromCartesian(centralBodyEllipsoid, position, velocity));

        ComponentLibrary.getAircraftPropagation().validateLicense();

        // The field must be set here for convertState and adjustStateWithType, which read the
        // ellipsoid through getEllipsoid.
        setEllipsoid(centralBodyEllipsoid);
    }

    public AircraftStateElementConverter(String identification, @Nonnull Motion1<int[]> stateIndices,
            @Nonnull Cartesian position, @Nonnull Cartesian velocity,
            Ellipsoid centralBodyEllipsoid,
            @Nonnull Motion1<double[]> originalElement) {
        super(identification, stateIndices, AircraftStateElementConverter
                .convertFromCartesian(centralBodyEllipsoid, position, velocity), originalElement);

        ComponentLibrary.getAircraftPropagation().validateLicense();

        setEllipsoid(centralBodyEllipsoid);
    }

    /**
     * Copy constructor
     * @param copyFrom The converter to copy.
     * @param cloneContext The context to use when copying.
     */
    protected AircraftStateElementConverter(@Nonnull AircraftStateElementConverter copyFrom,
            @Nonnull CopyContext cloneContext) {
        super(copyFrom, cloneContext);
        // The copy shares the same Ellipsoid object as the source; it is not passed through
        // cloneContext.
        setEllipsoid(copyFrom.getEllipsoid());
    }

    public Object clone(CopyContext cloneContext) {
        return new AircraftStateElementConverter(this, cloneContext);
    }

    /**
     * Cartesian is the only element type that convertState produces and adjustStateWithType
     * accepts.
     */
    public Class<?> getTypeOfOutput() {
        return Cartesian.class;
    }

    /**
     * Three matches the longitude, latitude and altitude entries of each row.
     */
    public int getDimension() {
        return 3;
    }

    // Properties

	private Ellipsoid ellipsoid;
	public final Ellipsoid getEllipsoid() { return ellipsoid; }
	private void setEllipsoid(Ellipsoid value) { ellipsoid = value; }

	// Methods

    @Nonnull
    public final Motion1<Cartesian> convertState(double[] state) {
        // Order 0 yields position only, order 1 adds velocity, and any order above 1 is capped at
        // acceleration. The same flat state array is passed for the value and derivative arrays
        // because only the index sets tell the orders apart.
        int order = this.getStateIndices().getOrder();

        if (order > 1) {
            return this.convertToCartesian(this.getEllipsoid(), state,
                    this.getStateIndices().getValue(), state,
                    this.getStateIndices().getFirstDerivative(), state,
                    this.getStateIndices().getSecondDerivative(), 2);

        } else if (order > 0) {
            return this.convertToCartesian(this.getEllipsoid(), state,
                    this.getStateIndices().getValue(), state,
                    this.getStateIndices().getFirstDerivative(), null, null, 1);
        } else {
            return this.convertToCartesian(this.getEllipsoid(), state,
                    this.getStateIndices().getValue(), null, null, null, null, 0);
        }
    }

    @Nonnull
    public Motion1<double[]> getElementFromState(double[] state) {
        // There is one row per order from 0 through the index order, each holding longitude,
        // latitude and altitude. For example, value indices {0,1,2} and first-derivative indices
        // {3,4,5} give rows state[0..2] and state[3..5].
        double[][] elements = new double[this.getStateIndices().getOrder() + 1][];

        for (int order = 0; order <= this.getStateIndices().getOrder(); ++order) {
            elements[order] = new double[3];
            elements[order][LongitudeIndex] = state[this.getStateIndices().get(order)[LongitudeIndex]]; // longitude
            elements[order][LatitudeIndex] = state[this.getStateIndices().get(order)[LatitudeIndex]]; // latitude
            elements[order][AltitudeIndex] = state[this.getStateIndices().get(order)[AltitudeIndex]]; // altitude
        }

        return new Motion1<double[]>(elements);
    }

    public <T> boolean adjustStateWithType(double[] state, @Nonnull Motion1<T> toApply)
    {
        // Each slot starts as a zero Cartesian, so any order that toApply lacks converts as zero;
        // a position-only toApply is converted with zero velocity.
        Cartesian[] elements = new Cartesian[this.getOrder()];

        for (int i = 0; i < this.getOrder(); ++i)
        {
            elements[i] = new Cartesian();
        }

        for (int order = 0; order < this.getOrder() && order <= toApply.getOrder(); ++order)
        {
            T element = toApply.get(order);
            // Any order whose entry is not a Cartesian throws IllegalStateException naming this
            // converter.
            if (!(element instanceof Cartesian))
            {
                throw new IllegalStateException(Localization
                    .stateOutputIncorrectType(this.getIdentification(), Cartesian.class));
            }

            elements[order] = (Cartesian)element;
        }

        // Only orders 0 and 1 are converted, and convertFromCartesian always returns two rows, so
        // the motion passed on has order 1.
        Motion1<double[]> toApplyAsDeltaElement = AircraftStateElementConverter
        	.convertFromCartesian(this.getEllipsoid(), elements[0], elements[1]);
        return adjustStateFromElement(state, toApplyAsDeltaElement);
    }

    public boolean adjustStateFromElement(double[] state, @Nonnull Motion1<double[]> toApply)
    {
        // Each order's three values go to that order's state indices. Writing stops at whichever
        // is smaller: getOrder() minus one, or toApply's order.
        for (int order = 0; order < this.getOrder() && order <= toApply.getOrder(); ++order)
        {
            state[this.getStateIndices().get(order)[LongitudeIndex]] = toApply.get(order)[LongitudeIndex]; // long
            state[this.getStateIndices().get(order)[LatitudeIndex]] = toApply.get(order)[LatitudeIndex]; // lat
            state[this.getStateIndices().get(order)[AltitudeIndex]] = toApply.get(order)[AltitudeIndex]; // alt
        }

        // True only when toApply supplied exactly getOrder() orders; with getOrder() of 2, a
        // toApply of order 1 returns true and one of order 0 returns false.
        return toApply.getOrder() == this.getOrder() - 1;
    }

	// Static

    private static final int LongitudeIndex = 0;
    /**
     * Together with LongitudeIndex, these fix the longitude, latitude, altitude layout of every
     * element row and index array in this class.
     */
    private static final int LatitudeIndex = 1;
    private static final int AltitudeIndex = 2;

    /**
     * Should be internal. To convert a state to Cartesian motion, use the
     * {@link #convertState(double[])} method.
     * @param centralBodyEllipsoid The ellipsoid of the central body.
     * @param state The state holding the longitude, latitude and altitude.
     * @param lonLatAltIndices The indices of the longitude, latitude and altitude in the state.
     * @param firstDerivativeState The state holding the first derivatives.
     * @param firstDerivativeIndices The indices of the first derivatives.
     * @param secondDerivativeState The state holding the second derivatives.
     * @param secondDerivativeIndices The indices of the second derivatives.
     * @param order The order of the motion to compute.
     * @return The Cartesian motion.
     */
    @Nonnull
    @Internal
    @Deprecated
    public static Motion1<Cartesian> convertToCartesian(
    	Ellipsoid centralBodyEllipsoid,
        double[] state,
        int[] lonLatAltIndices,
        double firstDerivativeState[],
        int firstDerivativeIndices[],
        double secondDerivativeState[],
        int secondDerivativeIndices[],
        int order) {
        double longitude = state[lonLatAltIndices[LongitudeIndex]];
        double latitude = state[lonLatAltIndices[LatitudeIndex]];
        double altitude = state[lonLatAltIndices[AltitudeIndex]];

        // The angles are read as radians, as Math.cos and Math.sin require.
        double longitudeCos = Math.cos(longitude);
        double longitudeSin = Math.sin(longitude);
        double latitudeCos = Math.cos(latitude);
        double latitudeSin = Math.sin(latitude);

        // dx, dy and dz form the direction (cos lon cos lat, sin lon cos lat, sin lat). The two
        // products ending in HLatSin are the cos lon sin lat and sin lon sin lat terms reused by
        // the derivative matrices.
        double dx = longitudeCos * latitudeCos;
        double dxHLatSin = longitudeCos * latitudeSin;
        double dy = longitudeSin * latitudeCos;
        double dyHLatSin = longitudeSin * latitudeSin;
        double dz = latitudeSin;

        Cartesian radii = centralBodyEllipsoid.getSemiaxisLengths();

        UnitCartesian unitDirection = new UnitCartesian(dx, dy, dz);
        // Scaling by the semiaxes (a, b, c) gives (a cos lat cos lon, b cos lat sin lon, c sin
        // lat), which satisfies x²/a² + y²/b² + z²/c² = 1 and so lies on the ellipsoid. On a
        // flattened ellipsoid the surface normal at that point is not along unitDirection.
        Cartesian positionOnSurface = new Cartesian(unitDirection.getX() * radii.getX(), unitDirection.getY() * radii.getY(), unitDirection.getZ() * radii.getZ());

        if (order > 0) {
            // The columns are the partial derivatives of unitDirection with respect to longitude
            // and latitude. Multiplying them by the two rates gives its time derivative. For
            // example, at lon = lat = 0 with longitude rate w, the result is (0, w, 0).
            Matrix3By2 analyticalDerivTransform = new Matrix3By2(
                    -dy, -dxHLatSin,
                    dx, -dyHLatSin,
                    0, latitudeCos);

            Rectangular lonLatRates = new Rectangular(
                    firstDerivativeState[firstDerivativeIndices[LongitudeIndex]],
                    firstDerivativeState[firstDerivativeIndices[LatitudeIndex]]);

            double altVel = firstDerivativeState[firstDerivativeIndices[AltitudeIndex]];

            Cartesian unitDirectionRate = Matrix3By2.multiply(analyticalDerivTransform, lonLatRates);
            // Scaling by the radii is linear, so rates scale exactly as the position did; the
            // example above becomes surface velocity (0, b·w, 0).
            Cartesian velocityOnSurface = new Cartesian(unitDirectionRate.getX() * radii.getX(), unitDirectionRate.getY() * radii.getY(), unitDirectionRate.getZ() * radii.getZ());

            if (order > 1) {
                // This matrix is the time derivative of the matrix above. For example, its first
                // entry is -d(dy)/dt, which equals -unitDirectionRate.Y.
                Matrix3By2 analyticalDerivDerivTransform = new Matrix3By2(
                    -unitDirectionRate.getY(), -analyticalDerivTransform.getM22() * lonLatRates.getX() - analyticalDerivTransform.getM21() * lonLatRates.getY(),
                    unitDirectionRate.getX(), analyticalDerivTransform.getM12() * lonLatRates.getX() + analyticalDerivTransform.getM11() * lonLatRates.getY(),
                    0, -latitudeSin * lonLatRates.getY());

                Rectangular lonLatAccelerations = new Rectangular(
                        secondDerivativeState[secondDerivativeIndices[LongitudeIndex]],
                        secondDerivativeState[secondDerivativeIndices[LatitudeIndex]]);

                double altAccel =
                        secondDerivativeState[secondDerivativeIndices[AltitudeIndex]];

                // Product rule: the unit direction's acceleration is the matrix's own rate times
                // the angle rates, plus the matrix times the angle accelerations.
                Cartesian unitDirectionAcceleration = Cartesian.add(
                        Matrix3By2.multiply(analyticalDerivDerivTransform, lonLatRates),
                        Matrix3By2.multiply(analyticalDerivTransform, lonLatAccelerations));
                Cartesian accelerationOnSurface = new Cartesian(unitDirectionAcceleration.getX() * radii.getX(), unitDirectionAcceleration.getY() * radii.getY(), unitDirectionAcceleration.getZ() * radii.getZ());

                // The altitude, its rate and its acceleration are applied along the surface normal
                // in composeMotion, not here.
                return AircraftStateElementConverter.composeMotion(centralBodyEllipsoid, 2,
                        new Motion1<Cartesian>(positionOnSurface, velocityOnSurface, accelerationOnSurface),
                        altitude, altVel, altAccel);
            } else {
                return AircraftStateElementConverter.composeMotion(centralBodyEllipsoid, 1,
                        new Motion1<Cartesian>(positionOnSurface, velocityOnSurface),
                        altitude, altVel, null);
            }
        } else {
            // Null altitude rates make composeMotion return a position-only motion.
            return AircraftStateElementConverter.composeMotion(centralBodyEllipsoid, 0,
                    new Motion1<Cartesian>(positionOnSurface), altitude, null, null);
        }
    }

    @Nonnull
    private static Motion1<Cartesian> composeMotion(
        Ellipsoid centralBodyEllipsoid, int order,
        @Nonnull Motion1<Cartesian> surfacePoint,
        double altitude, @Nullable Double altitudeRate, @Nullable Double altitudeAcceleration)
    {
        // The normal's motion is evaluated to the same order as the surface point, so its
        // derivatives are there for the product-rule terms below.
        Motion2<UnitCartesian, Cartesian> surfaceNormal = centralBodyEllipsoid.surfaceNormalMotion(surfacePoint, order);

        Cartesian currentValue = surfacePoint.getValue();
        UnitCartesian surfaceNormalValue = surfaceNormal.getValue();
        // The position is the surface point plus altitude times the unit normal.
        Cartesian newValue = Cartesian.add(currentValue, UnitCartesian.multiply(altitude, surfaceNormalValue));

        // The output order depends on which altitude values are non-null, not on the order
        // argument; every caller in this class passes the two consistently.
        if (altitudeRate != null)
        {
            Cartesian currentDerivative = surfacePoint.getFirstDerivative();
            Cartesian surfaceNormalDerivative = surfaceNormal.getFirstDerivative();
            // The derivative of s + h·n is s' + h'·n + h·n'.
            Cartesian newDerivative = Cartesian.add(Cartesian.add(currentDerivative,
            		UnitCartesian.multiply(altitudeRate, surfaceNormalValue)),
                    Cartesian.multiply(altitude, surfaceNormalDerivative));

            if (altitudeAcceleration != null)
            {
            	Cartesian currentSecondDerivative = surfacePoint.getSecondDerivative();
	            Cartesian surfaceNormalSecondDerivative = surfaceNormal.getSecondDerivative();
	            // The second derivative is s'' + h''·n + 2h'·n' + h·n''; the factor 2 comes from
	            // the two matching cross terms of the product rule.
	            Cartesian newSecondDerivative = Cartesian.add(Cartesian.add(Cartesian.add(currentSecondDerivative,
	            		UnitCartesian.multiply(altitudeAcceleration, surfaceNormalValue)),
	                    Cartesian.multiply(2.0 * altitudeRate, surfaceNormalDerivative)),
	                    Cartesian.multiply(altitude, surfaceNormalSecondDerivative));

	            return new Motion1<Cartesian>(newValue, newDerivative, newSecondDerivative);
            }
            else
            {
                return new Motion1<Cartesian>(newValue, newDerivative);
            }
        }
        else
        {
            return new Motion1<Cartesian>(newValue);
        }
    }

    /**
     * Should be internal. Converts a Cartesian position and velocity into longitude,
     * latitude and altitude elements and their first derivatives.
     * @param centralBodyEllipsoid The ellipsoid of the central body.
     * @param position The Cartesian position.
     * @param velocity The Cartesian velocity.
     * @return The longitude, latitude and altitude elements and their first derivatives.
     */
    @Nonnull
    @Internal
    @Deprecated
    public static Motion1<double[]> convertFromCartesian(Ellipsoid centralBodyEllipsoid,
            @Nonnull Cartesian position, @Nonnull Cartesian velocity){
        // Only position and velocity are given, so only value and first-derivative rows can be
        // produced.
        double[][] elementComponents = new double[2][]; // Just values and first derivatives
        elementComponents[0] = new double[3];
        elementComponents[1] = new double[3];

        Motion1<Cartesian> originalMotion = new Motion1<Cartesian>(position, velocity);

    	// The surface projection at order 1 gives both the surface point and its velocity; the
    	// normal below is taken at that projected point.
    	Motion1<Cartesian> surfaceMotion = centralBodyEllipsoid.surfaceProjection(originalMotion, 1);

    	Cartesian surfacePosition = surfaceMotion.getValue();
    	Cartesian surfaceVelocity = surfaceMotion.getFirstDerivative();
    	UnitCartesian surfaceNormal = centralBodyEllipsoid.surfaceNormalMotion(surfaceMotion, 1).getValue();

        Cartesian radii = centralBodyEllipsoid.getSemiaxisLengths();

        // Dividing by the semiaxes undoes the scaling in convertToCartesian, giving back the
        // direction whose angles become longitude and latitude. For example, surface point (a, 0,
        // 0) gives (1, 0, 0), so lon = 0 and lat = 0.
        UnitCartesian unitDirection = new UnitCartesian(
        		surfacePosition.getX() / radii.getX(),
                surfacePosition.getY() / radii.getY(),
                surfacePosition.getZ() / radii.getZ());

        // The same division turns the surface velocity into the rate of that direction.
        Cartesian unitDirectionRate = new Cartesian(
        		surfaceVelocity.getX() / radii.getX(),
                surfaceVelocity.getY() / radii.getY(),
                surfaceVelocity.getZ() / radii.getZ());

        double directionX = unitDirection.getX();
        double directionY = unitDirection.getY();
        double directionZ = unitDirection.getZ();

        // For the direction (cos lon cos lat, sin lon cos lat, sin lat) this equals cos² lat; in
        // the example above it is 1.
        double xyLengthSquared = directionX * directionX + directionY * directionY;

        // Below 1e-20, that is cos lat under 1e-10, longitude from atan2 and the divisions by
        // xyLength stop being usable, so the pole branch takes over.
        if (xyLengthSquared < 1.0e-20) {
            // singular at the North/South pole
            double radius = position.getMagnitude();
            // For the position
            double latitude = (directionZ >= 0) ? Math.PI / 2.0 : -Math.PI / 2.0;
            // A vehicle at rest over the pole has a zero rate, and Math.atan2(0, 0) returns 0, so
            // longitude is 0 in that case.
            double longitude = Math.atan2(unitDirectionRate.getY(), unitDirectionRate.getX());
            // At a pole the normal points along the z axis, as does the radius to the surface
            // point, so the difference in distance from the origin stands in for the height.
            double height = radius - surfacePosition.getMagnitude();
            elementComponents[0][LongitudeIndex] += longitude;
            elementComponents[0][LatitudeIndex] += latitude;
            elementComponents[0][AltitudeIndex] += height;

            // First derivative
            Cartesian deltaVelocity = Cartesian.subtract(velocity, surfaceVelocity);
            // The height rate is the velocity relative to the surface point, taken along the
            // normal.
            double heightDerivative = deltaVelocity.dot(Cartesian.toCartesian(surfaceNormal));
            // At the pole a longitude rate moves nothing, so the horizontal rate is booked as
            // latitude rate, signed to move off the pole along the longitude taken above (the
            // velocity's direction): decreasing latitude at the north pole, increasing at the south.
            double longitudeDerivative = 0;
            double latitudeDerivative = -Math.signum(latitude) * Math.hypot(unitDirectionRate.getX(), unitDirectionRate.getY());
            elementComponents[1][LongitudeIndex] += longitudeDerivative;
            elementComponents[1][LatitudeIndex] += latitudeDerivative;
            elementComponents[1][AltitudeIndex] += heightDerivative;
        } else {
            // For the position
            double longitude = Math.atan2(unitDirection.getY(), unitDirection.getX());
            // atan2 gives longitude in (-pi, pi] and asin gives latitude in [-pi/2, pi/2], so cos
            // lat is non-negative and equals xyLength below.
            double latitude = Math.asin(unitDirection.getZ());
            Cartesian delta = Cartesian.subtract(position, surfacePosition);

            // The height is interesting - it is the component of the original position (without
            // velocity information) in the direction of the surface normal. Intuitively, this makes
            // sense - if you imagine yourself near the north pole, then rotating about the z axis
            // shouldn't affect your altitude.
            double height = delta.dot(Cartesian.toCartesian(surfaceNormal));

            elementComponents[0][LongitudeIndex] += longitude;
            elementComponents[0][LatitudeIndex] += latitude;
            elementComponents[0][AltitudeIndex] += height;

            // First derivative
            double xyLength = Math.sqrt(xyLengthSquared);
            // From z = sin lat it follows that z' = cos lat · lat', and cos lat is xyLength.
            double latitudeDerivative = unitDirectionRate.getZ() / xyLength;
            // This is the time derivative of atan2(y, x): (x·y' - y·x') / (x² + y²).
            double longitudeDerivative = (directionX * unitDirectionRate.getY() - directionY * unitDirectionRate.getX()) / xyLengthSquared;

            Cartesian deltaVelocity = Cartesian.subtract(velocity, surfaceVelocity);
            // The term (r - s)·n' is left out; it vanishes when r - s lies along the normal,
            // because a unit normal is perpendicular to its own rate.
            double heightDerivative = deltaVelocity.dot(Cartesian.toCartesian(surfaceNormal));
            elementComponents[1][LongitudeIndex] += longitudeDerivative;
            elementComponents[1][LatitudeIndex] += latitudeDerivative;
            elementComponents[1][AltitudeIndex] += heightDerivative;
        }

        // Row 0 holds the values and row 1 the rates, each in longitude, latitude, altitude order;
        // the += onto zero-filled rows leaves the values unchanged.
        return new Motion1<double[]>(elementComponents);
    }
}
