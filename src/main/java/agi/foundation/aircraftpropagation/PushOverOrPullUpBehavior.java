package agi.foundation.aircraftpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesAlignedConstrained;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEllipsoidSurfaceNormal;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorInAxes;
import agi.foundation.geometry.VectorInverted;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/** Defines a vertical behavior that pushes over or pulls up by an input amount into the wind.
 *
 */
public final class PushOverOrPullUpBehavior extends VerticalBehavior
{
    /** Constructs a new push over or pull up behavior with zero load factors and the gravitational acceleration of Earth at its surface.
     */
    public PushOverOrPullUpBehavior() {
        // Both load factors default to 0, so evaluate uses a transverse acceleration of (0 - 1) *
        // 9.80665 = -9.80665 m/sec^2 rather than zero.
        this(0.0, 0.0, 9.80665);
    }

    /** Constructs a new push over or pull up behavior.
     * A fixed positive value for the leading factor will cause a pull up and a fixed negative value will cause a push over.
     *
     * @param longitudinalLoadFactor the load factor in the xy-plane of the maneuver reference axes. 
     * @param transverseLoadFactor the load factor in the xz-plane of the maneuver reference axes.
     */
    public PushOverOrPullUpBehavior(double longitudinalLoadFactor, double transverseLoadFactor) {
        this(longitudinalLoadFactor, transverseLoadFactor, 9.80665);
    }

    /** Constructs a new push over or pull up behavior.
     * A fixed positive value for the leading factor will cause a pull up and a fixed negative value will cause a push over.
     *
     * @param longitudinalLoadFactor the load factor in the xy-plane of the maneuver reference axes. 
     * @param transverseLoadFactor the load factor in the xz-plane of the maneuver reference axes.
     * @param gravitationalAcceleration the gravitational acceleration (in m/sec^2) to numerically multiply the load factor by. The default is the gravitational acceleration of Earth at its surface.
     */
    public PushOverOrPullUpBehavior(double longitudinalLoadFactor, double transverseLoadFactor, double gravitationalAcceleration) {
        // The plain numbers are wrapped as value definitions so the setters can later replace them
        // with any other definition of a double.
        this.m_longitudinalLoadFactor = ValueDefinition.toValueDefinition(longitudinalLoadFactor); 
        this.m_transverseLoadFactor = ValueDefinition.toValueDefinition(transverseLoadFactor); 
        m_gravitationalAcceleration = gravitationalAcceleration;
    }

    /** Initializes a new instance of the {@link PushOverOrPullUpBehavior} class as a copy of an existing behavior.
    */
    private PushOverOrPullUpBehavior(@Nonnull PushOverOrPullUpBehavior existingInstance, @Nonnull CopyContext copyContext)
    {
        super(existingInstance, copyContext);

        // The copy context maps each definition to its copy when one was made in the same copy.
        // The gravitational acceleration is a primitive and is copied as is.
        m_longitudinalLoadFactor = copyContext.<ValueDefinition<Double>>updateReference(existingInstance.m_longitudinalLoadFactor);
        m_transverseLoadFactor = copyContext.<ValueDefinition<Double>>updateReference(existingInstance.m_transverseLoadFactor);
        m_gravitationalAcceleration = existingInstance.m_gravitationalAcceleration;
    }

    public Object clone(CopyContext context) { return new PushOverOrPullUpBehavior(this, context); }

    /**
     * Two behaviors match only when both are this class and all three inputs have the same
     * definition. Keep this in step with computeCurrentDefinitionHashCode.
     */
    @Override protected boolean checkForSameDefinition( VerticalBehavior other)
    {
        PushOverOrPullUpBehavior otherAsSame = other instanceof PushOverOrPullUpBehavior ? (PushOverOrPullUpBehavior)other : null;
        return otherAsSame != null
            && areSameDefinition(m_longitudinalLoadFactor, otherAsSame.m_longitudinalLoadFactor)
            && areSameDefinition(m_transverseLoadFactor, otherAsSame.m_transverseLoadFactor)
            && areSameDefinition(m_gravitationalAcceleration, otherAsSame.m_gravitationalAcceleration);
    }

    /**
     * Hashes the same three inputs that checkForSameDefinition compares, so equal definitions give
     * equal hash codes.
     */
    @Override protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(1763962071, super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_longitudinalLoadFactor),
            DefinitionalObject.getDefinitionHashCode(m_transverseLoadFactor),
            getDefinitionHashCode(m_gravitationalAcceleration));
    }

    /**
     * The gravitational acceleration is a plain double and has no dependencies to enumerate.
     */
    @Override public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);

        enumerator.enumerate(m_longitudinalLoadFactor);
        enumerator.enumerate(m_transverseLoadFactor);
    }

    @Override public agi.foundation.Evaluator<VerticalBehaviorDerivatives> getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider)
    {
        // All properties are checked here, before any evaluator is built, so a bad setting fails
        // when an evaluator is requested rather than during evaluation.
        validateProperties(group, serviceProvider);

        PropertyInvalidException.validateNonNull(getLongitudinalLoadFactor(), "LongitudinalLoadFactor");
        PropertyInvalidException.validateNonNull(getTransverseLoadFactor(), "TransverseLoadFactor");
        // The setter stores any value; zero and negative values are rejected only here.
        PropertyInvalidException.validateGreaterThanZero(getGravitationalAcceleration(), "GravitationalAcceleration");

        // The group, not this method, calls createEvaluator through this callback and so controls
        // how the evaluator is made.
        return group.createEvaluator(new EvaluatorGroup.Callback1<agi.foundation.Evaluator<VerticalBehaviorDerivatives>, IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class}) 
        { 
            @Override public agi.foundation.Evaluator<VerticalBehaviorDerivatives> invoke(EvaluatorGroup group, IServiceProvider serviceProvider) { return createEvaluator(group, serviceProvider); } 
        }, serviceProvider);
    }

    @Nonnull
    private agi.foundation.Evaluator<VerticalBehaviorDerivatives> createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider)
    {
        // The wind model's central body supplies both the inertial axes and the ellipsoid used
        // below.
        CentralBody centralBody = getWindModel().getCentralBody();

        // The service provider must offer a location point; the surface normal is taken at that
        // point.
        ILocationPointService locationPointService = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() { }, serviceProvider);

        Point locationPoint = locationPointService.getLocationPoint();

        // The wind model's relative velocity is bound to this behavior's service provider before
        // it is used.
        Vector relativeVelocityVector = getWindModel().getRelativeVelocityVector().applyServiceProvider(serviceProvider);

        // Observed in the central body's inertial axes, so the evaluator yields inertial
        // components that the rotation in evaluate can act on.
        VectorInAxes velocityVectorInInertial = new VectorInAxes(relativeVelocityVector, centralBody.getInertialFrame().getAxes());
        // Inverting the ellipsoid surface normal at the location point gives a vector pointing
        // into the central body.
        VectorInverted invertedNadirVector = 
            new VectorInverted(
                new agi.foundation.geometry.VectorEllipsoidSurfaceNormal(centralBody.getShape(), centralBody.getFixedFrame(), locationPoint));

        // The third axis lies along the inverted normal and the first axis is as close to the
        // velocity as that allows. The velocity then lies in the xz-plane with no y component, and
        // a climb has a negative z component.
        AxesAlignedConstrained inertialToNadirAlignedVelocityConstrained =
            new AxesAlignedConstrained(
                invertedNadirVector,
                AxisIndicator.THIRD,
                velocityVectorInInertial,
                AxisIndicator.FIRST
                );

        VectorEvaluator velocityVectorInInertialEvaluator = 
            velocityVectorInInertial.getEvaluator(group);

        // Evaluates to the rotation from inertial axes into the constrained axes, used to
        // re-express the velocity at each time.
        AxesEvaluator inertialToNadirAlignedVelocityConstrainedEvaluator = 
            GeometryTransformer.getAxesTransformation(centralBody.getInertialFrame().getAxes(), inertialToNadirAlignedVelocityConstrained, group);

        ValueEvaluator<Double> longitudinalLoadFactorEvaluator = getLongitudinalLoadFactor().getEvaluator(group);
        ValueEvaluator<Double> transverseLoadFactorEvaluator  = getTransverseLoadFactor().getEvaluator(group);

        // The gravitational acceleration is passed by value, so changing the property later does
        // not affect evaluators already created.
        return new Evaluator(
            group,
            velocityVectorInInertialEvaluator,
            inertialToNadirAlignedVelocityConstrainedEvaluator,
            longitudinalLoadFactorEvaluator,
            transverseLoadFactorEvaluator,
            getGravitationalAcceleration()
            );
    }   

    /** Gets the load factor in the xy-plane of the maneuver reference axes.
     * Returns null if the value has not been set.
     * The default is 0g.
     */
    @Nonnull
    public final ValueDefinition<Double> getLongitudinalLoadFactor()
    {
        return m_longitudinalLoadFactor;
    }

    /** Sets the load factor in the xy-plane of the maneuver reference axes.
     * The default is 0g.
     */
    public final void setLongitudinalLoadFactor(@Nonnull ValueDefinition<Double> value)
    {
        // Setters fail once the object is frozen. A null value is not rejected here; getEvaluator
        // reports it.
        throwIfFrozen();

        m_longitudinalLoadFactor = value;
    }

    @Nonnull
    private ValueDefinition<Double> m_longitudinalLoadFactor;

    /** Gets the load factor in the xz-plane of the maneuver reference axes.
     * Returns null if the value has not been set.
     * The default is 0g.
     */
    @Nonnull
    public final ValueDefinition<Double> getTransverseLoadFactor()
    {
        return m_transverseLoadFactor;
    }

    /** Sets the load factor in the xz-plane of the maneuver reference axes.
     * The default is 0g.
     */
    public final void setTransverseLoadFactor(@Nonnull ValueDefinition<Double> value)
    {
        // As with the longitudinal factor, a null value is reported only by getEvaluator.
        throwIfFrozen();

        m_transverseLoadFactor  = value;
    }

    @Nonnull
    private ValueDefinition<Double> m_transverseLoadFactor;

    /** Gets the gravitational acceleration (in m/sec^2) to numerically multiply the load factor by.
     * The default is a value of the gravitational acceleration of Earth at its surface.
     */
    public final double getGravitationalAcceleration()
    {
        return m_gravitationalAcceleration;
    }

    /** Sets the gravitational acceleration (in m/sec^2) to numerically multiply the load factor by.
     * The default is a value of the gravitational acceleration of Earth at its surface.
     */
    public final void setGravitationalAcceleration(double value)
    {
        throwIfFrozen();

        m_gravitationalAcceleration = value;
    }

    private double m_gravitationalAcceleration;

    /**
     * Turns the relative velocity and the two load factors into derivatives given in
     * moving-atmosphere maneuver reference axes.
     */
    private static final class Evaluator extends agi.foundation.Evaluator<VerticalBehaviorDerivatives>
    {
        public Evaluator(
            @Nonnull EvaluatorGroup group, 
            @Nonnull VectorEvaluator relativeVelocityInInertialEvaluator,
            @Nonnull AxesEvaluator inertialToNadirAlignedVelocityConstrainedEvaluator,
            @Nonnull ValueEvaluator<Double> longitudinalLoadFactorEvaluator,
            @Nonnull ValueEvaluator<Double> transverseLoadFactorEvaluator,
            double gravitationalAcceleration)
        {
            super(group);

            // The four child evaluators are required. The gravitational acceleration is a double
            // and was already checked in getEvaluator.
            if(relativeVelocityInInertialEvaluator == null)
                throw new ArgumentNullException("relativeVelocityInInertialEvaluator");

            if(inertialToNadirAlignedVelocityConstrainedEvaluator == null)
                throw new ArgumentNullException("inertialToNadirAlignedVelocityConstrainedEvaluator");

            if(longitudinalLoadFactorEvaluator == null)
                throw new ArgumentNullException("longitudinalLoadFactorEvaluator");

            if(transverseLoadFactorEvaluator == null)
                throw new ArgumentNullException("transverseLoadFactorEvaluator");

            m_relativeVelocityInInertialEvaluator = relativeVelocityInInertialEvaluator;
            m_inertialToNadirAlignedVelocityConstrainedEvaluator = inertialToNadirAlignedVelocityConstrainedEvaluator;
            m_longitudinalLoadFactorEvaluator = longitudinalLoadFactorEvaluator;
            m_transverseLoadFactorEvaluator = transverseLoadFactorEvaluator;

            m_gravitationalAcceleration = gravitationalAcceleration;
        
        }

        /** Initializes a new instance of the {@link Evaluator} class as a copy of an existing evaluator.
         */
        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext copyContext)
        {
            super(existingInstance, copyContext);

            m_relativeVelocityInInertialEvaluator = existingInstance.m_relativeVelocityInInertialEvaluator;
            m_inertialToNadirAlignedVelocityConstrainedEvaluator = existingInstance.m_inertialToNadirAlignedVelocityConstrainedEvaluator;
            m_longitudinalLoadFactorEvaluator = existingInstance.m_longitudinalLoadFactorEvaluator;
            m_transverseLoadFactorEvaluator = existingInstance.m_transverseLoadFactorEvaluator;
            m_gravitationalAcceleration = existingInstance.m_gravitationalAcceleration;

            // The fields first hold the original's child evaluators; this remaps them to their
            // copies in the same copy context.
            updateEvaluatorReferences(copyContext);
        }

        /** Updates references within this evaluator to point to the evaluator copies rather than what they were cloned from.
        */
        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            m_relativeVelocityInInertialEvaluator = copyContext.<VectorEvaluator>updateReference(m_relativeVelocityInInertialEvaluator);
            m_inertialToNadirAlignedVelocityConstrainedEvaluator = copyContext.<AxesEvaluator>updateReference(m_inertialToNadirAlignedVelocityConstrainedEvaluator);
            m_longitudinalLoadFactorEvaluator = copyContext.<ValueEvaluator<Double>>updateReference(m_longitudinalLoadFactorEvaluator);
            m_transverseLoadFactorEvaluator = copyContext.<ValueEvaluator<Double>>updateReference(m_transverseLoadFactorEvaluator);
        }

        public Object clone(CopyContext copyContext) { return new Evaluator(this, copyContext); }

        protected void dispose(boolean disposing)
        {
            // The flag makes a second dispose do nothing, so the children are closed only once.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;

                m_relativeVelocityInInertialEvaluator.close();
                m_inertialToNadirAlignedVelocityConstrainedEvaluator.close();
                m_longitudinalLoadFactorEvaluator.close();
                m_transverseLoadFactorEvaluator .close();
            }
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection requestedAvailability)
        {
            // Available only where all four child evaluators are available.
            return EvaluatorHelper.getAvailabilityIntervals(requestedAvailability,
                m_relativeVelocityInInertialEvaluator,
                m_inertialToNadirAlignedVelocityConstrainedEvaluator,
                m_longitudinalLoadFactorEvaluator,
                m_transverseLoadFactorEvaluator);
        }

        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(time,
                m_relativeVelocityInInertialEvaluator,
                m_inertialToNadirAlignedVelocityConstrainedEvaluator,
                m_longitudinalLoadFactorEvaluator,
                m_transverseLoadFactorEvaluator);
        }

        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(
                m_relativeVelocityInInertialEvaluator,
                m_inertialToNadirAlignedVelocityConstrainedEvaluator);
        }

        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(
                m_relativeVelocityInInertialEvaluator,
                m_inertialToNadirAlignedVelocityConstrainedEvaluator,
                m_longitudinalLoadFactorEvaluator,
                m_transverseLoadFactorEvaluator);
        }

        @Nonnull
        public VerticalBehaviorDerivatives evaluate(@Nonnull JulianDate time)
        {
            Cartesian relativeVelocity = m_relativeVelocityInInertialEvaluator.evaluate(time);

            double speed = relativeVelocity.getMagnitude();

            // Without relative motion the flight path does not change.
            if(speed == 0.0)
            {
                // Returning here also keeps a zero speed out of the divisions below.
                return new VerticalBehaviorDerivatives(ManeuverReferenceAxes.MOVING_ATMOSPHERE, 0.0, 0.0);
            }

            UnitQuaternion inertialToNadirAlignedVelocityConstrained = m_inertialToNadirAlignedVelocityConstrainedEvaluator.evaluate(time);

            // Express the relative velocity in the nadir-aligned, velocity-constrained axes.
            relativeVelocity = relativeVelocity.rotate(inertialToNadirAlignedVelocityConstrained);
            // Cosine and sine of the flight path angle.
            double cosGamma = Math.sqrt(relativeVelocity.getX() * relativeVelocity.getX() + relativeVelocity.getY() * relativeVelocity.getY()) / speed;
            // In these axes z points into the central body, so a climb has negative z, and the
            // sign flip makes sinGamma positive when climbing. For a velocity of (100, 0, -10)
            // m/sec the speed is 100.5, cosGamma is 0.995 and sinGamma is 0.0995.
            double sinGamma = -relativeVelocity.getZ() / speed;

            // Load factor times gravity, for example 2 * 9.80665 = 19.6133 m/sec^2.
            double longitudinalAcceleration = m_longitudinalLoadFactorEvaluator.evaluate() * m_gravitationalAcceleration;
            // One g is subtracted. With the default gravity, a transverse factor of 1 gives 0 and
            // a factor of 0 gives -9.80665 m/sec^2.
            double transverseAcceleration = (m_transverseLoadFactorEvaluator.evaluate() - 1.0) * m_gravitationalAcceleration;

            // Rotates the two accelerations through the flight path angle. In level flight
            // (cosGamma 1, sinGamma 0) the longitudinal value passes unchanged into
            // horizontalAcceleration and the transverse value into verticalAcceleration.
            double horizontalAcceleration = longitudinalAcceleration * cosGamma - transverseAcceleration * sinGamma;
            double verticalAcceleration = longitudinalAcceleration * sinGamma + transverseAcceleration * cosGamma;

            // Reported in moving-atmosphere axes because the velocity used is relative to the wind
            // model.
            return new VerticalBehaviorDerivatives(ManeuverReferenceAxes.MOVING_ATMOSPHERE, horizontalAcceleration, verticalAcceleration);
        }

        private double m_gravitationalAcceleration;
        @Nonnull private VectorEvaluator m_relativeVelocityInInertialEvaluator;
        @Nonnull private AxesEvaluator m_inertialToNadirAlignedVelocityConstrainedEvaluator;

        @Nonnull private ValueEvaluator<Double> m_longitudinalLoadFactorEvaluator;
        @Nonnull private ValueEvaluator<Double> m_transverseLoadFactorEvaluator;

        private boolean m_isDisposed;
    }
}
