package agi.foundation.aircraftpropagation;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * A cruise performance model containing cruise performance scalar values.
 */
public class SimpleCruisePerformanceModel extends CruisePerformanceModel
{
    /// <summary>
    /// The airspeed scalar.
    /// </summary>
    private ScalarDependentOnServiceProvider m_airspeed;

    /// <summary>
    /// The fuel flow rate scalar.
    /// </summary>
    private ScalarDependentOnServiceProvider m_fuelFlowRate;

    /** 
     * Initializes a new instance of the {@link SimpleCruisePerformanceModel} class.
     */
    public SimpleCruisePerformanceModel()
    {
    }

    /** 
     * Initializes a new instance of the {@link SimpleCruisePerformanceModel} class with constant values specified for
     * the airspeed and fuel flow rate.
     * 
     * @param airspeed The airspeed.
     * @param fuelFlowRate The fuel flow rate.
     */
    public SimpleCruisePerformanceModel(double airspeed, double fuelFlowRate)
    {
        // Each number is wrapped as a scalar. For example, (250.0, 0.5) gives airspeed 250.0 and
        // fuel flow rate 0.5.
        this.m_airspeed = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(airspeed);
        this.m_fuelFlowRate = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(fuelFlowRate);
    }

    /** 
     * Initializes a new instance of the {@link SimpleCruisePerformanceModel} class.
     * 
     * @param airspeed The airspeed.
     * @param fuelFlowRate The fuel flow rate.
     */
    public SimpleCruisePerformanceModel(ScalarDependentOnServiceProvider airspeed, ScalarDependentOnServiceProvider fuelFlowRate)
    {
        // Both arguments are stored as given, including null. A null scalar is rejected only when
        // getEvaluator is called.
        this.m_airspeed = airspeed;
        this.m_fuelFlowRate = fuelFlowRate;
    }

    /**
     * Initializes a new instance of the {@link SimpleCruisePerformanceModel} class as a copy of an existing instance.
     *
     * @param copyInstance The existing instance to copy.
     * @param context The {@link CopyContext} instance defining the copy operation.
     */
    public SimpleCruisePerformanceModel(@Nonnull SimpleCruisePerformanceModel copyInstance, @Nonnull CopyContext context)
    {
        super(copyInstance, context);
        // Each scalar goes through the context, so the copy holds whatever reference the context
        // maps it to.
        m_airspeed = context.updateReference(copyInstance.m_airspeed);
        m_fuelFlowRate = context.updateReference(copyInstance.m_fuelFlowRate);
    }

    /**
     * Returns a new instance of {@link SimpleCruisePerformanceModel} that is a copy of this
     * instance.
     *
     * @param context The {@link CopyContext} instance defining the copy operation.
     * @return The new instance.
     */
    public Object clone(CopyContext context)
    {
        return new SimpleCruisePerformanceModel(this, context);
    }

    /** 
     * Determines whether this object definition is the same definition as another one.  Two definitions are essentially
     * the same if any instances created from them will perform the same way.
     * 
     * @param other The other definitional object.
     * @return If the definitions of the objects are the same, true; otherwise, false.
     */
    @Override
    protected boolean checkForSameDefinition(CruisePerformanceModel other)
    {
        // A model of any other type yields null here and compares as a different definition.
        SimpleCruisePerformanceModel castOther = other instanceof SimpleCruisePerformanceModel ? (SimpleCruisePerformanceModel)other : null;
        // The last call resolves to the overload taking SimpleCruisePerformanceModel, because
        // castOther has that static type.
        return 
            castOther != null && 
            areSameDefinition(this.m_airspeed, castOther.m_airspeed) && 
            areSameDefinition(this.m_fuelFlowRate, castOther.m_fuelFlowRate) && 
            this.checkForSameDefinition(castOther);
    }

    /** 
     * Determines whether this object definition is the same definition as another one.  Two definitions are essentially
     * the same if any instances created from them will perform the same way.
     * 
     * @param other The other definitional object.
     * @return If the definitions of the objects are the same, true; otherwise, false.
     */
    protected boolean checkForSameDefinition(SimpleCruisePerformanceModel other)
    {
        // Requires an exact class match, so a subclass instance never matches unless the subclass
        // overrides this overload.
        return other != null && other.getClass() == SimpleCruisePerformanceModel.class && getClass() == SimpleCruisePerformanceModel.class;
    }

    /** 
     * Computes the definition hash of this object.
     * 
     * @return The definition hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The leading constant, the base class hash and the two scalar definition hashes are
        // combined in this order.
        return HashCode.combine(
            -968782371, 
            super.computeCurrentDefinitionHashCode(), 
            DefinitionalObject.getDefinitionHashCode(this.m_airspeed), 
            DefinitionalObject.getDefinitionHashCode(this.m_fuelFlowRate));
    }

    /** 
     * Enumerates the dependencies of this type, using a common processor.
     * 
     * @param enumerator The dependency enumerator.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        // The base class dependencies are enumerated first, then airspeed, then fuel flow rate.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(this.m_airspeed);
        enumerator.enumerate(this.m_fuelFlowRate);
    }

    /**
     * Gets the airspeed scalar.
     */
    public final ScalarDependentOnServiceProvider getAirspeed() {
        return this.m_airspeed;
    }
    /**
     * Sets the airspeed scalar. A frozen model throws before the field changes. Null is stored
     * here but makes getEvaluator fail.
     */
    public final void setAirspeed(final ScalarDependentOnServiceProvider value) {
        this.throwIfFrozen();
        this.m_airspeed = value;
    }

    /**
     * Gets the fuel flow rate scalar.
     */
    public final ScalarDependentOnServiceProvider getFuelFlowRate() {
        return this.m_fuelFlowRate;
    }
    /**
     * Sets the fuel flow rate scalar. A frozen model throws before the field changes. Null is
     * stored here but makes getEvaluator fail.
     */
    public final void setFuelFlowRate(final ScalarDependentOnServiceProvider value) {
        this.throwIfFrozen();
        this.m_fuelFlowRate = value;
    }

    /** 
     * Returns an {@link Evaluator} bound to the specified {@link EvaluatorGroup} and {@link IServiceProvider}.
     * 
     * @param group The instance to which the evaluator is bound.
     * @return The evaluator as part of the specified group and service provider.
     */
    @Override
    public Evaluator<CruiseCommandedValues> getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (serviceProvider == null)
        {
            throw new ArgumentNullException("serviceProvider");
        }
        // Both scalars must be set before an evaluator is requested, because createEvaluator calls
        // their getters without checking.
        PropertyInvalidException.validateNonNull(this.getAirspeed(), "Airspeed");
        PropertyInvalidException.validateNonNull(this.getFuelFlowRate(), "FuelFlowRate");
        // The group decides when to invoke the callback and passes it serviceProvider. The target
        // object, method name and parameter types are supplied along with it.
        return group.createEvaluator(new EvaluatorGroup.Callback1<Evaluator<CruiseCommandedValues>, IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class})
        {
            @Override
            public Evaluator<CruiseCommandedValues> invoke(EvaluatorGroup evaluatorGroup, IServiceProvider provider)
            {
                return createEvaluator(evaluatorGroup, provider);
            }
        }, serviceProvider);
    }

    /** 
     * Creates an {@link Evaluator} bound to the specified {@link EvaluatorGroup} and {@link IServiceProvider}.
     * 
     * @param group The instance to which the evaluator is bound.
     * @param serviceProvider The service provider to pass to the scalar.
     * @return The evaluator as part of the specified group and service provider.
     */
    @Nonnull
    private Evaluator<CruiseCommandedValues> createEvaluator(
        @Nonnull EvaluatorGroup group, 
        @Nonnull IServiceProvider serviceProvider)
    {
        // Both scalar evaluators share the group and provider of the evaluator returned.
        ScalarEvaluator airspeedEvaluator = this.getAirspeed().getEvaluator(group, serviceProvider);
        ScalarEvaluator fuelFlowRateEvaluator = this.getFuelFlowRate().getEvaluator(group, serviceProvider);
        
        // The airspeed evaluator comes first, matching the order of CruiseCommandEvaluator's
        // constructor.
        return new CruiseCommandEvaluator(group, airspeedEvaluator, fuelFlowRateEvaluator);
    }

    /**
    * Provides the values for an instance of {@link CruiseCommandedValues}.
    */
    private static final  class CruiseCommandEvaluator extends Evaluator<CruiseCommandedValues> 
    {
        /**
         * Evaluator for a cruise command built from two scalar evaluators. This flag is set on the
         * first disposing call so that the two evaluators are closed only once.
         */
        private boolean m_isDisposed;

        /// <summary>
        /// Airspeed Scalar Evaluator.
        /// </summary>           
        @Nonnull
        private ScalarEvaluator m_airspeedEvaluator;

        /// <summary>
        /// FuelFlowRate Scalar Evaluator.
        /// </summary> 
        @Nonnull
        private ScalarEvaluator m_fuelFlowRateEvaluator;

        public CruiseCommandEvaluator(
            @Nonnull EvaluatorGroup group, 
            @Nonnull ScalarEvaluator airspeedEvaluator,
            @Nonnull ScalarEvaluator fuelFlowRateEvaluator) {
            super(group);

            // Both scalar evaluators are required, so a missing one fails here rather than at
            // evaluate time.
            if (airspeedEvaluator == null) {
                throw new ArgumentNullException("airspeedEvaluator");
            }
            if (fuelFlowRateEvaluator == null) {
                throw new ArgumentNullException("fuelFlowRateEvaluator");
            }
            this.m_airspeedEvaluator = airspeedEvaluator;
            this.m_fuelFlowRateEvaluator = fuelFlowRateEvaluator;
        }

        /**
         * Copy constructor used by clone. It takes this instance's evaluators first, then lets the
         * context replace them.
         */
        private CruiseCommandEvaluator(@Nonnull CruiseCommandEvaluator copyInstance, @Nonnull CopyContext context)
        {
            super(copyInstance, context);
            this.m_airspeedEvaluator = copyInstance.m_airspeedEvaluator;
            this.m_fuelFlowRateEvaluator = copyInstance.m_fuelFlowRateEvaluator;

            // This must follow the field assignments, because it rewrites those fields in place.
            this.updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context) {
            m_airspeedEvaluator = context.updateReference(m_airspeedEvaluator);
            m_fuelFlowRateEvaluator = context.updateReference(m_fuelFlowRateEvaluator);
        }

        public Object clone(CopyContext context) {
            return new CruiseCommandEvaluator(this, context);
        }

        /**
         * Closes the two scalar evaluators held here. A call with disposing false, or any call
         * after the first, does nothing.
         */
        protected void dispose(boolean disposing)
        {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                m_airspeedEvaluator.close();
                m_fuelFlowRateEvaluator.close();
            }
        }

        /**
         * Returns the collection of intervals for which the evaluator can return results.
         * The {@link Evaluator#getAvailabilityIntervals(TimeIntervalCollection)} property is useful for
         * understanding when Evaluator methods return null.
         * <p/>
         *
         * @param resultIntervals Optional. An output {@link TimeIntervalCollection} that is modified to match
         *                        this <see cref="Evaluator{T}"/>'s availability intervals.  If this parameter is not specified, a new instance
         *                        of {@link TimeIntervalCollection} is created. Passing an existing instance of {@link TimeIntervalCollection}
         *                        can improve performance when many <see cref="Evaluator{T}"/>s are sharing the same <paramref name="resultIntervals"/>
         *                        by combining the availability of all the <see cref="Evaluator{T}"/>s in a reference implementation.
         * @return A {@link TimeIntervalCollection} containing the result of the computation.
         *         If <paramref name="resultIntervals"/> is non-null, that instance of {@link TimeIntervalCollection} will be returned.
         *         Otherwise, a new instance of <see cref="TimeIntervalCollection"/> is returned, which will be empty if the parameters are not available.
         */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(
                TimeIntervalCollection resultIntervals) {
            // Availability is derived from the two scalar evaluators alone; this class adds no
            // limit of its own.
            return EvaluatorHelper.getAvailabilityIntervals(
                    resultIntervals, this.m_airspeedEvaluator,
                    this.m_fuelFlowRateEvaluator);
        }

        /**
         * Determines if the evaluator can return valid results for the given time.
         *
         * @param time The time that is being evaluated.
         * @return True if the object is available at the time; false otherwise.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            // Available only when both scalars are available at the given time.
            return EvaluatorHelper.allEvaluatorsAreAvailable(time,
                    this.m_airspeedEvaluator,
                    this.m_fuelFlowRateEvaluator);
        }

        /**
         * Gets a value indicating if the value of the evaluator changes over time (as opposed to the case
         * where the evaluator is evaluated and always returns the same result no matter which time is specified).
         *
         * @return A value indicating if the evaluate method always returns the same result regardless of the time specified.
         */
        @Override
        public boolean getIsTimeVarying() {
            // Time-varying if either scalar varies. The result is constant only when both scalars
            // are.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(
                    this.m_airspeedEvaluator,
                    this.m_fuelFlowRateEvaluator);
        }

        /**
         * Gets a value indicating if its results can be requested from multiple threads at the same time.
         * Look at each derived class for more details on its thread safety.
         * Examples of operations that are not thread safe include reference derived classes adding or removing
         * source evaluators and specialized evaluators toggling between availability and unavailability during an evaluation
         * (a NetMessageEvaluator triggered out of order, for example).
         * The only method that must always be thread safe is the evaluate method.
         *
         * @return True if getting results from multiple threads at the same time is safe; false if is it not.
         */
        @Override
        public boolean getIsThreadSafe() {
            // Thread-safe only when both scalars are.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(
                    this.m_airspeedEvaluator, this.m_fuelFlowRateEvaluator);
        }

        /**
         * Evaluates a time when the evaluator has known bounds.
         * This can include the case when the evaluator is only time-varying within a specified coverage period.
         *
         * @param time The time that is being evaluated.
         * @return The evaluated result.
         */
        @Override
        @Nonnull
        public CruiseCommandedValues evaluate(@Nonnull JulianDate time)
        {
            // Both scalars are evaluated at the same time, and neither depends on the other's
            // value.
            double airspeed = m_airspeedEvaluator.evaluate(time);
            double fuelFlowRate = m_fuelFlowRateEvaluator.evaluate(time);

            // CruiseCommandedValues takes airspeed first, then fuel flow rate.
            return new CruiseCommandedValues(airspeed, fuelFlowRate);
        }
    }
}
