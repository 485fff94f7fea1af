package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.ConstantWindModel;
import agi.foundation.celestial.WindModel;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AzimuthHorizontalVertical;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * An aircraft maneuver.
 * 
 */
public abstract class Maneuver extends DefinitionalObject {
    /**
     * Initializes a new instance of the <see cref="Maneuver"/> class. This is an abstract class.
     */
    protected Maneuver() {
        // Only this constructor checks the license; the copy constructor does not chain here, so
        // copies skip the check.
        ComponentLibrary.getAircraftPropagation().validateLicense();
    }

    /**
     * Copy constructor.
     * 
     * <p>
     * This constructor creates a new instance with the same property values as the specified instance.
     * </p>
     * 
     * @param source The instance to copy.
     * @param context An object that stores copied instances so that they can be looked up and re-used to avoid making duplicate copies of the same
     * object.
     */
    protected Maneuver(@Nonnull Maneuver source, @Nonnull CopyContext context) {
        super(source, context);
        // updateReference lets models shared by several objects in one copy be copied once and
        // reused.
        m_windModel = context.updateReference(source.m_windModel);
        m_performanceModels = context.updateReference(source.m_performanceModels);
    }

    /**
     * Checks for same definition.
     * 
     * @param other The other.
     * @return true, if successful.
     */
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        Maneuver maneuver = other instanceof Maneuver ? (Maneuver)other : null;
        // Wind and performance models are compared here; the last call has static type Maneuver,
        // so it calls the abstract subclass overload, not this method.
        return maneuver != null && areSameDefinition(m_windModel, maneuver.m_windModel) && areSameDefinition(m_performanceModels,
                                                                                                             maneuver.m_performanceModels)
                       && checkForSameDefinition(maneuver);
    }

    /**
     * Checks for same definition.
     * 
     * @param other The other.
     * @return true, if successful.
     */
    protected abstract boolean checkForSameDefinition(Maneuver other);

    /**
     * Computes the current definition hash code.
     * 
     * @return System.Int32.
     */
    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same fields that checkForSameDefinition compares; keep the two in step.
        return HashCode.combine(-34546192, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_windModel),
            getDefinitionHashCode(m_performanceModels));
    }

    /**
     * Enumerates the dependencies of this instance.
     * 
     * @param enumerator The enumerator to use.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_windModel);
        enumerator.enumerate(m_performanceModels);
    }

    /**
     * Gets the model of the wind.
     */
    public final WindModel getWindModel() {
        return m_windModel;
    }

    /**
     * Sets the model of the wind.
     * 
     * @param value The WindModel.
     */
    public final void setWindModel(WindModel value) {
        // Null is accepted here; validateProperties rejects a null wind model only when an
        // evaluator is requested.
        throwIfFrozen();
        m_windModel = value;
    }

    /**
     * Gets the models that describe the performance of the vehicle.
     */
    public final PerformanceModels getPerformanceModels() {
        return m_performanceModels;
    }

    /**
     * Sets the models that describe the performance of the vehicle.
     * 
     * @param value The PerformanceModels.
     */
    public final void setPerformanceModels(PerformanceModels value) {
        // Null is accepted here; the field starts null, so validateProperties fails until a value
        // is set.
        throwIfFrozen();
        m_performanceModels = value;
    }

    /**
     * Gets an inertial acceleration evaluator for this instance.
     * 
     * @param serviceProvider An object that supplies any application-specific service, such as time-varying parameters, that the evaluator needs to
     * perform its calculations.
     * @return Evaluator&lt;Cartesian&gt;.
     */
    @Nonnull
    public final Evaluator<Cartesian> getAccelerationEvaluator(@Nonnull final IServiceProvider serviceProvider) {
        // serviceProvider is final so the anonymous callback can capture it for the inner group.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<Evaluator<Cartesian>>() {
            @Override
            public Evaluator<Cartesian> invoke(EvaluatorGroup innerGroup) {
                return getAccelerationEvaluator(innerGroup, serviceProvider);
            }
        });
    }

    /**
     * Gets an inertial acceleration evaluator for this instance.
     * 
     * @param group An evaluator group whose lifetime is managed by the parent evaluator.
     * @param serviceProvider An object that supplies any application-specific service, such as time-varying parameters, that the evaluator needs to
     * perform its calculations.
     * @return Evaluator&lt;Cartesian&gt;.
     */
    @Nonnull
    public abstract Evaluator<Cartesian> getAccelerationEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider);

    /**
     * Validates the properties of this instance.
     * 
     * @param group An evaluator group whose lifetime is managed by the parent evaluator.  Every evaluator created on this group
     * must remain valid until this call returns.  For improved efficiency, this method's implementation should store evaluators
     * for further reference.
     * @param serviceProvider An object that supplies any application-specific service, such as time-varying parameters, that the evaluator needs to
     * perform its calculations. Must not be null.
     */
    protected void validateProperties(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider) {
        // Arguments are checked before properties, so a null argument is reported even when
        // properties are also missing.
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null) {
            throw new ArgumentNullException("serviceProvider");
        }

        PropertyInvalidException.validateNonNull(getWindModel(), "WindModel");
        PropertyInvalidException.validateNonNull(getPerformanceModels(), "PerformanceModels");
    }

    /**
     * Convert rates for position and orientation from the moving atmosphere to the static atmosphere.
     * 
     * @param course The course (not used in the calculation).
     * @param groundSpeed The horizontal ground speed of the aircraft.
     * @param sinCourse The sine of the course.
     * @param cosCourse The cosine of the course.
     * @param heading The heading (not used in the calculation).
     * @param airSpeed The horizontal airspeed of the aircraft.
     * @param sinHeading The sine of the heading.
     * @param cosHeading The cosine of the heading.
     * @param windAcceleration The acceleration of the wind.
     * @param movingAtmosphereRates The position and orientation rates in the moving atmosphere reference frame.
     * @return The position and orientation rates in the static atmosphere reference frame.
     */
    @Nonnull
    public static AzimuthHorizontalVertical convertMovingAtmosphereRatesToStaticAtmosphereRates(double course,
                                                                                                double groundSpeed,
                                                                                                double sinCourse,
                                                                                                double cosCourse,
                                                                                                double heading,
                                                                                                double airSpeed,
                                                                                                double sinHeading,
                                                                                                double cosHeading,
                                                                                                @Nonnull Cartesian windAcceleration,
                                                                                                @Nonnull AzimuthHorizontalVertical movingAtmosphereRates) {
        // Angle-difference identities give cos(heading - course) and sin(heading - course) without
        // the angles themselves; course and heading are unused.
        double cosHeadingMinusCourse = cosCourse * cosHeading + sinCourse * sinHeading;
        double sinHeadingMinusCourse = cosCourse * sinHeading - sinCourse * cosHeading;

        double accelerationX = windAcceleration.getX();
        double accelerationY = windAcceleration.getY();
        double accelerationZ = windAcceleration.getZ();

        // Air azimuth rate times airspeed is the sideways acceleration in the moving atmosphere.
        double airSpeedTimesAirAzimuthRate = airSpeed * movingAtmosphereRates.getAzimuth();
        double groundAzimuthNumerator = sinHeadingMinusCourse * movingAtmosphereRates.getHorizontal() +
                                        cosHeadingMinusCourse * airSpeedTimesAirAzimuthRate + cosCourse * accelerationX - sinCourse *
                                        accelerationY;
        // The wind's vertical acceleration adds straight to the vertical rate; no rotation is
        // needed.
        double groundVerticalRate = movingAtmosphereRates.getVertical() + accelerationZ;
        // Example: course 0, heading 90 degrees gives cos(h-c)=0 and sin(h-c)=1, so this is
        // -airSpeed*azimuthRate + accelerationY.
        double groundHorizontalRate = cosHeadingMinusCourse * movingAtmosphereRates.getHorizontal() -
                                      sinHeadingMinusCourse * airSpeedTimesAirAzimuthRate + sinCourse * accelerationX + cosCourse *
                                      accelerationY;

        // A zero numerator returns 0 even when groundSpeed is zero, avoiding 0/0 = NaN. Example:
        // numerator 3 over groundSpeed 100 gives 0.03.
        double groundAzimuthRate = groundAzimuthNumerator == 0.0 ? 0.0 : groundAzimuthNumerator / groundSpeed;

        return new AzimuthHorizontalVertical(groundAzimuthRate, groundHorizontalRate, groundVerticalRate);
    }

    /**
     * Convert a true heading rate to a true course rate.
     * 
     * @param groundSpeed The horizontal ground speed of the aircraft.
     * @param sinCourse The sine of the course.
     * @param cosCourse The cosine of the course.
     * @param airSpeed The horizontal airspeed of the aircraft.
     * @param sinHeading The sine of the heading.
     * @param cosHeading The cosine of the heading.
     * @param windAcceleration The acceleration of the wind.
     * @param horizontalGroundSpeedRate The horizontal ground speed rate.
     * @param headingRate The true heading rate.
     * @return The course rate.
     */
    public static double convertTrueHeadingRateToTrueCourseRate(double groundSpeed,
                                                                double sinCourse,
                                                                double cosCourse,
                                                                double airSpeed,
                                                                double sinHeading,
                                                                double cosHeading,
                                                                @Nonnull Cartesian windAcceleration,
                                                                double horizontalGroundSpeedRate,
                                                                double headingRate) {
        double denominator = cosCourse * cosHeading + sinCourse * sinHeading;

        // sin(heading - course); it scales horizontalGroundSpeedRate below.
        double sinHeadingMinusCourse = cosCourse * sinHeading - sinCourse * cosHeading;
        // The wind acceleration's X and Y enter as plain terms, X with cosHeading and Y with sinHeading.
        double accelerationX = windAcceleration.getX();
        double accelerationY = windAcceleration.getY();

        // A zero denominator returns 0 before dividing.
        if (denominator == 0.0) {
            return 0.0;
        }

        double numerator = airSpeed * headingRate + sinHeadingMinusCourse * horizontalGroundSpeedRate + cosHeading * accelerationX - sinHeading * accelerationY;

        // Example: course 0, heading 0 gives denominator 1; with X = 5 and the other terms zero,
        // this is 5.
        double rateOfTurn = numerator / denominator;

        // A zero result returns 0 even when groundSpeed is zero, avoiding 0/0. Continuing the
        // example, groundSpeed 50 gives 0.1.
        return rateOfTurn == 0.0 ? 0.0 : rateOfTurn / groundSpeed;
    }

    /**
     * Convert vehicle horizontal air speed derivative to inertial horizontal ground speed derivative.
     * 
     * @param groundSpeed The horizontal ground speed of the aircraft.
     * @param sinCourse The sine of the course.
     * @param cosCourse The cosine of the course.
     * @param sinHeading The sine of the heading.
     * @param cosHeading The cosine of the heading.
     * @param windAcceleration The acceleration of the wind.
     * @param horizontalAirSpeedRate The horizontal airspeed rate.
     * @param turnRate The turn rate.
     * @return The horizontal ground speed rate.
     */
    public static double convertHorizontalAirspeedRateToHorizontalGroundSpeedRate(double groundSpeed,
                                                                                  double sinCourse,
                                                                                  double cosCourse,
                                                                                  double sinHeading,
                                                                                  double cosHeading,
                                                                                  @Nonnull Cartesian windAcceleration,
                                                                                  double horizontalAirSpeedRate,
                                                                                  double turnRate) {
        // Both are taken between the course and heading unit vectors, as in
        // convertTrueHeadingRateToTrueCourseRate.
        double denominator = cosCourse * cosHeading + sinCourse * sinHeading;
        double sinHeadingMinusCourse = cosCourse * sinHeading - sinCourse * cosHeading;

        // A zero denominator returns 0 rather than dividing; the wind acceleration's X pairs with
        // sinHeading and Y with cosHeading.
        return denominator == 0.0 ? 0.0 : (horizontalAirSpeedRate - sinHeadingMinusCourse * groundSpeed * turnRate + sinHeading * windAcceleration.getX() + cosHeading *
                                                                                                                                                     windAcceleration.getY()) /
                                          denominator;
    }

    /**
     * The wind model defaults to a ConstantWindModel, so it passes validation without being set.
     */
    private WindModel m_windModel = new ConstantWindModel();

    /**
     * Starts null; it must be set before an evaluator is requested.
     */
    private PerformanceModels m_performanceModels;
}
