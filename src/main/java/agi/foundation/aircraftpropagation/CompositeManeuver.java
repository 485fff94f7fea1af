package agi.foundation.aircraftpropagation;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AzimuthHorizontalVertical;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorVelocity;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Defines a maneuver based on independently-defined horizontal and vertical behaviors.
 */
public final class CompositeManeuver extends Maneuver
{
    /**
     * Both behaviors stay null until they are set. getAccelerationEvaluator rejects a null
     * behavior before any evaluator is built.
     */
    private HorizontalBehavior m_horizontalBehavior;
    private VerticalBehavior m_verticalBehavior;

    /**
     * Initializes a new instance of the {@link CompositeManeuver} class.
     */
    public CompositeManeuver()
    {
    }

    /**
     * Initializes a new instance of the {@link CompositeManeuver} class.
     *
     * @param existingInstance The existing instance to copy.
     * @param context Context for copying objects.
     */
    public CompositeManeuver(@Nonnull CompositeManeuver existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        // References go through the copy context rather than being assigned directly, so the
        // context decides whether the clone shares or duplicates each behavior.
        m_horizontalBehavior = context.updateReference(existingInstance.m_horizontalBehavior);
        m_verticalBehavior = context.updateReference(existingInstance.m_verticalBehavior);
    }

    /**
     * Creates a duplicate instance of this {@link CompositeManeuver}.
     *
     * @param context Context for copying objects.
     * @return A duplicate instance of this {@link CompositeManeuver}.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new CompositeManeuver(this, context);
    }

    /**
     * Checks to see if this instance definitely represents the same definition as the other object.
     * If this method returns false, then there may or may not be a definitional difference.
     *
     * @param otherObject The other object with which to compare.
     * @return True if this instance definitely represents the same definition as the other object; otherwise, false.
     */
    @Override
    protected boolean checkForSameDefinition(Maneuver otherObject)
    {
        CompositeManeuver maneuver = otherObject instanceof CompositeManeuver ? (CompositeManeuver)otherObject : null;
        // Both behaviors take part in the comparison. Any field added here must also be added to
        // computeCurrentDefinitionHashCode.
        return maneuver != null &&
               areSameDefinition(m_horizontalBehavior, maneuver.m_horizontalBehavior) &&
               areSameDefinition(m_verticalBehavior, maneuver.m_verticalBehavior);
    }

    /**
     * Computes a new hash code from the current definition of this instance.
     * All values that participate in determining whether two objects represent the same definition should participate in computing the hash code.
     *
     * @return A new hash code from the current definition of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The seed, the base hash and both behavior hashes are combined in this order. These are
        // the same fields that checkForSameDefinition compares.
        int baseHash = super.computeCurrentDefinitionHashCode();
        int horizontalBehaviorHashCode = DefinitionalObject.getDefinitionHashCode(m_horizontalBehavior);
        int verticalBehaviorHashCode = DefinitionalObject.getDefinitionHashCode(m_verticalBehavior);
        return HashCode.combine(654777, baseHash, horizontalBehaviorHashCode, verticalBehaviorHashCode);
    }

    /**
     * Enumerates this object's dependencies on other objects.
     *
     * @param enumerator The object's dependencies should be added to this list.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The two behaviors are enumerated after the base dependencies. They are the same fields
        // that take part in the definition check.
        enumerator.enumerate(m_horizontalBehavior);
        enumerator.enumerate(m_verticalBehavior);
    }

    /**
     * Gets the horizontal behavior to be performed during the maneuver.
     *
     * @return The horizontal behavior to be performed during the maneuver.
     */
    public final HorizontalBehavior getHorizontalBehavior()
    {
        return m_horizontalBehavior;
    }

    /**
     * Sets the horizontal behavior to be performed during the maneuver.
     *
     * @param value The horizontal behavior to be performed during the maneuver.
     */
    public final void setHorizontalBehavior(HorizontalBehavior value)
    {
        // Once the maneuver is frozen, this setter throws instead of changing the behavior.
        throwIfFrozen();
        m_horizontalBehavior = value;
    }

    /**
     * Gets the vertical behavior to be performed during the maneuver.
     *
     * @return The vertical behavior to be performed during the maneuver.
     */
    public final VerticalBehavior getVerticalBehavior()
    {
        return m_verticalBehavior;
    }

    /**
     * Sets the vertical behavior to be performed during the maneuver.
     *
     * @param value The vertical behavior to be performed during the maneuver.
     */
    public final void setVerticalBehavior(VerticalBehavior value)
    {
        throwIfFrozen();
        m_verticalBehavior = value;
    }

    /** {@inheritDoc} */
    @Override
    public Evaluator<Cartesian> getAccelerationEvaluator(final EvaluatorGroup evaluatorGroup, final IServiceProvider serviceProvider)
    {
        // Base validation runs first, then the null checks, so a missing behavior fails when the
        // evaluator is requested rather than on the first evaluation.
        validateProperties(evaluatorGroup, serviceProvider);

        // Verify that required properties are not null.
        PropertyInvalidException.<HorizontalBehavior>validateNonNull(getHorizontalBehavior(), "HorizontalBehavior");
        PropertyInvalidException.<VerticalBehavior>validateNonNull(getVerticalBehavior(), "VerticalBehavior");

        // Create final evaluator.
        return evaluatorGroup.<Evaluator<Cartesian>, IServiceProvider>createEvaluator(
                new EvaluatorGroup.Callback1<Evaluator<Cartesian>, IServiceProvider>(
                    this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class})
                {
                    @Override
                    public Evaluator<Cartesian> invoke(EvaluatorGroup group, IServiceProvider provider)
                    {
                        // The method name and parameter types passed with this callback identify
                        // createEvaluator. Keep them in step with its signature if it is renamed
                        // or its parameters change.
                        return createEvaluator(group, provider);
                    }
                },
                serviceProvider);
    }

    @Nonnull
    private Evaluator<Cartesian> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IServiceProvider serviceProvider)
    {
        // Get the location point.
        ILocationPointService locationPointService = ServiceHelper.<ILocationPointService>getService(new TypeLiteral<ILocationPointService>(){}, serviceProvider);
        Point locationPoint = locationPointService.getLocationPoint();

        // Set the models for the behavior.
        getHorizontalBehavior().setPerformanceModels(getPerformanceModels());
        // The maneuver's performance and wind models are written into both behaviors here, which
        // mutates the behaviors themselves. This must happen before the behaviors' getEvaluator
        // calls below. A behavior shared with another maneuver keeps whichever models were set
        // last.
        getHorizontalBehavior().setWindModel(getWindModel());
        getVerticalBehavior().setPerformanceModels(getPerformanceModels());
        getVerticalBehavior().setWindModel(getWindModel());

        // Get the central body of the wind model.
        CentralBody centralBody = getWindModel().getCentralBody();

        // Create axes at location point.
        AxesEastNorthUp axesEastNorthUp = new AxesEastNorthUp(centralBody, locationPoint);

        // Compute vehicle velocity relative to fixed frame, represented in East-North-Up axes.
        VectorVelocity vectorVelocity = new VectorVelocity(locationPoint, centralBody.getFixedFrame());
        // This is the velocity relative to the central body's fixed frame, observed in
        // East-North-Up axes at the location point. The wind is observed in the same axes, so the
        // two can be subtracted component by component.
        VectorEvaluator velocityInEastNorthUpEvaluator = GeometryTransformer.observeVector(vectorVelocity, axesEastNorthUp, evaluatorGroup);

        // Compute atmosphere velocity relative to fixed frame, represented in East-North-Up axes.
        Vector atmosphereVelocityInEastNorthUp = getWindModel().getWindVector().applyServiceProvider(locationPoint);
        // Binding the wind vector to the location point gives the wind at the vehicle, and
        // observing it in the same axes keeps its components aligned with the vehicle velocity.
        VectorEvaluator windInEastNorthUpEvaluator = GeometryTransformer.observeVector(atmosphereVelocityInEastNorthUp, axesEastNorthUp, evaluatorGroup);

        // Get the derivative evaluators for horizontal and vertical behaviors.
        Evaluator<HorizontalBehaviorDerivatives> horizontalDerivativesEvaluator = getHorizontalBehavior().getEvaluator(evaluatorGroup, locationPoint);
        // Both behavior evaluators are created only after the models were set above, so they see
        // the maneuver's performance and wind models.
        Evaluator<VerticalBehaviorDerivatives> verticalDerivativesEvaluator = getVerticalBehavior().getEvaluator(evaluatorGroup, locationPoint);

        // Return final evaluator.
        return new AccelerationInEastNorthUpEvaluator(
            evaluatorGroup,
            horizontalDerivativesEvaluator,
            verticalDerivativesEvaluator,
            velocityInEastNorthUpEvaluator,
            windInEastNorthUpEvaluator);
    }

    /**
     * Combines the behavior derivatives with the current ground velocity and wind to produce the
     * vehicle acceleration in East-North-Up axes. It owns the four nested evaluators and closes
     * them when disposed.
     */
    private static final class AccelerationInEastNorthUpEvaluator extends Evaluator<Cartesian>
    {
        /**
         * Set on the first disposing call, so the nested evaluators are closed only once.
         */
        private boolean m_isDisposed;
        @Nonnull
        private Evaluator<HorizontalBehaviorDerivatives> m_horizontalDerivativesEvaluator;
        @Nonnull
        private Evaluator<VerticalBehaviorDerivatives> m_verticalDerivativesEvaluator;
        @Nonnull
        private VectorEvaluator m_velocityInEastNorthUpEvaluator;
        @Nonnull
        private VectorEvaluator m_windInEastNorthUpEvaluator;

        /**
         * Initializes a new instance of the {@link AccelerationInEastNorthUpEvaluator} class.
         *
         * @param group The evaluators should be shared between all created evaluators.
         * @param horizontalDerivativesEvaluator The derivative evaluator for the horizontal behavior.
         * @param verticalDerivativesEvaluator The derivative evaluator for the vertical behavior.
         * @param velocityInEastNorthUpEvaluator An evaluator for the vehicle velocity in East-North-Up axes.
         * @param windInEastNorthUpEvaluator An evaluator for the atmosphere velocity in East-North-Up axes.
         */
        public AccelerationInEastNorthUpEvaluator(
            @Nonnull EvaluatorGroup group,
            @Nonnull Evaluator<HorizontalBehaviorDerivatives> horizontalDerivativesEvaluator,
            @Nonnull Evaluator<VerticalBehaviorDerivatives> verticalDerivativesEvaluator,
            @Nonnull VectorEvaluator velocityInEastNorthUpEvaluator,
            @Nonnull VectorEvaluator windInEastNorthUpEvaluator)
        {
            super(group);

            // Every nested evaluator is required; evaluate, availability and dispose use all four
            // without null checks.
            if (horizontalDerivativesEvaluator == null)
            {
                throw new ArgumentNullException("horizontalDerivativesEvaluator");
            }

            if (verticalDerivativesEvaluator == null)
            {
                throw new ArgumentNullException("verticalDerivativesEvaluator");
            }

            if (velocityInEastNorthUpEvaluator == null)
            {
                throw new ArgumentNullException("velocityInEastNorthUpEvaluator");
            }

            if (windInEastNorthUpEvaluator == null)
            {
                throw new ArgumentNullException("windInEastNorthUpEvaluator");
            }

            m_horizontalDerivativesEvaluator = horizontalDerivativesEvaluator;
            m_verticalDerivativesEvaluator = verticalDerivativesEvaluator;
            m_velocityInEastNorthUpEvaluator = velocityInEastNorthUpEvaluator;
            m_windInEastNorthUpEvaluator = windInEastNorthUpEvaluator;
        }

        /**
         * References are copied first and then remapped through the context, so a cloned evaluator
         * points at the cloned nested evaluators where the context provides them.
         */
        private AccelerationInEastNorthUpEvaluator(@Nonnull AccelerationInEastNorthUpEvaluator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_horizontalDerivativesEvaluator = existingInstance.m_horizontalDerivativesEvaluator;
            m_verticalDerivativesEvaluator = existingInstance.m_verticalDerivativesEvaluator;
            m_velocityInEastNorthUpEvaluator = existingInstance.m_velocityInEastNorthUpEvaluator;
            m_windInEastNorthUpEvaluator = existingInstance.m_windInEastNorthUpEvaluator;
            updateEvaluatorReferences(context);
        }

        /**
         * Updates the reference fields to the object's duplicate sub-objects during cloning.
         * "EvaluatorBase" objects must implement this method.
         *
         * @param context Context for copying objects.
         */
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_horizontalDerivativesEvaluator = context.<Evaluator<HorizontalBehaviorDerivatives>>updateReference(m_horizontalDerivativesEvaluator);
            m_verticalDerivativesEvaluator = context.<Evaluator<VerticalBehaviorDerivatives>>updateReference(m_verticalDerivativesEvaluator);
            m_velocityInEastNorthUpEvaluator = context.updateReference(m_velocityInEastNorthUpEvaluator);
            m_windInEastNorthUpEvaluator = context.updateReference(m_windInEastNorthUpEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new AccelerationInEastNorthUpEvaluator(this, context);
        }

        /**
         * Releases the unmanaged resources owned by this object.
         *
         * @param disposing Specifies whether both managed and unmanaged resources should be released{@code true}, or only unmanaged resources{@code false}.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            // Nested evaluators are closed only when disposing is true, and the flag turns any
            // later call into a no-op.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_horizontalDerivativesEvaluator.close();
                m_verticalDerivativesEvaluator.close();
                m_velocityInEastNorthUpEvaluator.close();
                m_windInEastNorthUpEvaluator.close();
            }
        }

        /**
         * Gets the intervals over which all nested evaluators are available.
         *
         * @param travelLimits An input interval collection that can be used as a limit.
         * @return The availability intervals of this object.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection travelLimits)
        {
            // All four availability and thread helpers must list the same four evaluators. A new
            // nested evaluator has to be added to each list.
            return EvaluatorHelper.getAvailabilityIntervals(travelLimits, new IAvailability[]{m_horizontalDerivativesEvaluator, m_verticalDerivativesEvaluator, m_velocityInEastNorthUpEvaluator, m_windInEastNorthUpEvaluator});
        }

        /**
         * Determines whether the {@link IAvailability} is available on this instant.
         *
         * @param time The time to test.
         * @return true if the {@link IAvailability} is available on this instant; otherwise, false.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(time, new IAvailability[]{m_horizontalDerivativesEvaluator, m_verticalDerivativesEvaluator, m_velocityInEastNorthUpEvaluator, m_windInEastNorthUpEvaluator});
        }

        /**
         * Gets a value indicating whether this instance is really varying with respect to time.
         *
         * @return true if this instance is really time varying; otherwise, false.
         */
        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(new IIsTimeVarying[]{m_horizontalDerivativesEvaluator, m_verticalDerivativesEvaluator, m_velocityInEastNorthUpEvaluator, m_windInEastNorthUpEvaluator});
        }

        /**
         * Gets a value indicating whether every nested object is thread-safe.
         *
         * @return A value indicating whether every nested object is thread-safe.
         */
        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[]{m_horizontalDerivativesEvaluator, m_verticalDerivativesEvaluator, m_velocityInEastNorthUpEvaluator, m_windInEastNorthUpEvaluator});
        }

        /**
         * Gets the acceleration of the vehicle.
         *
         * @param time The time at which to evaluate.
         * @return value Acceleration of the vehicle represented in East-North-Up axes. Units are in meters per sec-sec.
         */
        @Nonnull
        @Override
        public Cartesian evaluate(@Nonnull JulianDate time)
        {
            // Vehicle velocity in East-North-Up axes
            Cartesian velocityInEastNorthUp = m_velocityInEastNorthUpEvaluator.evaluate(time);

            // Compute the vehicle ground speed (scalar and unit vector components)
            double groundSpeedX = velocityInEastNorthUp.getX();
            double groundSpeedY = velocityInEastNorthUp.getY();
            // Only the east and north components count toward ground speed; the up component is
            // kept separately. For example, east 30 and north 40 give 50 m/s with unit direction
            // (0.6, 0.8).
            double groundMagnitude = Math.sqrt(groundSpeedX * groundSpeedX + groundSpeedY * groundSpeedY);
            double groundVelocityVerticalComponent = velocityInEastNorthUp.getZ();

            double groundVelocityUnitX;
            double groundVelocityUnitY;
            // An exact zero check avoids 0/0, which would produce NaN. A very small nonzero speed
            // still divides and gives a valid unit vector.
            if (groundMagnitude == 0.0)
            {
                // The measured velocity is zero. Arbitrarily choose a unit vector pointing north.
                groundVelocityUnitX = 0.0;
                groundVelocityUnitY = 1.0;
            }
            else
            {
                groundVelocityUnitX = groundSpeedX / groundMagnitude;
                groundVelocityUnitY = groundSpeedY / groundMagnitude;
            }

            // Atmosphere velocity in East-North-Up axes
            Motion1<Cartesian> atmosphereVelocityInEastNorthUp = m_windInEastNorthUpEvaluator.<Cartesian>evaluate(time, 1);
            Cartesian atmosphereVelocity = atmosphereVelocityInEastNorthUp.getValue();
            Cartesian atmosphereAcceleration = atmosphereVelocityInEastNorthUp.getFirstDerivative();

            // Compute the airspeed vector
            Cartesian airspeedVectorInEastNorthUp = Cartesian.subtract(velocityInEastNorthUp, atmosphereVelocity);

            // Compute the vehicle airspeed (scalar and unit vector components)
            double airspeedX = airspeedVectorInEastNorthUp.getX();
            double airspeedY = airspeedVectorInEastNorthUp.getY();
            // Like ground speed, this is horizontal only. With ground velocity (30, 40) and wind
            // (10, 0), the air-relative velocity is (20, 40), about 44.72 m/s, with unit vector
            // about (0.447, 0.894).
            double trueAirspeed = Math.sqrt(airspeedX * airspeedX + airspeedY * airspeedY);
            double airspeedVerticalComponent = airspeedVectorInEastNorthUp.getZ();

            double airspeedUnitX;
            double airspeedUnitY;

            // Same zero guard as for ground speed: the direction falls back to north instead of
            // dividing by zero.
            if (trueAirspeed == 0.0)
            {
                // The measured airspeed is zero; this situation cannot last long.
                // Arbitrarily choose a unit vector pointing north.
                airspeedUnitX = 0.0;
                airspeedUnitY = 1.0;
            }
            else
            {
                airspeedUnitX = airspeedX / trueAirspeed;
                airspeedUnitY = airspeedY / trueAirspeed;
            }

            // Evaluate derivatives of horizontal and vertical behaviors at the required time.
            HorizontalBehaviorDerivatives horizontalBehaviorDerivatives = m_horizontalDerivativesEvaluator.evaluate(time);
            VerticalBehaviorDerivatives verticalBehaviorDerivatives = m_verticalDerivativesEvaluator.evaluate(time);

            Cartesian returnVector;

            // Compose acceleration in East-North-Up based on reference axes for commanded values.
            switch (horizontalBehaviorDerivatives.getManeuverReferenceAxes())
            {
                // The outer switch selects on the horizontal reference axes and the inner one on
                // the vertical. Every branch converts to rates relative to the static atmosphere
                // before calling composeStaticAtmosphereAcceleration.
                case STATIC_ATMOSPHERE:
                {
                    switch (verticalBehaviorDerivatives.getManeuverReferenceAxes())
                    {
                        case STATIC_ATMOSPHERE:
                        {
                            // When both behaviors are commanded relative to the static atmosphere,
                            // their rates are used unchanged.
                            AzimuthHorizontalVertical rates = new AzimuthHorizontalVertical(
                                horizontalBehaviorDerivatives.getAngularRate(),
                                verticalBehaviorDerivatives.getHorizontalAcceleration(),
                                verticalBehaviorDerivatives.getVerticalAcceleration());
                            returnVector = composeStaticAtmosphereAcceleration(groundMagnitude, groundVelocityUnitX, groundVelocityUnitY, rates);
                            break;
                        }

                        case MOVING_ATMOSPHERE:
                        {
                            double trueCourseRate = horizontalBehaviorDerivatives.getAngularRate();
                            double horizontalAirspeedRate = verticalBehaviorDerivatives.getHorizontalAcceleration();

                            // The vertical behavior's horizontal rate is relative to the moving
                            // air, so it is converted to a ground speed rate using the wind
                            // acceleration and the current course rate.
                            double horizontalGroundSpeedRate = convertHorizontalAirspeedRateToHorizontalGroundSpeedRate(groundMagnitude, groundVelocityUnitX, groundVelocityUnitY, airspeedUnitX, airspeedUnitY, atmosphereAcceleration, horizontalAirspeedRate, trueCourseRate);

                            // The wind's vertical acceleration is added so that the vertical
                            // acceleration is measured relative to the static atmosphere.
                            AzimuthHorizontalVertical rates = new AzimuthHorizontalVertical(
                                trueCourseRate,
                                horizontalGroundSpeedRate,
                                verticalBehaviorDerivatives.getVerticalAcceleration() + atmosphereAcceleration.getZ());

                            returnVector = composeStaticAtmosphereAcceleration(groundMagnitude, groundVelocityUnitX, groundVelocityUnitY, rates);
                            break;
                        }

                        // Any reference axes value other than the two handled above is rejected.
                        default:
                            throw new UnsupportedCaseException();
                    }
                    break;
                }

                case MOVING_ATMOSPHERE:
                {
                    switch (verticalBehaviorDerivatives.getManeuverReferenceAxes())
                    {
                        case STATIC_ATMOSPHERE:
                        {
                            double trueHeadingRate = horizontalBehaviorDerivatives.getAngularRate();
                            double horizontalGroundSpeedRate = verticalBehaviorDerivatives.getHorizontalAcceleration();

                            // The heading rate is relative to the moving air, so it is converted
                            // to a course rate. The horizontal and vertical accelerations are
                            // passed through unchanged.
                            double trueCourseRate = convertTrueHeadingRateToTrueCourseRate(groundMagnitude, groundVelocityUnitX, groundVelocityUnitY, trueAirspeed, airspeedUnitX, airspeedUnitY, atmosphereAcceleration, horizontalGroundSpeedRate, trueHeadingRate);

                            AzimuthHorizontalVertical rates = new AzimuthHorizontalVertical(
                                trueCourseRate,
                                verticalBehaviorDerivatives.getHorizontalAcceleration(),
                                verticalBehaviorDerivatives.getVerticalAcceleration());

                            returnVector = composeStaticAtmosphereAcceleration(groundMagnitude, groundVelocityUnitX, groundVelocityUnitY, rates);
                            break;
                        }

                        case MOVING_ATMOSPHERE:
                        {
                            // Convert the rates commanded relative to the moving atmosphere into rates relative to the static atmosphere.
                            AzimuthHorizontalVertical rates = convertMovingAtmosphereRatesToStaticAtmosphereRates(
                                groundVelocityVerticalComponent, groundMagnitude, groundVelocityUnitX, groundVelocityUnitY,
                                airspeedVerticalComponent, trueAirspeed, airspeedUnitX, airspeedUnitY,
                                atmosphereAcceleration, new AzimuthHorizontalVertical(
                                    horizontalBehaviorDerivatives.getAngularRate(),
                                    verticalBehaviorDerivatives.getHorizontalAcceleration(),
                                    verticalBehaviorDerivatives.getVerticalAcceleration()));

                            returnVector = composeStaticAtmosphereAcceleration(groundMagnitude, groundVelocityUnitX, groundVelocityUnitY, rates);
                            break;
                        }

                        // Any reference axes value other than the two handled above is rejected.
                        default:
                            throw new UnsupportedCaseException();
                    }
                    break;
                }

                // Any reference axes value other than the two handled above is rejected.
                default:
                    throw new UnsupportedCaseException();
            }

            return returnVector;
        }

        /**
         * The cross-track term (ground speed times the azimuth rate) acts along (uy, -ux), and the
         * along-track term acts along (ux, uy). Example: at 50 m/s heading north with rate 0.1 and
         * along-track 2, the result is east 5 and north 2. The vertical component passes through
         * unchanged.
         */
        @Nonnull
        private static Cartesian composeStaticAtmosphereAcceleration(double groundSpeed, double groundVelocityUnitX, double groundVelocityUnitY, @Nonnull AzimuthHorizontalVertical rates)
        {
            // Combine the along-track acceleration with the cross-track acceleration groundSpeed*rates.getAzimuth()
            double accelerationRelativeToVelocityX = groundSpeed * rates.getAzimuth();
            double accelerationRelativeToVelocityY = rates.getHorizontal();

            double accelerationX = accelerationRelativeToVelocityY * groundVelocityUnitX +
                                   accelerationRelativeToVelocityX * groundVelocityUnitY;

            double accelerationY = accelerationRelativeToVelocityY * groundVelocityUnitY -
                                   accelerationRelativeToVelocityX * groundVelocityUnitX;

            // Return the acceleration in East-North-Up.
            return new Cartesian(accelerationX, accelerationY, rates.getVertical());
        }
    }
}
