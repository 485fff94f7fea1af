/*
 * Derives coordinated-turn quantities for a fixed wing aircraft from the inertial motion of a
 * reference point: a bank angle, an angle of attack, the thrust along the body x axis, and a body
 * orientation. The outer object only holds five inputs and hands out Axes and Scalar wrappers that
 * keep a reference to it, so properties are read and validated when an evaluator is requested, not
 * when a wrapper is created. Each evaluator path first builds a nadir-aligned and a
 * wind-velocity-aligned axes pair, then creates its evaluators through EvaluatorGroup callbacks.
 * BankAngleResultEvaluator reduces the acceleration less gravity to a bank angle and a net
 * acceleration in the velocity-aligned axes. CoordinatedFlightEvaluator takes that result, the
 * mass and a parameterized copy of the aerodynamic model, and bisects on angle of attack until the
 * vertical forces balance.
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.celestial.WindModel;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Enumeration;
import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesAlignedConstrained;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.DoubleParameter;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ParameterizedScalar;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEllipsoidSurfaceNormal;
import agi.foundation.geometry.VectorInAxes;
import agi.foundation.geometry.VectorInverted;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IParameterizedEvaluator1;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Computes coordinated turn conditions for a fixed wing aircraft.
 * 
 * <p>
 * In a coordinated turn, the aircraft banks so that the acceleration of the
 * reference point, less gravity, has no sideways component in the body axes.
 * The bank angle, body axes, angle of attack and thrust required are computed
 * from the reference point's acceleration, the relative wind velocity, the
 * aerodynamic model, the mass and the gravity model. No state is propagated.
 * </p>
 */
public final class SimpleFixedWingCoordinatedFlight extends DefinitionalObject
{
    /**
     * Checks the aircraft propagation license before anything else and leaves all five inputs
     * null. Each input must be set through its setter before an evaluator is requested, or the
     * validation in the evaluator factories throws PropertyInvalidException naming the missing
     * property.
     */
    public SimpleFixedWingCoordinatedFlight()
    {
        ComponentLibrary.getAircraftPropagation().validateLicense();
    }

    /**
     * Chains to the no-argument constructor so the license check runs here too. The arguments are
     * stored without null checks; a null input is only reported when an evaluator that needs it is
     * requested.
     */
    public SimpleFixedWingCoordinatedFlight(Point referencePoint, WindModel windModel, SimpleFixedWingForwardFlightAerodynamics aerodynamicModel, Scalar mass, Scalar gravityModel)
    {
        this();
        m_referencePoint = referencePoint;
        m_windModel = windModel;
        m_aerodynamicModel = aerodynamicModel;
        m_mass = mass;
        m_gravityModel = gravityModel;
    }

    /**
     * Initializes a new instance that is a copy of the given instance.
     * 
     * @param instance The instance to copy.
     */
    public SimpleFixedWingCoordinatedFlight(@Nonnull SimpleFixedWingCoordinatedFlight instance, @Nonnull CopyContext context)
    {
        // Each reference goes through the copy context, which decides whether the new instance
        // shares the input or gets a replacement for it. Any input field added later needs a
        // matching line here, in checkForSameDefinition, in computeCurrentDefinitionHashCode and
        // in enumerateDependencies.
        super(instance, context);
        m_referencePoint = context.updateReference(instance.m_referencePoint);
        m_windModel = context.updateReference(instance.m_windModel);
        m_aerodynamicModel = context.updateReference(instance.m_aerodynamicModel);
        m_mass = context.updateReference(instance.m_mass);
        m_gravityModel = context.updateReference(instance.m_gravityModel);
    }

    /**
     * Creates and returns a copy of this SimpleFixedWingCoordinatedFlight instance.
     * 
     * @return a new instance that is a copy of this instance.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new SimpleFixedWingCoordinatedFlight(this, context);
    }

    /**
     * Returns whether the given {@link DefinitionalObject} represents the same definition as this instance.
     *
     * @param obj the {@link DefinitionalObject} instance to compare to this instance.
     *
     * @return <b>true</b> if <paramref name="obj"/> represents the same definition as this instance; otherwise, <b>false</b>.
     */
    @Override
    protected boolean checkForSameDefinition(DefinitionalObject obj)
    {
        // Anything that is not this type becomes null and compares unequal. Otherwise each of the
        // five inputs must pass areSameDefinition against its counterpart.
        SimpleFixedWingCoordinatedFlight thatSimpleFixedWingCoordinatedFlight = (obj instanceof SimpleFixedWingCoordinatedFlight) ? (SimpleFixedWingCoordinatedFlight)obj : null;
        return thatSimpleFixedWingCoordinatedFlight != null && (areSameDefinition(m_referencePoint, thatSimpleFixedWingCoordinatedFlight.m_referencePoint) && 
                                                                   areSameDefinition(m_windModel, thatSimpleFixedWingCoordinatedFlight.m_windModel) && 
                                                                   areSameDefinition(m_aerodynamicModel, thatSimpleFixedWingCoordinatedFlight.m_aerodynamicModel) && 
                                                                   areSameDefinition(m_mass, thatSimpleFixedWingCoordinatedFlight.m_mass) && 
                                                                   areSameDefinition(m_gravityModel, thatSimpleFixedWingCoordinatedFlight.m_gravityModel));
    }

    /**
     * Gets the hash code for this instance, based on its definition.
     *
     * @return the hash code for this instance.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same five inputs that checkForSameDefinition compares, so two instances with
        // the same definition get the same hash. The leading constant differs from the ones in the
        // nested Axes and Scalar classes of this type, which keeps their hashes apart when they
        // wrap the same flight object.
        return HashCode.combine(new int[]{ -968792371,
                                           super.computeCurrentDefinitionHashCode(),
                                           getDefinitionHashCode(m_referencePoint),
                                           getDefinitionHashCode(m_windModel),
                                           getDefinitionHashCode(m_aerodynamicModel),
                                           getDefinitionHashCode(m_mass),
                                           getDefinitionHashCode(m_gravityModel) });
    }

    /**
     * Adds this object's direct dependencies to the given <see cref="DependencyEnumerator"/>.
     * 
     * @param enumerator The dependency-enumerator to which to add this object's dependencies.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        // Lists the five inputs as direct dependencies, so anything walking the dependency graph
        // from this object, or from the wrappers that enumerate it, reaches the point, wind,
        // aerodynamic, mass and gravity definitions.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_referencePoint);
        enumerator.enumerate(m_windModel);
        enumerator.enumerate(m_aerodynamicModel);
        enumerator.enumerate(m_mass);
        enumerator.enumerate(m_gravityModel);
    }

    /**
     * Gets the point whose kinematic conditions determine the bank angle requirements.
     */
    public final Point getReferencePoint()
    {
        return m_referencePoint;
    }

    /**
     * Sets the point whose kinematic conditions determine the bank angle requirements.
     * 
     * @param value The new value.
     */
    public final void setReferencePoint(Point value)
    {
        // throwIfFrozen makes every setter fail once this object is frozen. Evaluators already
        // created keep the evaluators of the earlier inputs, because the inputs are read only when
        // an evaluator is built.
        throwIfFrozen();
        m_referencePoint = value;
    }

    /**
     * Gets the source of wind information (central body and relative velocity vector).
     */
    public final WindModel getWindModel()
    {
        // The wind model serves two roles here: its central body supplies the inertial frame,
        // fixed frame and shape used for the nadir direction, and its relative velocity vector
        // fixes the first axis of the velocity-aligned axes.
        return m_windModel;
    }

    /**
     * Sets the source of wind information (central body and relative velocity vector).
     * 
     * @param value The new value.
     */
    public final void setWindModel(WindModel value)
    {
        throwIfFrozen();
        m_windModel = value;
    }

    /**
     * Gets the aerodynamic model used for lift and drag forces.
     */
    public final SimpleFixedWingForwardFlightAerodynamics getAerodynamicModel()
    {
        // Never evaluated directly: each coordinated flight evaluator clones it and replaces the
        // clone's angle of attack with a parameter, so whatever angle of attack is set on this
        // model does not affect the results.
        return m_aerodynamicModel;
    }

    /**
     * Sets the aerodynamic model used for lift and drag forces.
     * 
     * @param value The new value.
     */
    public final void setAerodynamicModel(SimpleFixedWingForwardFlightAerodynamics value)
    {
        throwIfFrozen();
        m_aerodynamicModel = value;
    }

    /**
     * Gets the mass of the aircraft.
     */
    public final Scalar getMass()
    {
        // Multiplies the net acceleration components in the force balance, so the thrust required
        // comes out in force units consistent with this mass and the aerodynamic force. Only the
        // angle-of-attack, thrust and body-axes paths evaluate it; the bank angle does not.
        return m_mass;
    }

    /**
     * Sets the mass of the aircraft.
     * 
     * @param value The new value.
     */
    public final void setMass(Scalar value)
    {
        throwIfFrozen();
        m_mass = value;
    }

    /**
     * Gets the gravity model used for computing the bank angle.
     */
    public final Scalar getGravityModel()
    {
        // Evaluated as a single magnitude and subtracted along the third (nadir) axis of the
        // nadir-aligned axes, so it must be in the same units as the reference point's
        // acceleration. Every evaluator path uses it, since all of them compute the bank angle.
        return m_gravityModel;
    }

    /**
     * Sets the gravity model used for computing the bank angle.
     * 
     * @param value The new value.
     */
    public final void setGravityModel(Scalar value)
    {
        throwIfFrozen();
        m_gravityModel = value;
    }

    /**
     * Gets an <see cref="Axes"/> representing the body axes of the aircraft
     * in a coordinated flight turn.
     */
    @Nonnull
    public final Axes getBodyAxes()
    {
        // Each call returns a new wrapper bound to this object; two wrappers from the same flight
        // compare as the same definition through AircraftBodyAxes.checkForSameDefinition.
        return new SimpleFixedWingCoordinatedFlight.AircraftBodyAxes(this);
    }

    /**
     * Gets a scalar representing the bank angle.
     */
    @Nonnull
    public final Scalar getBankAngle()
    {
        // Needs only the reference point, wind model and gravity model; the aerodynamic model and
        // mass may be left unset for this scalar.
        return new SimpleFixedWingCoordinatedFlight.BankAngleScalar(this);
    }

    /**
     * Gets a scalar representing the angle of attack.
     */
    @Nonnull
    public final Scalar getAngleOfAttack()
    {
        // Angle of attack and thrust share the same CoordinatedFlightEvaluator computation and
        // differ only in the element read from its result. Each evaluation runs the full bisection
        // even though only one value is kept.
        return new SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar(this, SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement.ANGLE_OF_ATTACK);
    }

    /**
     * Gets a scalar representing the thrust required.
     */
    @Nonnull
    public final Scalar getThrustRequired()
    {
        // The value is the thrust along the body x axis from the last bisection step, in the units
        // of mass times acceleration.
        return new SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar(this, SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement.THRUST_REQUIRED);
    }

    /**
     * Builds the two axes every evaluator path depends on and returns them through single-element
     * arrays. Both use the relative wind velocity in the central body's inertial axes and the
     * nadir direction under the reference point. One makes the nadir exact and only constrains
     * toward the wind; the other makes the wind exact and only constrains toward the nadir. Reads
     * the wind model and the reference point without checks, so callers validate both first.
     */
    private final void createNadirAxes(@Nonnull Axes[] nadirAlignedAxesOut, @Nonnull Axes[] velocityAxesOut)
    {
        CentralBody centralBody = m_windModel.getCentralBody();
        // The relative velocity vector is applied to the reference point and then re-expressed in
        // the inertial axes, so both axes below are built from the same inertial-axes vector.
        Vector windVectorInFixedFrame = getWindModel().getRelativeVelocityVector().applyServiceProvider(getReferencePoint());
        VectorInAxes windVectorInInertialFrame = new VectorInAxes(windVectorInFixedFrame, centralBody.getInertialFrame().getAxes());
        // The ellipsoid surface normal at the reference point, computed in the fixed frame, is
        // inverted to give the downward direction along which gravity is later removed.
        Vector nadirVector = new VectorInverted(new VectorEllipsoidSurfaceNormal(centralBody.getShape(), centralBody.getFixedFrame(), getReferencePoint()));
        // 3rd axis along the nadir vector, 1st axis constrained toward the relative wind velocity
        nadirAlignedAxesOut[0] = new AxesAlignedConstrained(nadirVector, AxisIndicator.THIRD, windVectorInInertialFrame, AxisIndicator.FIRST);
        // 1st axis along the relative wind velocity, 3rd axis constrained toward the nadir vector
        velocityAxesOut[0] = new AxesAlignedConstrained(windVectorInInertialFrame, AxisIndicator.FIRST, nadirVector, AxisIndicator.THIRD);
    }

    /**
     * Builds the bank angle evaluator for callers that have no axes yet, as the bank angle scalar
     * does. It validates the three inputs this path needs before createNadirAxes dereferences the
     * point and wind model.
     */
    @Nonnull
    private final agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> getBankAngleResultEvaluator(@Nonnull EvaluatorGroup group)
    {
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(getWindModel(), "WindModel");
        PropertyInvalidException.validateNonNull(getGravityModel(), "GravityModel");

        // Build the intermediate axes, then create the evaluator through the group
        // Single-element arrays act as out parameters for createNadirAxes. The initial nulls are
        // always overwritten before use.
        final Axes[] nadirAlignedAxes = new Axes[1];
        final Axes[] windVelocityAxes = new Axes[1];
        createNadirAxes(nadirAlignedAxes, windVelocityAxes);

        // The group invokes createBankAngleResultEvaluator with the two axes as arguments instead
        // of this method building the evaluator itself; the anonymous callback carries the method
        // name and parameter types alongside the direct call.
        return group.createEvaluator(new EvaluatorGroup.Callback2<agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult>, Axes, Axes>(this, "createBankAngleResultEvaluator", new Class[]{ EvaluatorGroup.class, Axes.class, Axes.class }) { public agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> invoke(EvaluatorGroup evalGroup, Axes nadirAxes, Axes velocityAxes) { return createBankAngleResultEvaluator(evalGroup, nadirAxes, velocityAxes); } }, nadirAlignedAxes[0], windVelocityAxes[0]);
    }

    /**
     * For callers that already hold an axes pair, so the bank angle evaluator and the caller's own
     * evaluators are built on the same two axes objects. Only the gravity model is checked because
     * the axes could not have been built without the point and wind model.
     */
    private final agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> getBankAngleResultEvaluator(@Nonnull EvaluatorGroup parentGroup, @Nonnull Axes nadirAlignedAxes, @Nonnull Axes velocityAlignedAxes)
    {
        PropertyInvalidException.validateNonNull(getGravityModel(), "GravityModel");
        return parentGroup.createEvaluator(new EvaluatorGroup.Callback2<agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult>, Axes, Axes>(this, "createBankAngleResultEvaluator", new Class[]{ EvaluatorGroup.class, Axes.class, Axes.class }) { public agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> invoke(EvaluatorGroup evalGroup, Axes nadirAxes, Axes velocityAxes) { return createBankAngleResultEvaluator(evalGroup, nadirAxes, velocityAxes); } }, nadirAlignedAxes, velocityAlignedAxes);
    }

    private final agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> createBankAngleResultEvaluator(@Nonnull EvaluatorGroup selfGroup, @Nonnull Axes nadirAlignedAxes, @Nonnull Axes velocityAlignedAxes)
    {
        CentralBody centralBody = getWindModel().getCentralBody();
        ReferenceFrame inertialFrame = centralBody.getInertialFrame();
        // Observing the point in the inertial frame makes its second derivative an inertial
        // acceleration, which is what the inertial-to-nadir-aligned transformation below rotates.
        PointEvaluator pointEvaluator = GeometryTransformer.observePoint(getReferencePoint(), inertialFrame, selfGroup);
        ScalarEvaluator gravityEvaluator = getGravityModel().getEvaluator(selfGroup);

        // Two transformations are chained rather than one straight to the velocity-aligned axes
        // because gravity has to be removed while the vector is in the nadir-aligned axes, where
        // the nadir is exactly the third axis.
        AxesEvaluator inertialToNadirAlignedEvaluator = GeometryTransformer.getAxesTransformation(inertialFrame.getAxes(), nadirAlignedAxes, selfGroup);
        AxesEvaluator nadirAlignedToVelocityAlignedEvaluator = GeometryTransformer.getAxesTransformation(nadirAlignedAxes, velocityAlignedAxes, selfGroup);

        return new SimpleFixedWingCoordinatedFlight.BankAngleResultEvaluator(selfGroup, pointEvaluator, gravityEvaluator, inertialToNadirAlignedEvaluator, nadirAlignedToVelocityAlignedEvaluator);
    }

    /**
     * Entry point for the angle-of-attack and thrust scalars. It validates the four inputs needed
     * before createNadirAxes; the gravity model is checked later by the bank angle overload that
     * the factory calls.
     */
    @Nonnull
    private final SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator getCoordinatedFlightResultEvaluator(@Nonnull EvaluatorGroup parentGroup)
    {
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(getWindModel(), "WindModel");
        PropertyInvalidException.validateNonNull(getAerodynamicModel(), "AerodynamicModel");
        PropertyInvalidException.validateNonNull(getMass(), "Mass");

        // Build the intermediate axes, then create the evaluator through the group
        final Axes[] nadirAlignedAxes = new Axes[1];
        final Axes[] windVelocityAxes = new Axes[1];
        createNadirAxes(nadirAlignedAxes, windVelocityAxes);

        return parentGroup.createEvaluator(new EvaluatorGroup.Callback2<SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator, Axes, Axes>(this, "createCoordinatedFlightResultEvaluator", new Class[]{ EvaluatorGroup.class, Axes.class, Axes.class }) { public SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator invoke(EvaluatorGroup evalGroup, Axes nadirAxes, Axes velocityAxes) { return createCoordinatedFlightResultEvaluator(evalGroup, nadirAxes, velocityAxes); } }, nadirAlignedAxes[0], windVelocityAxes[0]);
    }

    /**
     * Used by the body axes, which must reuse the same velocity-aligned axes as their defined-in
     * axes. Only the aerodynamic model and mass are checked here, the point and wind having been
     * validated by the caller.
     */
    @Nonnull
    private final SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator getCoordinatedFlightResultEvaluator(@Nonnull EvaluatorGroup parentGroup, @Nonnull Axes nadirAlignedAxes, @Nonnull Axes velocityAlignedAxes)
    {
        PropertyInvalidException.validateNonNull(getAerodynamicModel(), "AerodynamicModel");
        PropertyInvalidException.validateNonNull(getMass(), "Mass");
        return parentGroup.createEvaluator(new EvaluatorGroup.Callback2<SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator, Axes, Axes>(this, "createCoordinatedFlightResultEvaluator", new Class[]{ EvaluatorGroup.class, Axes.class, Axes.class }) { public SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator invoke(EvaluatorGroup evalGroup, Axes nadirAxes, Axes velocityAxes) { return createCoordinatedFlightResultEvaluator(evalGroup, nadirAxes, velocityAxes); } }, nadirAlignedAxes, velocityAlignedAxes);
    }

    @Nonnull
    private final SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator createCoordinatedFlightResultEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Axes nadirAlignedAxes, @Nonnull Axes velocityAlignedAxes)
    {
        // Create a clone model of the one used by the fixed wing model,
        // such that we can modify its Angle of Attack without influencing the
        // original model object.
        SimpleFixedWingForwardFlightAerodynamics localAerodynamicModel = (SimpleFixedWingForwardFlightAerodynamics)getAerodynamicModel().clone(new CopyContext());

        // A fresh parameter and model clone per evaluator, so the bisection can set the angle of
        // attack on each call without touching any other evaluator built from the same flight
        // object.
        DoubleParameter angleOfAttackParameter = new DoubleParameter();

        localAerodynamicModel.setAngleOfAttack(new ParameterizedScalar(angleOfAttackParameter));

        // Modify evaluator so that we can iterate the angle of attack value
        ParameterizedEvaluator1 aeroModelEvaluator = group.parameterize(localAerodynamicModel.getEvaluator(group), 
                                                                        angleOfAttackParameter, 
                                                                        ParameterAction.of(new ParameterAction[]{ ParameterAction.ALLOW_SURPLUS_PARAMETERS, 
                                                                                                                  ParameterAction.ALLOW_MISSING_PARAMETERS }));

        // Passing the same axes objects makes the bank angle evaluator and this evaluator agree on
        // the velocity-aligned axes whose components the force balance combines.
        agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> bankAngleEvaluator = getBankAngleResultEvaluator(group, nadirAlignedAxes, velocityAlignedAxes);
        ScalarEvaluator massEvaluator = getMass().getEvaluator(group);

        // The bank angle result, the parameterized aerodynamic force and the mass are the three
        // inputs the bisection needs at each time.
        return new SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator(group, bankAngleEvaluator, (IParameterizedEvaluator1)aeroModelEvaluator, massEvaluator);
    }

    /**
     * Checks only what createNadirAxes dereferences. The body axes path checks the aerodynamic
     * model and mass later through getCoordinatedFlightResultEvaluator, and gravity through the
     * bank angle overload.
     */
    private final void validatePropertiesForBodyAxes()
    {
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(getWindModel(), "WindModel");
    }

    /**
     * Internal class that holds a bank angle and the net acceleration (less gravity) in the velocity-aligned axes.
     */
    private static final class BankAngleResult implements ImmutableValueType
    {
        /**
         * Leaves the bank angle at zero and the acceleration at the zero Cartesian from the field
         * initializer.
         */
        public BankAngleResult()
        {
        }

        /**
         * The acceleration is the net acceleration with gravity removed, in the velocity-aligned
         * axes: x is along the relative wind, and y and z are the components that determine the
         * bank angle.
         */
        public BankAngleResult(double bankAngle, @Nonnull Cartesian acceleration)
        {
            m_bankAngle = bankAngle;
            m_acceleration = acceleration;
        }

        public final double getBankAngle()
        {
            return m_bankAngle;
        }
        private double m_bankAngle;

        @Nonnull
        public final Cartesian getAcceleration()
        {
            return m_acceleration;
        }
        @Nonnull
        private Cartesian m_acceleration = new Cartesian();

        /**
         * Determines if two values of the same type are equal.
         *
         * @param other the other object being compared for equality.
         *
         * @return <b>true</b> if the two values are equal; otherwise, <b>false</b>.
         */
        @Override
        public boolean equals(Object other)
        {
            if (other == this)
                return true;
    
            if (!(other instanceof SimpleFixedWingCoordinatedFlight.BankAngleResult))
                return false;
    
            SimpleFixedWingCoordinatedFlight.BankAngleResult that = (SimpleFixedWingCoordinatedFlight.BankAngleResult)other;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
            return Double.compare(m_bankAngle , that.m_bankAngle) == 0 && (m_acceleration == null ? that.m_acceleration == null : m_acceleration.equalsType(that.m_acceleration));
        }
    
        /**
         * Computes a hash code for this value.
         *
         * @return A hash code for this value.
         */
        @Override
        public int hashCode()
        {
            int hash = 17;
            // A 31-multiplier combination of both fields; Double.hashCode agrees with
            // Double.compare equality for the angle.
            hash = 31*hash + Double.hashCode(m_bankAngle);
            hash = 31*hash + Objects.hashCode(m_acceleration);
            return hash;
        }
    }
    
    /**
     * Produces the bank angle and net acceleration at one time from four inputs: the inertial
     * motion of the reference point, the gravity magnitude, the rotation from inertial to
     * nadir-aligned axes, and the rotation from those to the velocity-aligned axes. Its fields
     * change only when references are remapped during copying.
     */
    private static final class BankAngleResultEvaluator extends agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult>
    {
        public BankAngleResultEvaluator(@Nonnull EvaluatorGroup group, @Nonnull PointEvaluator pointEvaluator, @Nonnull ScalarEvaluator gravityEvaluator, @Nonnull AxesEvaluator inertialToNadirAlignedVelocityConstrainedEvaluator, @Nonnull AxesEvaluator nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator)
        {
            super(group);
            // Nulls are rejected when the evaluator is built, not during evaluation.
            if (pointEvaluator == null)
                throw new ArgumentNullException("pointEvaluator");

            if (gravityEvaluator == null)
                throw new ArgumentNullException("gravityEvaluator");
            if (inertialToNadirAlignedVelocityConstrainedEvaluator == null)
                throw new ArgumentNullException("inertialToNadirAlignedVelocityConstrainedEvaluator");
            if (nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator == null)
                throw new ArgumentNullException("nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator");

            m_pointEvaluator = pointEvaluator;
            m_gravityEvaluator = gravityEvaluator;
            m_inertialToNadirAlignedVelocityConstrainedEvaluator = inertialToNadirAlignedVelocityConstrainedEvaluator;
            m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator = nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator;
        }

        private BankAngleResultEvaluator(@Nonnull SimpleFixedWingCoordinatedFlight.BankAngleResultEvaluator copyFrom, @Nonnull CopyContext context)
        {
            super(copyFrom, context);
            // Copies the references first and then remaps them all at once through
            // updateEvaluatorReferences, so copying and remapping share one code path.
            m_pointEvaluator = copyFrom.m_pointEvaluator;
            m_gravityEvaluator = copyFrom.m_gravityEvaluator;
            m_inertialToNadirAlignedVelocityConstrainedEvaluator = copyFrom.m_inertialToNadirAlignedVelocityConstrainedEvaluator;
            m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator = copyFrom.m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator;
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            // Called by the copy constructor. Any new evaluator field must be added here, or a
            // copy would keep pointing at the evaluator of the instance it was copied from.
            m_pointEvaluator = context.updateReference(m_pointEvaluator);
            m_gravityEvaluator = context.updateReference(m_gravityEvaluator);
            m_inertialToNadirAlignedVelocityConstrainedEvaluator = context.updateReference(m_inertialToNadirAlignedVelocityConstrainedEvaluator);
            m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator = context.updateReference(m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new SimpleFixedWingCoordinatedFlight.BankAngleResultEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag means repeated disposal does nothing further. Only explicit disposal, with
            // disposing true, closes the four input evaluators.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;

                m_pointEvaluator.close();
                m_gravityEvaluator.close();
                m_inertialToNadirAlignedVelocityConstrainedEvaluator.close();
                m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator.close();
            }
        }
        private boolean m_isDisposed;

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
        {
            // EvaluatorHelper combines the requested intervals with the availability of all four
            // inputs.
            return EvaluatorHelper.getAvailabilityIntervals(timeIntervals, new IAvailability[]{ m_pointEvaluator, m_gravityEvaluator, m_inertialToNadirAlignedVelocityConstrainedEvaluator, m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator });
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, new IAvailability[]{ m_pointEvaluator, m_gravityEvaluator, m_inertialToNadirAlignedVelocityConstrainedEvaluator, m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator });
        }

        @Override
        public boolean getIsTimeVarying()
        {
            // Time-varying if any input is, and thread-aware only if all inputs are; the same four
            // evaluators are listed in each of these methods.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(new IIsTimeVarying[]{ m_pointEvaluator, m_gravityEvaluator, m_inertialToNadirAlignedVelocityConstrainedEvaluator, m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator });
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[]{ m_pointEvaluator, m_gravityEvaluator, m_inertialToNadirAlignedVelocityConstrainedEvaluator, m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator });
        }

        @Override
        @Nonnull
        public SimpleFixedWingCoordinatedFlight.BankAngleResult evaluate(@Nonnull JulianDate tdbJulianDate)
        {
            // We need acceleration to compute the bank angle
            Motion1<Cartesian> inertialMotion = m_pointEvaluator.evaluate(tdbJulianDate, 2);
            // Requesting two derivatives does not guarantee them. A point that supplies only
            // position or velocity yields a lower order, and the evaluation throws instead of
            // reading an acceleration that is absent.
            if (inertialMotion.getOrder() < 2)
                throw new IllegalStateException(Localization.getBankAngleRequiresPointWithAcceleration());

            // One gravity value per time, applied only along the nadir axis.
            double gravity = m_gravityEvaluator.evaluate(tdbJulianDate);

            Cartesian acceleration = inertialMotion.getSecondDerivative();
            // Both rotations are evaluated at the same time as the acceleration, so the resulting
            // components belong to one instant.
            UnitQuaternion inertialToNadirAlignedVelocityOrientation = m_inertialToNadirAlignedVelocityConstrainedEvaluator.evaluate(tdbJulianDate);
            UnitQuaternion nadirAlignedVelocityOrientationToFinal = m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator.evaluate(tdbJulianDate);

            // Remove gravity along the nadir axis, then rotate the acceleration into the velocity-aligned axes
            // so that we can compute the bank angle
            Cartesian netAcceleration = Cartesian.subtract(acceleration.rotate(inertialToNadirAlignedVelocityOrientation), new Cartesian(0.0, 0.0, gravity)).rotate(nadirAlignedVelocityOrientationToFinal);

            // When both cross-wind components are exactly zero, atan2 has no direction to report,
            // so the evaluation throws. For example, an acceleration equal to gravity straight
            // along the nadir leaves a zero net vector. Arbitrarily small nonzero values pass and
            // give a defined angle.
            if (netAcceleration.getY() * netAcceleration.getY() + netAcceleration.getZ() * netAcceleration.getZ() == 0.0)
                throw new IllegalStateException(Localization.getBankAngleIndeterminate());

            // Measured from the direction opposite the third axis, with a result between −π and π.
            // Level flight with no acceleration gives a net of (0, 0, −g) and atan2(0, g) = 0. A
            // net y of 9.8 with z of −9.8 gives atan2(9.8, 9.8) = π/4, and a negative y gives a
            // negative bank.
            double bankAngle = Math.atan2(netAcceleration.getY(), -netAcceleration.getZ());
            // The full net acceleration is kept because the coordinated flight evaluator uses its
            // x component for thrust and its y and z components for the vertical force term.
            return new SimpleFixedWingCoordinatedFlight.BankAngleResult(bankAngle, netAcceleration);
        }

        /**
         * Observed in the central body's inertial frame; it must supply motion up to the second
         * derivative.
         */
        @Nonnull
        private PointEvaluator m_pointEvaluator;

        @Nonnull
        private ScalarEvaluator m_gravityEvaluator;

        /**
         * Rotates inertial-axes vectors into the axes whose third axis is the nadir.
         */
        @Nonnull
        private AxesEvaluator m_inertialToNadirAlignedVelocityConstrainedEvaluator;

        /**
         * Rotates from the nadir-aligned axes into the axes whose first axis is the relative wind.
         */
        @Nonnull
        private AxesEvaluator m_nadirAlignedVelocityConstrainedToVelocityAlignedNadirConstrainedEvaluator;
    }
    

    /**
     * Internal class that holds the result of a coordinated flight model evaluation.
     */
    private static final class CoordinatedFlightResult implements ImmutableValueType
    {
        /**
         * Leaves both scalars at zero and the orientation and force at their field initializers.
         */
        public CoordinatedFlightResult()
        {
        }

        /**
         * The orientation is relative to the velocity-aligned axes, and the aerodynamic force is
         * the one at the returned angle of attack.
         */
        public CoordinatedFlightResult(double angleOfAttack, double thrustRequired, @Nonnull UnitQuaternion orientation, @Nonnull Cartesian aerodynamicForce)
        {
            m_angleOfAttack = angleOfAttack;
            m_thrustRequired = thrustRequired;
            m_orientation = orientation;
            m_aerodynamicForce = aerodynamicForce;
        }

        public final double getAngleOfAttack()
        {
            return m_angleOfAttack;
        }
        private double m_angleOfAttack;

        public final double getThrustRequired()
        {
            return m_thrustRequired;
        }
        private double m_thrustRequired;

        @Nonnull
        public final UnitQuaternion getOrientation()
        {
            return m_orientation;
        }
        @Nonnull
        private UnitQuaternion m_orientation = new UnitQuaternion();

        @Nonnull
        public final Cartesian getAerodynamicForce()
        {
            return m_aerodynamicForce;
        }
        @Nonnull
        private Cartesian m_aerodynamicForce = new Cartesian();

        /**
         * Determines if two values of the same type are equal.
         *
         * @param other the other object being compared for equality.
         *
         * @return <b>true</b> if the two values are equal; otherwise, <b>false</b>.
         */
        @Override
        public boolean equals(Object other)
        {
            if (other == this)
                return true;

            if (!(other instanceof SimpleFixedWingCoordinatedFlight.CoordinatedFlightResult))
                return false;

            SimpleFixedWingCoordinatedFlight.CoordinatedFlightResult that = (SimpleFixedWingCoordinatedFlight.CoordinatedFlightResult)other;
            // Uses the same Double.compare semantics as BankAngleResult for both scalars, then
            // compares the orientation and force with equalsType.
            return Double.compare(m_angleOfAttack , that.m_angleOfAttack) == 0 && Double.compare(m_thrustRequired , that.m_thrustRequired) == 0 && (m_orientation == null ? that.m_orientation == null : m_orientation.equalsType(that.m_orientation)) && (m_aerodynamicForce == null ? that.m_aerodynamicForce == null : m_aerodynamicForce.equalsType(that.m_aerodynamicForce));
        }

        /**
         * Computes a hash code for this value.
         *
         * @return A hash code for this value.
         */
        @Override
        public int hashCode()
        {
            // The four fields are combined in the same order that equals checks them.
            int hash = 17;
            hash = 31*hash + Double.hashCode(m_angleOfAttack);
            hash = 31*hash + Double.hashCode(m_thrustRequired);
            hash = 31*hash + Objects.hashCode(m_orientation);
            hash = 31*hash + Objects.hashCode(m_aerodynamicForce);
            return hash;
        }
    }
    
    /**
     * Selects which value CoordinatedFlightResultScalar reads from a CoordinatedFlightResult; the
     * integer values are the ones getFromValue accepts.
     */
    private enum CoordinatedFlightResultElement implements Enumeration
    {
        ANGLE_OF_ATTACK(0),

        THRUST_REQUIRED(1);

        private CoordinatedFlightResultElement(int value)
        {
            intValue = value;
        }

        private final int intValue;

        public int getValue()
        {
            return intValue;
        }
    
        /**
         * Converts an integral value to a CoordinatedFlightResultElement instance supported by this class.
         *
         * @param value An integral value to convert to a CoordinatedFlightResultElement enumeration value.
         * @return One of the CoordinatedFlightResultElement values.
         */
        @Nonnull
        public static SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement getFromValue(int value)
        {
            // Only 0 and 1 map to constants; any other integer, including negatives, throws
            // IllegalArgumentException.
            switch (value)
            {
                case 0:
                    return SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement.ANGLE_OF_ATTACK;
                case 1:
                    return SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement.THRUST_REQUIRED;
                default:

                    throw new IllegalArgumentException("Undefined enum value.");
            }
        }

        /**
         * Returns the default value for this enumeration type.
         *
         * @return the default value for this enumeration type.
         */
        @Nonnull
        public static SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement getDefault()
        {
            // ANGLE_OF_ATTACK is also the initial value of the element fields in the result scalar
            // and its evaluator, before their constructors overwrite them.
            return ANGLE_OF_ATTACK;
        }
    }

    /**
     * At each time, solves for the angle of attack at which the forces along the banked vertical
     * axis balance and for the thrust that goes with it. It then builds the body orientation from
     * the bank angle and that angle of attack. It holds one parameterized aerodynamic evaluator
     * whose only parameter is the angle of attack.
     */
    private static final class CoordinatedFlightEvaluator extends agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.CoordinatedFlightResult>
    {
        public CoordinatedFlightEvaluator(@Nonnull EvaluatorGroup group, @Nonnull agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> bankAngleEvaluator, @Nonnull IParameterizedEvaluator1<Motion1<Double>, Cartesian> aerodynamicForceEvaluator, @Nonnull ScalarEvaluator massEvaluator)
        {
            super(group);
            // Nulls are rejected when the evaluator is built, so a failing factory call surfaces
            // here and not during evaluation.
            if (bankAngleEvaluator == null)
                throw new ArgumentNullException("bankAngleEvaluator");

            if (aerodynamicForceEvaluator == null)
                throw new ArgumentNullException("aerodynamicForceEvaluator");
            if (massEvaluator == null)
                throw new ArgumentNullException("massEvaluator");

            m_bankAngleEvaluator = bankAngleEvaluator;
            m_aerodynamicForceEvaluator = aerodynamicForceEvaluator;
            m_massEvaluator = massEvaluator;
        }

        private CoordinatedFlightEvaluator(@Nonnull SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator copyFrom, @Nonnull CopyContext context)
        {
            super(copyFrom, context);
            m_bankAngleEvaluator = copyFrom.m_bankAngleEvaluator;
            m_aerodynamicForceEvaluator = copyFrom.m_aerodynamicForceEvaluator;
            m_massEvaluator = copyFrom.m_massEvaluator;
            // Copies the references and then remaps all three through updateEvaluatorReferences,
            // as the bank angle evaluator does.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_bankAngleEvaluator = context.updateReference(m_bankAngleEvaluator);
            m_aerodynamicForceEvaluator = context.updateReference(m_aerodynamicForceEvaluator);
            m_massEvaluator = context.updateReference(m_massEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // The flag means repeated disposal does nothing further; the bank angle, aerodynamic
            // and mass evaluators are closed only on explicit disposal.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;

                m_bankAngleEvaluator.close();
                m_aerodynamicForceEvaluator.close();
                m_massEvaluator.close();
            }
        }
        private boolean m_isDisposed;

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
        {
            // Combined by EvaluatorHelper over the three input evaluators.
            return EvaluatorHelper.getAvailabilityIntervals(timeIntervals, m_bankAngleEvaluator, m_aerodynamicForceEvaluator, m_massEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_bankAngleEvaluator, m_aerodynamicForceEvaluator, m_massEvaluator);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            // Fixed at true regardless of the inputs; the body-axes and scalar wrappers report
            // this value unchanged.
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // Fixed at false regardless of the inputs. The wrappers report it unchanged, so none
            // of the public evaluators built here report getIsThreadSafe as true.
            return false;
        }

        @Override
        @Nonnull
        public SimpleFixedWingCoordinatedFlight.CoordinatedFlightResult evaluate(@Nonnull JulianDate tdbJulianDate)
        {
            // The bisection stops once the bracket is no wider than 0.001 degrees, about 1.745e-5
            // radians.
            double angleOfAttackEpsilon = Trig.degreesToRadians(1.0E-3);

            // The bank angle result is computed first, so its exceptions for a missing
            // acceleration or an indeterminate bank propagate unchanged.
            SimpleFixedWingCoordinatedFlight.BankAngleResult bankAngleResult = m_bankAngleEvaluator.evaluate(tdbJulianDate);
            double sinBankAngle = Math.sin(bankAngleResult.getBankAngle());
            double cosBankAngle = Math.cos(bankAngleResult.getBankAngle());
            double mass = m_massEvaluator.evaluate(tdbJulianDate);

            // Mass times the net acceleration projected onto the banked vertical axis. Because the
            // bank angle came from atan2(y, −z), this equals minus mass times the cross-wind
            // magnitude. For y = 3, z = −4 and mass 1000: sinφ = 0.6, cosφ = 0.8, and 1000·(−0.6·3
            // + 0.8·(−4)) = −5000 = −1000·5.
            double lowForcesTerm = (mass * (-sinBankAngle * (bankAngleResult.getAcceleration().getY()) + cosBankAngle * bankAngleResult.getAcceleration().getZ()));
            // Mass times the along-wind acceleration: the part of the balance that thrust and the
            // aerodynamic x force must supply together.
            double accelerationTerm = mass * bankAngleResult.getAcceleration().getX();

            // The sign of the vertical force at zero angle of attack selects the search interval
            Cartesian aerodynamicForceAtZeroAngleOfAttack = m_aerodynamicForceEvaluator.evaluate(tdbJulianDate, new Motion1(new Double[]{ Double.valueOf(0.0) }));
            // The same expression the loop computes at zero angle of attack, where the thrust term
            // times sin α vanishes. For lowForcesTerm −5000 and an aerodynamic z of −3000, it
            // gives −2000.
            double verticalForceAtZeroAngleOfAttack = (lowForcesTerm + -(aerodynamicForceAtZeroAngleOfAttack.getZ()));

            // Use bisection to find the angle of attack that balances the vertical forces.
            double minimumAngleOfAttack = -Math.PI / 2.0;
            double maximumAngleOfAttack = +Math.PI / 2.0;
            // Applies the loop's own sign rule once, at zero. With −2000 the lower bound becomes 0
            // and the search runs over [0, π/2]; a zero or positive value searches [−π/2, 0].
            if (verticalForceAtZeroAngleOfAttack < 0.0)
                minimumAngleOfAttack = 0.0;
            else
                maximumAngleOfAttack = 0.0;

            // Number of bisection steps needed to reach the tolerance.
            long maximumIterationCount = (long)(Math.log((maximumAngleOfAttack - minimumAngleOfAttack) / angleOfAttackEpsilon) / Math.log(2)) + 1;
            // Starts at −1 so the first pass counts as zero. With the half range π/2 (90 degrees)
            // and a tolerance of 0.001 degrees, the cap above is floor(log2(90000)) + 1 = 17.
            // After the pass numbered 16, the bracket is 90000/131072 ≈ 0.69 of the tolerance, so
            // the width test ends the loop after 17 passes, before the cap applies.
            long iterationCount = -1;
            // Declared outside the loop so the values from the last pass survive it; the do-while
            // guarantees at least one pass, which makes them definitely assigned.
            double angleOfAttack;
            double headThrust;
            Cartesian aerodynamicForce;
            do
            {
                iterationCount++;

                // Each pass evaluates at the midpoint, and the values returned come from the last
                // midpoint, not from the center of the final bracket.
                angleOfAttack = (maximumAngleOfAttack + minimumAngleOfAttack) / 2.0;
                double alphaCos = Math.cos(angleOfAttack);
                double alphaSin = Math.sin(angleOfAttack);

                // Setting the parameter to this angle and evaluating the cloned model gives its
                // aerodynamic force at this time and angle of attack. The code combines its x and
                // z components directly with the velocity-aligned net acceleration.
                aerodynamicForce = m_aerodynamicForceEvaluator.evaluate(tdbJulianDate, new Motion1(new Double[]{ Double.valueOf(angleOfAttack) }));

                // N.B.: axial sign swap here
                double xForce = -aerodynamicForce.getX();
                // The vertical balance without thrust: the mass term less the aerodynamic z
                // component.
                double zForce = lowForcesTerm + -aerodynamicForce.getZ();

                // Thrust along the body x axis, tilted by α, whose along-wind share T cos α must
                // equal accelerationTerm + xForce. Mass 1000, an along-wind acceleration of 0.5
                // and an aerodynamic x of −200 give 500 + 200 = 700. At α = 0.1 rad that is 700 /
                // 0.995 ≈ 703.5. Midpoints stay strictly inside ±π/2, so cos α stays positive.
                headThrust = (accelerationTerm + xForce) / alphaCos;

                // Adds the thrust's share along the banked vertical axis; continuing the example,
                // 703.5 · sin 0.1 ≈ 70.2 is added to zForce.
                double resultingVerticalForce = zForce + headThrust * alphaSin;
                // A negative total moves the lower bound up to this angle; otherwise the upper
                // bound comes down, halving the bracket on each pass. If the sign never changes
                // inside the chosen half, the midpoints close in on its outer end and no exception
                // is raised.
                if (resultingVerticalForce < 0.0)
                    minimumAngleOfAttack = angleOfAttack;
                else
                    maximumAngleOfAttack = angleOfAttack;
            }
            while (iterationCount < maximumIterationCount && Math.abs(maximumAngleOfAttack - minimumAngleOfAttack) > angleOfAttackEpsilon);

            // Build the body orientation from the bank angle and the angle of attack.
            double sinAngleOfAttack = Math.sin(angleOfAttack);
            double cosAngleOfAttack = Math.cos(angleOfAttack);
            // For α = 0 the matrix reduces to rows (1,0,0), (0,cosφ,sinφ), (0,−sinφ,cosφ), and for
            // φ = 0 to (cosα,0,−sinα), (0,1,0), (sinα,0,cosα). In general it is the α-only matrix
            // times the φ-only matrix, in that order. With both angles zero it is the identity, so
            // the body axes coincide with the velocity-aligned axes.
            Matrix3By3 rotationMatrix = new Matrix3By3(cosAngleOfAttack, sinBankAngle * sinAngleOfAttack, -cosBankAngle * sinAngleOfAttack, 0.0, cosBankAngle, sinBankAngle, sinAngleOfAttack, -sinBankAngle * cosAngleOfAttack, cosBankAngle * cosAngleOfAttack);
            // The quaternion is relative to the velocity-aligned axes, which the body axes
            // evaluator reports as its defined-in axes.
            UnitQuaternion bodyOrientation = new UnitQuaternion(rotationMatrix);
            // headThrust and aerodynamicForce come from the same last pass as angleOfAttack, so
            // the three values are consistent with each other.
            return new SimpleFixedWingCoordinatedFlight.CoordinatedFlightResult(angleOfAttack, headThrust, bodyOrientation, aerodynamicForce);
        }

        /**
         * Must be built on the same velocity-aligned axes as this evaluator's consumers, since its
         * acceleration components are used as given.
         */
        @Nonnull
        private agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> m_bankAngleEvaluator;

        /**
         * Takes a one-element Motion1 holding the angle of attack in radians and returns the
         * aerodynamic force of the cloned model at that angle.
         */
        @Nonnull
        private IParameterizedEvaluator1<Motion1<Double>, Cartesian> m_aerodynamicForceEvaluator;

        @Nonnull
        private ScalarEvaluator m_massEvaluator;
    }

    /**
     * Axes whose orientation, relative to the wind-velocity-aligned axes, is the coordinated
     * flight body orientation. It holds only the flight object and reads that object's properties
     * when an evaluator is requested.
     */
    private static final class AircraftBodyAxes extends Axes
    {
        public AircraftBodyAxes(SimpleFixedWingCoordinatedFlight coordinatedFlight)
        {
            m_coordinatedFlight = coordinatedFlight;
        }

        private AircraftBodyAxes(@Nonnull SimpleFixedWingCoordinatedFlight.AircraftBodyAxes copyFrom, @Nonnull CopyContext context)
        {
            super(copyFrom, context);
            // The flight reference is remapped through the context like any other definitional
            // reference.
            m_coordinatedFlight = context.updateReference(copyFrom.m_coordinatedFlight);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new SimpleFixedWingCoordinatedFlight.AircraftBodyAxes(this, context);
        }

        /**
         * Returns whether the given {@link Axes} represents the same definition as this instance.
         *
         * @param obj the {@link Axes} instance to compare to this instance.
         *
         * @return <b>true</b> if <paramref name="obj"/> represents the same definition as this instance; otherwise, <b>false</b>.
         */
        @Override
        protected boolean checkForSameDefinition(Axes obj)
        {
            SimpleFixedWingCoordinatedFlight.AircraftBodyAxes thatCoordinatedFlightBodyAxes = (obj instanceof SimpleFixedWingCoordinatedFlight.AircraftBodyAxes) ? (SimpleFixedWingCoordinatedFlight.AircraftBodyAxes)obj : null;
            // Two body axes are the same definition exactly when their flight objects are, since
            // that reference is their only state.
            return thatCoordinatedFlightBodyAxes != null && areSameDefinition(m_coordinatedFlight, thatCoordinatedFlightBodyAxes.m_coordinatedFlight);
        }

        /**
         * Gets the hash code for this instance, based on its definition.
         *
         * @return the hash code for this instance.
         */
        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(-968792375,
                                    super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_coordinatedFlight));
        }

        /**
         * Adds this object's direct dependencies to the given <see cref="DependencyEnumerator"/>.
         * 
         * @param enumerator The dependency-enumerator to which to add this object's dependencies.
         */
        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            // Enumerating the flight object makes its five inputs reachable from these axes.
            enumerator.enumerate(m_coordinatedFlight);
        }

        @Override
        public AxesEvaluator getEvaluator(EvaluatorGroup group)
        {
            if (group == null)
                throw new ArgumentNullException("group");

            // Validates the point and wind model before the group runs the callback, because
            // createNadirAxes dereferences both.
            m_coordinatedFlight.validatePropertiesForBodyAxes();

            return group.createEvaluator(new EvaluatorGroup.Callback0<AxesEvaluator>(this, "createEvaluator", new Class[]{ EvaluatorGroup.class }) { public AxesEvaluator invoke(EvaluatorGroup evalGroup) { return createEvaluator(evalGroup); } });
        }

        @Nonnull
        private AxesEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
        {
            final Axes[] nadirAlignedAxes = new Axes[1];
            final Axes[] windVelocityAxes = new Axes[1];
            // A new axes pair is built for each evaluator. The velocity-aligned axes are used both
            // inside the coordinated flight computation and as the defined-in axes, so the
            // orientation is reported in the same axes it was computed against.
            m_coordinatedFlight.createNadirAxes(nadirAlignedAxes, windVelocityAxes);

            SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator coordinatedFlightEvaluator = m_coordinatedFlight.getCoordinatedFlightResultEvaluator(group, nadirAlignedAxes[0], windVelocityAxes[0]);

            return new SimpleFixedWingCoordinatedFlight.AircraftBodyAxes.Evaluator(group, coordinatedFlightEvaluator, windVelocityAxes[0]);
        }

        /**
         * Adapts the coordinated flight evaluator to an AxesEvaluator that exposes only the
         * orientation from each result.
         */
        private static final class Evaluator extends AxesEvaluator
        {
            public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator coordinatedFlightEvaluator, @Nonnull Axes definedInAxes)
            {
                super(group);
                if (coordinatedFlightEvaluator == null)
                    throw new ArgumentNullException("coordinatedFlightEvaluator");

                m_definedIn = definedInAxes;
                m_coordinatedFlightEvaluator = coordinatedFlightEvaluator;
            }

            private Evaluator(@Nonnull SimpleFixedWingCoordinatedFlight.AircraftBodyAxes.Evaluator copyFrom, @Nonnull CopyContext context)
            {
                super(copyFrom, context);
                // m_definedIn is remapped here because updateEvaluatorReferences handles only the
                // evaluator field, not the axes.
                m_definedIn = context.updateReference(copyFrom.m_definedIn);
                m_coordinatedFlightEvaluator = copyFrom.m_coordinatedFlightEvaluator;
                updateEvaluatorReferences(context);
            }

            @Override
            public void updateEvaluatorReferences(CopyContext context)
            {
                m_coordinatedFlightEvaluator = context.updateReference(m_coordinatedFlightEvaluator);
            }

            @Override
            public Object clone(CopyContext context)
            {
                return new SimpleFixedWingCoordinatedFlight.AircraftBodyAxes.Evaluator(this, context);
            }

            @Override
            protected void dispose(boolean disposing)
            {
                if (!m_isDisposed && disposing)
                {
                    m_isDisposed = true;

                    // Closing the coordinated flight evaluator in turn closes the bank angle,
                    // aerodynamic and mass evaluators it holds.
                    m_coordinatedFlightEvaluator.close();
                }
            }
            private boolean m_isDisposed;

            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
            {
                // Availability, time variation and thread-awareness all come from the coordinated
                // flight evaluator unchanged.
                return m_coordinatedFlightEvaluator.getAvailabilityIntervals(timeIntervals);
            }

            @Override
            public boolean isAvailable(@Nonnull JulianDate date)
            {
                return m_coordinatedFlightEvaluator.isAvailable(date);
            }

            @Override
            public boolean getIsTimeVarying()
            {
                return m_coordinatedFlightEvaluator.getIsTimeVarying();
            }

            @Override
            public boolean getIsThreadSafe()
            {
                return m_coordinatedFlightEvaluator.getIsThreadSafe();
            }

            @Override
            public TimeIntervalCollection1<Axes> getDefinedInIntervals()
            {
                // The same velocity-aligned axes object serves as the defined-in axes for all
                // time.
                return createConstantDefinedIn(m_definedIn);
            }

            @Override
            @Nonnull
            public UnitQuaternion evaluate(@Nonnull JulianDate tdbJulianDate)
            {
                // Runs the full bisection and discards the angle of attack, thrust and force.
                return m_coordinatedFlightEvaluator.evaluate(tdbJulianDate).getOrientation();
            }

            @Override
            @Nonnull
            public Motion2<UnitQuaternion, Cartesian> evaluate(@Nonnull JulianDate tdbJulianDate, int desiredDerivatives)
            {
                // desiredDerivatives is not used: the motion holds only the orientation and an
                // empty rate array, so no angular velocity or higher derivative is supplied.
                return new Motion2(evaluate(tdbJulianDate), new Cartesian[0]);
            }

            @Nonnull
            private Axes m_definedIn;

            @Nonnull
            private SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator m_coordinatedFlightEvaluator;
        }

        /**
         * A reference to the flight object, not a copy, so property changes made before freezing
         * affect evaluators created afterwards.
         */
        private SimpleFixedWingCoordinatedFlight m_coordinatedFlight;
    }

    /**
     * Scalar whose value is the coordinated-turn bank angle in radians, between −π and π; it needs
     * no aerodynamic model or mass.
     */
    private static final class BankAngleScalar extends Scalar
    {
        public BankAngleScalar(SimpleFixedWingCoordinatedFlight coordinatedFlight)
        {
            m_coordinatedFlight = coordinatedFlight;
        }

        private BankAngleScalar(@Nonnull SimpleFixedWingCoordinatedFlight.BankAngleScalar copyFrom, @Nonnull CopyContext context)
        {
            super(copyFrom, context);
            m_coordinatedFlight = context.updateReference(copyFrom.m_coordinatedFlight);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new SimpleFixedWingCoordinatedFlight.BankAngleScalar(this, context);
        }

        /**
         * Returns whether the given {@link Scalar} represents the same definition as this instance.
         *
         * @param obj the {@link Scalar} instance to compare to this instance.
         *
         * @return <b>true</b> if <paramref name="obj"/> represents the same definition as this instance; otherwise, <b>false</b>.
         */
        @Override
        protected final boolean checkForSameDefinition(Scalar obj)
        {
            SimpleFixedWingCoordinatedFlight.BankAngleScalar thatCoordinatedFlightBankAngle = (obj instanceof SimpleFixedWingCoordinatedFlight.BankAngleScalar) ? (SimpleFixedWingCoordinatedFlight.BankAngleScalar)obj : null;
            return thatCoordinatedFlightBankAngle != null && areSameDefinition(m_coordinatedFlight, thatCoordinatedFlightBankAngle.m_coordinatedFlight);
        }

        /**
         * Gets the hash code for this instance, based on its definition.
         *
         * @return the hash code for this instance.
         */
        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(-968792376,
                                    super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_coordinatedFlight));
        }

        /**
         * Adds this object's direct dependencies to the given <see cref="DependencyEnumerator"/>.
         * 
         * @param enumerator The dependency-enumerator to which to add this object's dependencies.
         */
        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_coordinatedFlight);
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            if (group == null)
                throw new ArgumentNullException("group");

            return group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", new Class[]{ EvaluatorGroup.class }) { public ScalarEvaluator invoke(EvaluatorGroup evalGroup) { return createEvaluator(evalGroup); } });
        }

        @Nonnull
        private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
        {
            // Uses the overload that validates point, wind and gravity and builds its own axes
            // pair, since this scalar has no other evaluator to share axes with.
            agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> bankAngleResultEvaluator = m_coordinatedFlight.getBankAngleResultEvaluator(group);

            return new SimpleFixedWingCoordinatedFlight.BankAngleScalar.Evaluator(group, bankAngleResultEvaluator);
        }

        /**
         * Adapts the bank angle evaluator to a ScalarEvaluator; the acceleration part of each
         * result is dropped.
         */
        private static final class Evaluator extends ScalarEvaluator
        {
            public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> bankAngleResultEvaluator)
            {
                super(group);
                if (bankAngleResultEvaluator == null)
                    throw new ArgumentNullException("bankAngleResultEvaluator");

                m_bankAngleResultEvaluator = bankAngleResultEvaluator;
            }

            private Evaluator(@Nonnull SimpleFixedWingCoordinatedFlight.BankAngleScalar.Evaluator copyFrom, @Nonnull CopyContext context)
            {
                super(copyFrom, context);
                m_bankAngleResultEvaluator = copyFrom.m_bankAngleResultEvaluator;
                updateEvaluatorReferences(context);
            }

            @Override
            public void updateEvaluatorReferences(CopyContext context)
            {
                m_bankAngleResultEvaluator = context.updateReference(m_bankAngleResultEvaluator);
            }

            @Override
            public Object clone(CopyContext context)
            {
                return new SimpleFixedWingCoordinatedFlight.BankAngleScalar.Evaluator(this, context);
            }

            @Override
            protected void dispose(boolean disposing)
            {
                if (!m_isDisposed && disposing)
                {
                    m_isDisposed = true;

                    m_bankAngleResultEvaluator.close();
                }
            }
            private boolean m_isDisposed;

            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
            {
                return m_bankAngleResultEvaluator.getAvailabilityIntervals(timeIntervals);
            }

            @Override
            public boolean isAvailable(@Nonnull JulianDate date)
            {
                return m_bankAngleResultEvaluator.isAvailable(date);
            }

            @Override
            public boolean getIsTimeVarying()
            {
                return m_bankAngleResultEvaluator.getIsTimeVarying();
            }

            @Override
            public boolean getIsThreadSafe()
            {
                return m_bankAngleResultEvaluator.getIsThreadSafe();
            }

            @Override
            public Double evaluate(@Nonnull JulianDate tdbJulianDate)
            {
                // Exceptions from the bank angle computation, for a missing acceleration or an
                // indeterminate bank, propagate from here.
                return m_bankAngleResultEvaluator.evaluate(tdbJulianDate).getBankAngle();
            }

            @Override
            @Nonnull
            public Motion1<Double> evaluate(@Nonnull JulianDate tdbJulianDate, int desiredDerivatives)
            {
                // desiredDerivatives is not used; the motion holds only the value, with no rate of
                // change of bank.
                return new Motion1(new Double[]{ evaluate(tdbJulianDate) });
            }

            @Nonnull
            private agi.foundation.Evaluator<SimpleFixedWingCoordinatedFlight.BankAngleResult> m_bankAngleResultEvaluator;
        }

        private SimpleFixedWingCoordinatedFlight m_coordinatedFlight;
    }

    /**
     * Scalar exposing one element of the coordinated flight result, chosen by m_element; the
     * angle-of-attack and thrust scalars of one flight differ only in that field.
     */
    private static final class CoordinatedFlightResultScalar extends Scalar
    {
        public CoordinatedFlightResultScalar(SimpleFixedWingCoordinatedFlight coordinatedFlight, @Nonnull SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement element)
        {
            m_coordinatedFlight = coordinatedFlight;
            m_element = element;
        }

        private CoordinatedFlightResultScalar(@Nonnull SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar copyFrom, @Nonnull CopyContext context)
        {
            super(copyFrom, context);
            // The enum constant is copied directly; only the flight reference goes through the
            // context.
            m_element = copyFrom.m_element;
            m_coordinatedFlight = context.updateReference(copyFrom.m_coordinatedFlight);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar(this, context);
        }

        /**
         * Returns whether the given {@link Scalar} represents the same definition as this instance.
         *
         * @param obj the {@link Scalar} instance to compare to this instance.
         *
         * @return <b>true</b> if <paramref name="obj"/> represents the same definition as this instance; otherwise, <b>false</b>.
         */
        @Override
        protected boolean checkForSameDefinition(Scalar obj)
        {
            SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar thatCoordinatedFlightResultScalar = (obj instanceof SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar) ? (SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar)obj : null;
            // Includes the element, so the angle-of-attack and thrust scalars of the same flight
            // are different definitions.
            return thatCoordinatedFlightResultScalar != null && (areSameDefinition(m_coordinatedFlight, thatCoordinatedFlightResultScalar.m_coordinatedFlight) && areSameDefinition(m_element, thatCoordinatedFlightResultScalar.m_element));
        }

        /**
         * Gets the hash code for this instance, based on its definition.
         *
         * @return the hash code for this instance.
         */
        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            // The element is hashed because it takes part in equality.
            return HashCode.combine(-968792377,
                                    super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_coordinatedFlight),
                                    getDefinitionHashCode(m_element));
        }

        /**
         * Adds this object's direct dependencies to the given <see cref="DependencyEnumerator"/>.
         * 
         * @param enumerator The dependency-enumerator to which to add this object's dependencies.
         */
        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            // Only the flight object is enumerated; the element is an enum constant, not a
            // definitional object.
            enumerator.enumerate(m_coordinatedFlight);
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            if (group == null)
                throw new ArgumentNullException("group");

            return group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", new Class[]{ EvaluatorGroup.class }) { public ScalarEvaluator invoke(EvaluatorGroup evalGroup) { return createEvaluator(evalGroup); } });
        }

        @Nonnull
        private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group)
        {
            // Uses the overload that validates the point, wind model, aerodynamic model and mass
            // and builds its own axes pair; gravity is checked inside by the bank angle overload.
            SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator coordinatedFlightEvaluator = m_coordinatedFlight.getCoordinatedFlightResultEvaluator(group);

            return new SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar.Evaluator(group, coordinatedFlightEvaluator, m_element);
        }

        /**
         * Overwritten by both constructors; the default only matters before assignment.
         */
        @Nonnull
        private SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement m_element = SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement.getDefault();

        /**
         * Adapts the coordinated flight evaluator to a ScalarEvaluator that returns the selected
         * element of each result.
         */
        private static final class Evaluator extends ScalarEvaluator
        {
            public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator coordinatedFlightEvaluator, @Nonnull SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement element)
            {
                super(group);
                if (coordinatedFlightEvaluator == null)
                    throw new ArgumentNullException("coordinatedFlightEvaluator");

                m_coordinatedFlightEvaluator = coordinatedFlightEvaluator;
                m_element = element;
            }

            private Evaluator(@Nonnull SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar.Evaluator copyFrom, @Nonnull CopyContext context)
            {
                super(copyFrom, context);
                m_coordinatedFlightEvaluator = copyFrom.m_coordinatedFlightEvaluator;
                m_element = copyFrom.m_element;
                updateEvaluatorReferences(context);
            }

            @Override
            public void updateEvaluatorReferences(CopyContext context)
            {
                m_coordinatedFlightEvaluator = context.updateReference(m_coordinatedFlightEvaluator);
            }

            @Override
            public Object clone(CopyContext context)
            {
                return new SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultScalar.Evaluator(this, context);
            }

            @Override
            protected void dispose(boolean disposing)
            {
                if (!m_isDisposed && disposing)
                {
                    m_isDisposed = true;

                    m_coordinatedFlightEvaluator.close();
                }
            }
            private boolean m_isDisposed;

            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
            {
                return m_coordinatedFlightEvaluator.getAvailabilityIntervals(timeIntervals);
            }

            @Override
            public boolean isAvailable(@Nonnull JulianDate date)
            {
                return m_coordinatedFlightEvaluator.isAvailable(date);
            }

            @Override
            public boolean getIsTimeVarying()
            {
                return m_coordinatedFlightEvaluator.getIsTimeVarying();
            }

            @Override
            public boolean getIsThreadSafe()
            {
                return m_coordinatedFlightEvaluator.getIsThreadSafe();
            }

            @Override
            public Double evaluate(@Nonnull JulianDate tdbJulianDate)
            {
                double returnValue = 0.0;
                SimpleFixedWingCoordinatedFlight.CoordinatedFlightResult coordinatedFlightResult = m_coordinatedFlightEvaluator.evaluate(tdbJulianDate);
                // The two cases cover both constants of the enum, so each element leads to a value
                // and the default branch has no constant to match.
                switch (m_element)
                {
                    case ANGLE_OF_ATTACK:
                        returnValue = coordinatedFlightResult.getAngleOfAttack();
                        break;

                    case THRUST_REQUIRED:
                        returnValue = coordinatedFlightResult.getThrustRequired();
                        break;

                    default:
                        throw new UnsupportedCaseException();
                }

                return returnValue;
            }

            @Override
            @Nonnull
            public Motion1<Double> evaluate(@Nonnull JulianDate tdbJulianDate, int desiredDerivatives)
            {
                // desiredDerivatives is not used; the motion holds only the value, with no
                // derivative.
                return new Motion1(new Double[]{ evaluate(tdbJulianDate) });
            }

            @Nonnull
            private SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement m_element = SimpleFixedWingCoordinatedFlight.CoordinatedFlightResultElement.getDefault();

            @Nonnull
            private SimpleFixedWingCoordinatedFlight.CoordinatedFlightEvaluator m_coordinatedFlightEvaluator;
        }

        private SimpleFixedWingCoordinatedFlight m_coordinatedFlight;
    }

    /**
     * Its motion is observed in the central body's inertial frame and must include acceleration;
     * the wind and nadir directions are also taken at this point.
     */
    private Point m_referencePoint;

    /**
     * Supplies the central body for frames and shape, and the relative velocity vector that
     * orients the velocity-aligned axes.
     */
    private WindModel m_windModel;

    /**
     * Gravity magnitude removed along the nadir axis before the bank angle is computed.
     */
    private Scalar m_gravityModel;

    /**
     * Aircraft mass, multiplying the net acceleration in the force balance.
     */
    private Scalar m_mass;

    /**
     * Template for the aerodynamic force; each coordinated flight evaluator works on its own clone
     * with a parameterized angle of attack.
     */
    private SimpleFixedWingForwardFlightAerodynamics m_aerodynamicModel;
}
