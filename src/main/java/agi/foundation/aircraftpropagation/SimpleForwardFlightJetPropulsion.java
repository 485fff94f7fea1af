package agi.foundation.aircraftpropagation;

import agi.foundation.Bounds;
import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorDependentOnServiceProvider;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * A simple model of a jet engine, whose throttle setting is computed as the used fraction of
 * the available thrust.
 */
public final class SimpleForwardFlightJetPropulsion extends DefinitionalObject
{
    /** Initializes a new instance */
    public SimpleForwardFlightJetPropulsion()
    {
        // The license is checked on construction only. The copy constructor does not check again,
        // so clones of an existing instance skip it.
        ComponentLibrary.getAircraftPropagation().validateLicense();
    }

    /** Initializes a new instance as a clone of an existing instance. */
    public SimpleForwardFlightJetPropulsion(@Nonnull SimpleForwardFlightJetPropulsion original, @Nonnull CopyContext copyContext)
    {
        super(original, copyContext);
        // The two Bounds limits are assigned directly, while the four object references below go
        // through the copy context. This lets a deep copy point them at copies of the referenced
        // objects.
        m_fuelFlowRateLimits = original.m_fuelFlowRateLimits;
        m_thrustAvailableLimits = original.m_thrustAvailableLimits;
        m_referencePoint = copyContext.updateReference(original.m_referencePoint);
        m_densityRatio = copyContext.updateReference(original.m_densityRatio);
        m_relativeVelocity = copyContext.updateReference(original.m_relativeVelocity);
        m_thrustRequired = copyContext.updateReference(original.m_thrustRequired);
    }

    /** Clones this object using the specified context. */
    @Override
    public Object clone(CopyContext copyContext)
    {
        return new SimpleForwardFlightJetPropulsion(this, copyContext);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject obj)
    {
        // Two engines share a definition only when all six properties match. A new property must
        // be added here, to the hash code, to the copy constructor and, if it is an object, to
        // enumerateDependencies.
        SimpleForwardFlightJetPropulsion engine = obj instanceof SimpleForwardFlightJetPropulsion
                ? (SimpleForwardFlightJetPropulsion)obj
                : null;
        return engine != null && (areSameDefinition(m_fuelFlowRateLimits, engine.m_fuelFlowRateLimits)
                && areSameDefinition(m_thrustAvailableLimits, engine.m_thrustAvailableLimits)
                && areSameDefinition(m_referencePoint, engine.m_referencePoint)
                && areSameDefinition(m_densityRatio, engine.m_densityRatio)
                && areSameDefinition(m_relativeVelocity, engine.m_relativeVelocity)
                && areSameDefinition(m_thrustRequired, engine.m_thrustRequired));
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This combines the same six properties compared in checkForSameDefinition, so equal
        // definitions hash equal. The leading constant differs from those used by the nested
        // scalar classes.
        return HashCode.combine(348071158,
                                super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_fuelFlowRateLimits),
                                getDefinitionHashCode(m_thrustAvailableLimits),
                                getDefinitionHashCode(m_referencePoint),
                                getDefinitionHashCode(m_densityRatio),
                                getDefinitionHashCode(m_relativeVelocity),
                                getDefinitionHashCode(m_thrustRequired));
    }

    /**
     * Enumerates the dependencies of this object to the specified dependency enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator dependencyEnumerator)
    {
        // Only the four object-valued properties are enumerated; the two Bounds limits are not.
        super.enumerateDependencies(dependencyEnumerator);
        dependencyEnumerator.enumerate(m_referencePoint);
        dependencyEnumerator.enumerate(m_densityRatio);
        dependencyEnumerator.enumerate(m_relativeVelocity);
        dependencyEnumerator.enumerate(m_thrustRequired);
    }

    /**
     * Gets the {@link Point} at which the {@link getRelativeVelocity() relative velocity} and
     * {@link getDensityRatio() density ratio} are evaluated.
     */
    public final Point getReferencePoint()
    {
        return m_referencePoint;
    }

    /**
     * Sets the {@link Point} at which the {@link getRelativeVelocity() relative velocity} and
     * {@link getDensityRatio() density ratio} are evaluated.
     */
    public final void setReferencePoint(Point value)
    {
        // Setters throw once the object is frozen. The same rule holds for every setter in this
        // class.
        throwIfFrozen();
        m_referencePoint = value;
    }

    /**
     * Gets the minimum and maximum limits of allowed fuel flow rate, in kilograms per second, for
     * the propulsion system to be operating properly.
     */
    @Nonnull
    public final Bounds getFuelFlowRateLimits()
    {
        return m_fuelFlowRateLimits;
    }

    /**
     * Sets the minimum and maximum limits of allowed fuel flow rate, in kilograms per second, for
     * the propulsion system to be operating properly.
     */
    public final void setFuelFlowRateLimits(@Nonnull Bounds value)
    {
        throwIfFrozen();
        m_fuelFlowRateLimits = value;
    }

    /**
     * Gets the minimum and maximum limits of thrust, in newtons, which can be generated by the
     * propulsion system at the reference density.
     */
    @Nonnull
    public final Bounds getThrustAvailableLimits()
    {
        return m_thrustAvailableLimits;
    }

    /**
     * Sets the minimum and maximum limits of thrust, in newtons, which can be generated by the
     * propulsion system at the reference density.
     */
    public final void setThrustAvailableLimits(@Nonnull Bounds value)
    {
        throwIfFrozen();
        m_thrustAvailableLimits = value;
    }

    /**
     * Gets the ratio of the current density of the atmosphere to the reference density of the
     * atmosphere used to specify the {@link getThrustAvailableLimits() available thrust range}.
     */
    public final ScalarDependentOnServiceProvider getDensityRatio()
    {
        return m_densityRatio;
    }

    /**
     * Sets the ratio of the current density of the atmosphere to the reference density of the
     * atmosphere used to specify the {@link getThrustAvailableLimits() available thrust range}.
     */
    public final void setDensityRatio(ScalarDependentOnServiceProvider value)
    {
        throwIfFrozen();
        m_densityRatio = value;
    }

    /**
     * Gets the engine's velocity, whose magnitude is used to compute the
     * {@link getPowerRequired power required}.
     */
    public final VectorDependentOnServiceProvider getRelativeVelocity()
    {
        return m_relativeVelocity;
    }

    /**
     * Sets the engine's velocity, whose magnitude is used to compute the
     * {@link getPowerRequired power required}.
     */
    public final void setRelativeVelocity(VectorDependentOnServiceProvider value)
    {
        throwIfFrozen();
        m_relativeVelocity = value;
    }

    /**
     * Gets the required thrust, in newtons, from the engine.
     */
    public final Scalar getThrustRequired()
    {
        return m_thrustRequired;
    }

    /**
     * Sets the required thrust, in newtons, from the engine.
     */
    public final void setThrustRequired(Scalar value)
    {
        throwIfFrozen();
        m_thrustRequired = value;
    }

    /**
     * Gets power required by the propulsion system, in watts, to produce the desired
     * {@link getThrustRequired thrust}, given the {@link getRelativeVelocity current velocity}.
     */
    @Nonnull
    public final Scalar getPowerRequired()
    {
        // Each call returns a new scalar that holds this engine rather than a snapshot of its
        // properties. Properties are validated and read when an evaluator is requested, not here.
        // Two such scalars from the same engine share a definition.
        return new PowerRequiredScalar(this);
    }

    /**
     * Gets linear throttle setting of the propulsion system, in the range [0.0, 1.0], computed
     * using the thrust available and the {@link getThrustRequired thrust} desired. A value of 0
     * represents idle setting while a value of 1 represents full throttle setting.
     */
    @Nonnull
    public final Scalar getThrottleSetting()
    {
        // This returns a new scalar bound to this engine. Thrust limits, required thrust and
        // density ratio are read when its evaluator is created.
        return new ThrottleSettingScalar(this);
    }

    /**
     * Gets the fuel flow rate, in kilograms per second, currently used by the propulsion system
     * given the {@link getThrottleSetting throttle setting} and the current density ratio.
     */
    @Nonnull
    public final Scalar getFuelFlowRate()
    {
        // This returns a new scalar bound to this engine. Its evaluator depends on the
        // throttle-setting evaluator, so it needs everything that the throttle setting needs.
        return new FuelFlowRateScalar(this);
    }

    /** Validates for computing the fuel flow rate. */
    private void validatePropertiesForFuelFlowRate()
    {
        // Only the density ratio and the limits are checked here. ReferencePoint and
        // ThrustRequired are checked later, when createEvaluator asks the throttle setting for its
        // evaluator.
        PropertyInvalidException.validateNonNull(getDensityRatio(), "DensityRatio");

        // The limits start undefined, so an engine whose fuel flow limits were never set fails
        // here.
        if (getFuelFlowRateLimits().getIsUndefined())
        {
            throw new PropertyInvalidException("FuelFlowRateLimits", PropertyInvalidException.PropertyMustBeSet);
        }

        // Only the lower bound is validated.
        PropertyInvalidException.validateNonNegative(getFuelFlowRateLimits().getLowerBound(), "FuelFlowRateLimits");
    }

    /** Validates the properties for computing the throttle setting. */
    private void validatePropertiesForThrottleSetting()
    {
        // All three are dereferenced when the evaluator is created, so a missing one is reported
        // by name instead of failing later.
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(getDensityRatio(), "DensityRatio");
        PropertyInvalidException.validateNonNull(getThrustRequired(), "ThrustRequired");

        // The limits start undefined, so an engine whose thrust limits were never set fails here.
        if (getThrustAvailableLimits().getIsUndefined())
        {
            throw new PropertyInvalidException("ThrustAvailableLimits", PropertyInvalidException.PropertyMustBeSet);
        }

        // Only the lower bound is validated.
        PropertyInvalidException.validateNonNegative(getThrustAvailableLimits().getLowerBound(), "ThrustAvailableLimits");
    }

    /** Validates properties for computing the power required. */
    private void validatePropertiesForPowerRequired()
    {
        // ReferencePoint is needed because the velocity is evaluated at it. The density ratio and
        // the limits play no part in power required.
        PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
        PropertyInvalidException.validateNonNull(getRelativeVelocity(), "RelativeVelocity");
        PropertyInvalidException.validateNonNull(getThrustRequired(), "ThrustRequired");
    }

    /** Sink for the FuelFlowRateLimits property value. */
    @Nonnull
    private Bounds m_fuelFlowRateLimits = Bounds.getUndefined();

    /** Sink for the ThrustAvailableLimits property value. */
    @Nonnull
    private Bounds m_thrustAvailableLimits = Bounds.getUndefined();

    /** Sink for the ReferencePoint property value. */
    private Point m_referencePoint;

    /** Sink for the DensityRatio property value. */
    private ScalarDependentOnServiceProvider m_densityRatio;

    /** Sink for the RelativeVelocity property value. */
    private VectorDependentOnServiceProvider m_relativeVelocity;

    /** Sink for the ThrustRequired property value. */
    private Scalar m_thrustRequired;

    /**
     * A {@link Scalar} with evaluators that compute the power required by the propulsion system.
     */
    private static final class PowerRequiredScalar extends Scalar
    {
        /**
         * Initializes a new instance that computes the power required by the specified propulsion
         * system.
         */
        public PowerRequiredScalar(@Nonnull SimpleForwardFlightJetPropulsion propulsion)
        {
            m_propulsion = propulsion;
        }

        /** Initializes a new instance as a clone of an existing instance. */
        private PowerRequiredScalar(@Nonnull PowerRequiredScalar original, @Nonnull CopyContext copyContext)
        {
            super(original, copyContext);
            m_propulsion = copyContext.updateReference(original.m_propulsion);
        }

        /** Clones this object using the specified context. */
        @Override
        public Object clone(CopyContext copyContext)
        {
            return new PowerRequiredScalar(this, copyContext);
        }

        @Override
        protected boolean checkForSameDefinition(Scalar obj)
        {
            // Nested scalars are equal when their engines share a definition, so the scalars of
            // two identically configured engines compare equal.
            PowerRequiredScalar other = obj instanceof PowerRequiredScalar ? (PowerRequiredScalar)obj : null;
            return other != null && areSameDefinition(m_propulsion, other.m_propulsion);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(348071159,
                                    super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_propulsion));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator dependencyEnumerator)
        {
            super.enumerateDependencies(dependencyEnumerator);
            dependencyEnumerator.enumerate(m_propulsion);
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            // The null check comes before validation, so a null group is reported as such rather
            // than as a property problem.
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }

            // Validate the propulsion system.
            m_propulsion.validatePropertiesForPowerRequired();

            // Validation runs on every getEvaluator call, before the group is asked for an
            // evaluator. An incomplete engine therefore fails here rather than inside the
            // callback.
            return group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
            {
                @Override
                public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup)
                {
                    return createEvaluator(evaluatorGroup);
                }
            });
        }

        /**
         * Creates a new evaluator for the specified evaluator group. Invoked by the
         * evaluator group.
         */
        @Nonnull
        private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup)
        {
            // The velocity is evaluated at the engine's reference point, and both child evaluators
            // come from the same group.
            return new Evaluator(evaluatorGroup,
                                 m_propulsion.getRelativeVelocity().getEvaluator(evaluatorGroup, m_propulsion.getReferencePoint()),
                                 m_propulsion.getThrustRequired().getEvaluator(evaluatorGroup));
        }

        /** The propulsion system for which this class computes power required. */
        @Nonnull
        private SimpleForwardFlightJetPropulsion m_propulsion;

        /**
         * A {@link ScalarEvaluator} that computes power required for a
         * {@link SimpleForwardFlightJetPropulsion propulsion system}.
         */
        private static final class Evaluator extends ScalarEvaluator
        {
            /**
             * Initializes a new instance that evaluates the specified components.
             */
            public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull VectorEvaluator relativeVelocityEvaluator, @Nonnull ScalarEvaluator thrustRequiredEvaluator)
            {
                super(evaluatorGroup);

                // Both children are dereferenced in every evaluate and dispose call, so nulls are
                // rejected up front.
                if (relativeVelocityEvaluator == null)
                {
                    throw new ArgumentNullException("relativeVelocityEvaluator");
                }

                if (thrustRequiredEvaluator == null)
                {
                    throw new ArgumentNullException("thrustRequiredEvaluator");
                }

                m_relativeVelocityEvaluator = relativeVelocityEvaluator;
                m_thrustRequiredEvaluator = thrustRequiredEvaluator;
            }

            /** Initializes a new instance as a clone of an existing instance. */
            private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext copyContext)
            {
                super(original, copyContext);

                // The references are first copied as they stand; the call below then remaps them
                // through the context.
                m_relativeVelocityEvaluator = original.m_relativeVelocityEvaluator;
                m_thrustRequiredEvaluator = original.m_thrustRequiredEvaluator;

                updateEvaluatorReferences(copyContext);
            }

            /**
             * Updates references to child evaluators within the evaluator during a
             * <link CopyContext> operation.
             */
            @Override
            public void updateEvaluatorReferences(CopyContext copyContext)
            {
                m_relativeVelocityEvaluator = copyContext.updateReference(m_relativeVelocityEvaluator);
                m_thrustRequiredEvaluator = copyContext.updateReference(m_thrustRequiredEvaluator);
            }

            /** Clones this object using the specified context. */
            @Override
            public Object clone(CopyContext copyContext)
            {
                return new Evaluator(this, copyContext);
            }

            /**
             * Closes the child evaluators.
             *
             * @param disposing true if this object is being disposed; false if this
             *                  object is being finalized and all references are invalid.
             */
            @Override
            protected void dispose(boolean disposing)
            {
                // Closing is idempotent. On finalization, when disposing is false, the children
                // are left alone because their references may already be invalid.
                if (m_isDisposed || !disposing)
                {
                    return;
                }

                m_isDisposed = true;
                m_relativeVelocityEvaluator.close();
                m_thrustRequiredEvaluator.close();
            }

            /**
             * Returns those intervals in the input intervals that are available for evaluation.
             * 
             * @param timeIntervals The input time interval collection.
             */
            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
            {
                // Availability is combined from both child evaluators; neither one alone decides
                // it.
                return EvaluatorHelper.getAvailabilityIntervals(timeIntervals, m_relativeVelocityEvaluator, m_thrustRequiredEvaluator);
            }

            /**
             * Determines if this is available for evaluation at the given time.
             * 
             * @param time             The time at which to determine availability.
             */
            @Override
            public boolean isAvailable(@Nonnull JulianDate time)
            {
                return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_relativeVelocityEvaluator, m_thrustRequiredEvaluator);
            }

            /**
             * Gets a value indicating whether this varies with respect to time.  Evaluating a time-varying
             * quantity with different times will likely produce different results.  Evaluating a time-dependent
             * quantity with different times may or may not produce different results.
             * {@link getIsTimeVarying()}, with a value of false, is a simple hint that the quantity is not time-dependent and therefore,
             * it is unnecessary to re-evaluate dependent quantities if one of their time-dependent dependencies change,
             * which can lead to a significant performance improvement.
             */
            @Override
            public boolean getIsTimeVarying()
            {
                // The result is time-varying if either child is.
                return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_relativeVelocityEvaluator, m_thrustRequiredEvaluator);
            }

            /**
             * Gets a value indicating whether the evaluation operation is reentrant and thread safe.
             * If thread safe, the {@link Evaluate} methods can be called from multiple threads concurrently
             * without requiring thread synchronization locks.
             */
            @Override
            public boolean getIsThreadSafe()
            {
                // The evaluator is thread safe only when both children are.
                return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_relativeVelocityEvaluator, m_thrustRequiredEvaluator);
            }

            /**
             * Evaluates the quantity at the specified time and returns the value.
             * 
             * @param time             The time at which to perform the evaluation. 
             */
            @Override
            public Double evaluate(@Nonnull JulianDate time)
            {
                double speed = m_relativeVelocityEvaluator.evaluate(time).getMagnitude();
                // Power is thrust times speed, so 5000 N at 200 m/s gives 1.0e6 W. The speed is a
                // vector magnitude and so is never negative; the sign of the result follows the
                // required thrust.
                return m_thrustRequiredEvaluator.evaluate(time) * speed;
            }

            /**
             * Evaluates the quantity at the specified time. Only the value is returned,
             * regardless of <paramref name="derivativeOrder"/>.
             * 
             * @param time             The time at which to perform the evaluation. 
             * @param derivativeOrder  The requested highest order of derivative.
             */
            @Nonnull
            @Override
            public Motion1<Double> evaluate(@Nonnull JulianDate time, int derivativeOrder)
            {
                // The derivative order is ignored, and the Motion1 holds only the value. Callers
                // asking for derivatives get none.
                return new Motion1<Double>(evaluate(time));
            }

            /** True if this instance is disposed; otherwise, false. */
            private boolean m_isDisposed;

            /** The evaluator for the relative velocity. */
            @Nonnull
            private VectorEvaluator m_relativeVelocityEvaluator;

            /** The evaluator for the required thrust. */
            @Nonnull
            private ScalarEvaluator m_thrustRequiredEvaluator;
        }
    }

    /**
     * A {@link Scalar} with evaluators that compute throttle setting selected to produce required thrust given the atmospheric conditions of an aerial vehicle.
     */
    private static final class ThrottleSettingScalar extends Scalar
    {
        /**
         * Initializes a new instance that computes throttle setting for given required thrust for the specified propulsion.
         */
        public ThrottleSettingScalar(@Nonnull SimpleForwardFlightJetPropulsion propulsion)
        {
            m_propulsion = propulsion;
        }

        /** Initializes a new instance as a clone of an existing instance. */
        private ThrottleSettingScalar(@Nonnull ThrottleSettingScalar original, @Nonnull CopyContext copyContext)
        {
            super(original, copyContext);
            m_propulsion = copyContext.updateReference(original.m_propulsion);
        }

        /** Clones this object using the specified context. */
        @Override
        public Object clone(CopyContext copyContext)
        {
            return new ThrottleSettingScalar(this, copyContext);
        }

        @Override
        protected boolean checkForSameDefinition(Scalar obj)
        {
            // Nested scalars are equal when their engines share a definition, so the scalars of
            // two identically configured engines compare equal.
            ThrottleSettingScalar other = obj instanceof ThrottleSettingScalar ? (ThrottleSettingScalar)obj : null;
            return other != null && areSameDefinition(m_propulsion, other.m_propulsion);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(348071160,
                                    super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_propulsion));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator dependencyEnumerator)
        {
            super.enumerateDependencies(dependencyEnumerator);
            dependencyEnumerator.enumerate(m_propulsion);
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }

            // Validate the propulsion system.
            m_propulsion.validatePropertiesForThrottleSetting();

            return group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
            {
                @Override
                public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup)
                {
                    return createEvaluator(evaluatorGroup);
                }
            });
        }

        /** Creates a new evaluator for the specified evaluator group. Invoked by the evaluator group. */
        @Nonnull
        private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup)
        {
            // The thrust limits are read once, here. A Bounds set on the engine afterwards does
            // not reach an evaluator already created.
            return new Evaluator(evaluatorGroup,
                                 m_propulsion.getThrustAvailableLimits(),
                                 m_propulsion.getThrustRequired().getEvaluator(evaluatorGroup),
                                 m_propulsion.getDensityRatio().getEvaluator(evaluatorGroup, m_propulsion.getReferencePoint()));
        }

        /** The propulsion system for which this class computes the throttle setting. */
        @Nonnull
        private SimpleForwardFlightJetPropulsion m_propulsion;

        /**
         * A {@link ScalarEvaluator} that computes the throttle setting for a {@link SimpleForwardFlightJetPropulsion propulsion system}.
         */
        private static final class Evaluator extends ScalarEvaluator
        {
            /**
             * Initializes a new instance that evaluates the specified components.
             */
            public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup,
                             @Nonnull Bounds thrustAvailable,
                             @Nonnull ScalarEvaluator thrustRequiredEvaluator,
                             @Nonnull ScalarEvaluator densityRatioEvaluator)
            {
                super(evaluatorGroup);

                // Both children are dereferenced in every evaluate and dispose call, so nulls are
                // rejected up front.
                if (thrustRequiredEvaluator == null)
                {
                    throw new ArgumentNullException("thrustRequiredEvaluator");
                }

                if (densityRatioEvaluator == null)
                {
                    throw new ArgumentNullException("densityRatioEvaluator");
                }

                // Bounds is not an evaluator, so it is not null-checked, remapped in
                // updateEvaluatorReferences, or closed on dispose.
                m_thrustAvailable = thrustAvailable;
                m_thrustRequiredEvaluator = thrustRequiredEvaluator;
                m_densityRatioEvaluator = densityRatioEvaluator;
            }

            /** Initializes a new instance as a clone of an existing instance. */
            private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext copyContext)
            {
                super(original, copyContext);

                // The limits are carried over directly, and only the two evaluators are remapped
                // below.
                m_thrustAvailable = original.m_thrustAvailable;
                m_thrustRequiredEvaluator = original.m_thrustRequiredEvaluator;
                m_densityRatioEvaluator = original.m_densityRatioEvaluator;

                updateEvaluatorReferences(copyContext);
            }

            /** Updates references to child evaluators within the evaluator during a{@link  CopyContext} operation. */
            @Override
            public void updateEvaluatorReferences(CopyContext copyContext)
            {
                m_thrustRequiredEvaluator = copyContext.updateReference(m_thrustRequiredEvaluator);
                m_densityRatioEvaluator = copyContext.updateReference(m_densityRatioEvaluator);
            }

            /** Clones this object using the specified context. */
            @Override
            public Object clone(CopyContext copyContext)
            {
                return new Evaluator(this, copyContext);
            }

            /** Closes the child evaluators. */
            @Override
            protected void dispose(boolean disposing)
            {
                // Closing is idempotent. On finalization, when disposing is false, the children
                // are left alone.
                if (this.m_isDisposed || !disposing)
                {
                    return;
                }
                this.m_isDisposed = true;

                m_thrustRequiredEvaluator.close();
                m_densityRatioEvaluator.close();
            }

            /** Returns those intervals in the input intervals that are available for evaluation. */
            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
            {
                // Availability depends only on the two child evaluators, not on the fixed thrust
                // limits.
                return EvaluatorHelper.getAvailabilityIntervals(timeIntervals, m_thrustRequiredEvaluator, m_densityRatioEvaluator);
            }

            /** Determines whether this is available for evaluation at the given time. */
            @Override
            public boolean isAvailable(@Nonnull JulianDate time)
            {
                return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_thrustRequiredEvaluator, m_densityRatioEvaluator);
            }

            /**
             * Gets a value indicating whether this varies with respect to time. Evaluating a
             * time-varying quantity with different times will likely produce different results.
             * Evaluating a time-dependent quantity with different times may or may not produce
             * different results. {@link getIsTimeVarying()}, with a value of false, is a simple
             * hint that the quantity is not time-dependent and therefore, it is unnecessary to
             * re-evaluate dependent quantities if one of their time-dependent dependencies change,
             * which can lead to a significant performance improvement.
             */
            @Override
            public boolean getIsTimeVarying()
            {
                // The thrust limits are fixed, so only the two children decide whether the result
                // varies with time.
                return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_thrustRequiredEvaluator, m_densityRatioEvaluator);
            }

            /**
             * Gets a value indicating whether the evaluation operation is reentrant and thread
             * safe. If thread safe, the {@link Evaluate} methods can be called from multiple
             * threads concurrently without requiring thread synchronization locks.
             */
            @Override
            public boolean getIsThreadSafe()
            {
                // The evaluator is thread safe only when both children are.
                return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_thrustRequiredEvaluator, m_densityRatioEvaluator);
            }

            /** Evaluates the quantity at the specified time and returns the value. */
            @Override
            public Double evaluate(@Nonnull JulianDate time)
            {
                // Compute the available thrust at the given density ratio.
                double densityRatio = m_densityRatioEvaluator.evaluate(time);
                // Available thrust scales linearly with the density ratio, so both limits shrink
                // together as the ratio falls. A ratio of 1 reproduces the configured limits
                // exactly.
                double thrustAvailableLowerBound = m_thrustAvailable.getLowerBound() * densityRatio;
                double thrustAvailableUpperBound = m_thrustAvailable.getUpperBound() * densityRatio;

                // Check the thrust requirements against the thrust available. If
                // it's outside the range, clamp.
                double thrustRequired = m_thrustRequiredEvaluator.evaluate(time);
                // Clamping to the scaled range keeps the result within [0, 1] when the lower bound
                // does not exceed the upper. Thrust above the available maximum reports full
                // throttle rather than a value over 1, and thrust below the minimum reports idle.
                // The max is applied before the min, so the upper bound has the last word.
                thrustRequired = Math.max(thrustRequired, thrustAvailableLowerBound);
                thrustRequired = Math.min(thrustRequired, thrustAvailableUpperBound);

                // When the clamped thrust sits at the lower bound the setting is idle. Returning
                // early also skips the division below, which would be 0/0 when both scaled bounds
                // are equal, for instance when the density ratio evaluates to zero.
                if (thrustRequired == thrustAvailableLowerBound)
                {
                    return 0.0;
                }

                // This interpolates the clamped thrust linearly within the scaled range. With
                // limits [1000, 11000] N and a density ratio of 0.5 the range is [500, 5500] N, so
                // a required thrust of 3000 N gives (3000 - 500) / 5000 = 0.5. A required thrust
                // of 8000 N clamps to 5500 N and gives 1.0.
                return (thrustRequired - thrustAvailableLowerBound)
                        / (thrustAvailableUpperBound - thrustAvailableLowerBound);
            }

            /**
             * Evaluates the quantity at the specified time. Only the value is returned,
             * regardless of <paramref name="derivativeOrder"/>.
             * 
             * @param time             The time at which to perform the evaluation. 
             * @param derivativeOrder  The requested highest order of derivative.
             */
            @Nonnull
            @Override
            public Motion1<Double> evaluate(@Nonnull JulianDate time, int derivativeOrder)
            {
                // The derivative order is ignored, and the Motion1 holds only the value. Callers
                // asking for derivatives get none.
                return new Motion1<Double>(evaluate(time));
            }

            /** The engine thrust available. */
            @Nonnull
            private Bounds m_thrustAvailable = new Bounds();

            /** True if this instance is disposed; otherwise, false. */
            private boolean m_isDisposed;

            /** The evaluator for the required thrust. */
            @Nonnull
            private ScalarEvaluator m_thrustRequiredEvaluator;

            /** The evaluator for the current density ratio. */
            @Nonnull
            private ScalarEvaluator m_densityRatioEvaluator;
        }
    }

    /**
     * A scalar for the fuel flow rate of a forward flight jet propulsion system.
     */
    private static final class FuelFlowRateScalar extends Scalar
    {
        /**
         * Initializes a new instance for the specified propulsion system.
         */
        public FuelFlowRateScalar(@Nonnull SimpleForwardFlightJetPropulsion propulsion)
        {
            m_propulsion = propulsion;
        }

        /** Initializes a new instance as a clone of an existing instance. */
        private FuelFlowRateScalar(@Nonnull FuelFlowRateScalar original, @Nonnull CopyContext copyContext)
        {
            super(original, copyContext);
            m_propulsion = copyContext.updateReference(original.m_propulsion);
        }

        /** Clones this object using the specified context. */
        @Override
        public Object clone(CopyContext copyContext)
        {
            return new FuelFlowRateScalar(this, copyContext);
        }

        @Override
        protected boolean checkForSameDefinition(Scalar obj)
        {
            // Nested scalars are equal when their engines share a definition, so the scalars of
            // two identically configured engines compare equal.
            FuelFlowRateScalar scalar = obj instanceof FuelFlowRateScalar ? (FuelFlowRateScalar)obj : null;
            return scalar != null && areSameDefinition(m_propulsion, scalar.m_propulsion);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(348071161,
                                    super.computeCurrentDefinitionHashCode(),
                                    getDefinitionHashCode(m_propulsion));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator dependencyEnumerator)
        {
            super.enumerateDependencies(dependencyEnumerator);
            dependencyEnumerator.enumerate(m_propulsion);
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            if (group == null)
            {
                throw new ArgumentNullException("group");
            }

            // Validate the propulsion system.
            m_propulsion.validatePropertiesForFuelFlowRate();

            return group.createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", EvaluatorGroup.class)
            {
                @Override
                public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup)
                {
                    return createEvaluator(evaluatorGroup);
                }
            });
        }

        /**
         * Creates a new evaluator for the specified evaluator group. 
         */
        @Nonnull
        private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup)
        {
            // Fuel flow is built on the throttle-setting scalar, so obtaining its evaluator also
            // runs the throttle-setting validation. The density ratio is evaluated at the
            // reference point, which only that validation checks for null.
            return new ScalarFuelFlowRateEvaluator(evaluatorGroup,
                                                   m_propulsion.getFuelFlowRateLimits(),
                                                   m_propulsion.getThrottleSetting().getEvaluator(evaluatorGroup),
                                                   m_propulsion.getDensityRatio().getEvaluator(evaluatorGroup, m_propulsion.getReferencePoint()));
        }

        /** The propulsion system whose fuel flow rate is computed. */
        @Nonnull
        private SimpleForwardFlightJetPropulsion m_propulsion;
    }
}
