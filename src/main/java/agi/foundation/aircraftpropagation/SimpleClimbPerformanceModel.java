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
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A climb performance model containing climb performance scalar values.
 */
public class SimpleClimbPerformanceModel extends ClimbPerformanceModel
{
    /** The altitude rate scalar. **/
    private ScalarDependentOnServiceProvider m_altitudeRate;

    /** The airspeed scalar. **/
    private ScalarDependentOnServiceProvider m_airspeed;

    /** The fuel flow rate scalar. **/
    private ScalarDependentOnServiceProvider m_fuelFlowRate;

    /** 
     * Initializes a new instance of the {@link SimpleClimbPerformanceModel} class.
     */
    public SimpleClimbPerformanceModel()
    {
    }

    /** 
     * Initializes a new instance of the {@link SimpleClimbPerformanceModel} class with constant values specified for
     * the airspeed, altitude rate, and fuel flow rate.
     * 
     * @param airspeed The airspeed scalar.
     * @param altitudeRate The altitude rate scalar.
     * @param fuelFlowRate The fuel flow rate scalar.
     */
    public SimpleClimbPerformanceModel(double airspeed, double altitudeRate, double fuelFlowRate)
    {
        // Each number is wrapped as a scalar. For example, (120.0, 5.0, 0.3) gives airspeed 120.0,
        // altitude rate 5.0 and fuel flow rate 0.3, in the same argument order as the scalar
        // constructor.
        this.m_airspeed = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(airspeed);
        this.m_altitudeRate = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(altitudeRate);
        this.m_fuelFlowRate = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(fuelFlowRate);
    }

    /** 
     * Initializes a new instance of the {@link SimpleClimbPerformanceModel} class.
     * 
     * @param airspeed The airspeed scalar.
     * @param altitudeRate The altitude rate scalar.
     * @param fuelFlowRate The fuel flow rate scalar.
     */
    public SimpleClimbPerformanceModel(ScalarDependentOnServiceProvider airspeed, ScalarDependentOnServiceProvider altitudeRate, ScalarDependentOnServiceProvider fuelFlowRate)
    {
        // The arguments are stored as given, including null. A null scalar is rejected only when
        // getEvaluator is called.
        this.m_altitudeRate = altitudeRate;
        this.m_airspeed = airspeed;
        this.m_fuelFlowRate = fuelFlowRate;
    }

    /** 
     * Initializes a new instance of the {@link SimpleClimbPerformanceModel} class as a copy of an existing instance.
     * 
     * @param copyInstance The existing instance to copy.
     * @param context The {@link CopyContext} instance defining the copy operation.
     */
    public SimpleClimbPerformanceModel(@Nonnull SimpleClimbPerformanceModel copyInstance, @Nonnull CopyContext context)
    {
        super(copyInstance, context);
        // Each scalar goes through the context, so the copy holds whatever reference the context
        // maps it to.
        m_airspeed = context.updateReference(copyInstance.m_airspeed);
        m_altitudeRate = context.updateReference(copyInstance.m_altitudeRate);
        m_fuelFlowRate = context.updateReference(copyInstance.m_fuelFlowRate);
    }

    /**
     * Returns a new instance of {@link SimpleClimbPerformanceModel} that is a copy of this
     * instance.
     *
     * @param context The {@link CopyContext} instance defining the copy operation.
     * @return The new instance.
     */
    public Object clone(CopyContext context)
    {
        return new SimpleClimbPerformanceModel(this, context);
    }

    /** 
     * Determines whether this object definition is the same definition as another one.  Two definitions are essentially
     * the same if any instances created from them will perform the same way.
     * 
     * @param other The other definitional object.
     * @return If the definitions of the objects are the same, true; otherwise, false.
     */
    @Override
    protected boolean checkForSameDefinition(ClimbPerformanceModel other)
    {
        // A model of any other type yields null here and so compares as a different definition.
        SimpleClimbPerformanceModel castOther = other instanceof SimpleClimbPerformanceModel ? (SimpleClimbPerformanceModel)other : null;
        // The final call resolves to the overload taking SimpleClimbPerformanceModel, because
        // castOther has that static type. It does not recurse into this method.
        return 
            castOther != null && 
            areSameDefinition(this.m_airspeed, castOther.m_airspeed) && 
            areSameDefinition(this.m_altitudeRate, castOther.m_altitudeRate) && 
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
    protected boolean checkForSameDefinition(SimpleClimbPerformanceModel other)
    {
        // Requires an exact class match, so a subclass instance never matches unless the subclass
        // overrides this overload.
        return other != null && other.getClass() == SimpleClimbPerformanceModel.class && getClass() == SimpleClimbPerformanceModel.class;
    }

    /** 
     * Computes the definition hash of this object.
     * 
     * @return The definition hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The leading constant, the base class hash and each scalar's definition hash are combined
        // here. The order of the three scalar hashes feeds into the result.
        return HashCode.combine(
            -968752371, 
            super.computeCurrentDefinitionHashCode(), 
            DefinitionalObject.getDefinitionHashCode(this.m_airspeed), 
            DefinitionalObject.getDefinitionHashCode(this.m_altitudeRate), 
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
        // The base class dependencies are enumerated first, then the three scalars.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(this.m_airspeed);
        enumerator.enumerate(this.m_fuelFlowRate);
        enumerator.enumerate(this.m_altitudeRate);
    }

    /** 
     * Gets the airspeed scalar.
     */
    public final ScalarDependentOnServiceProvider getAirspeed()
    {
        return this.m_airspeed;
    }

    /** 
     * Sets the airspeed scalar.
     * 
     * @param value The new value of the property, or null.
     */
    public final void setAirspeed(ScalarDependentOnServiceProvider value)
    {
        // A frozen model rejects the change before the field is touched. The same rule applies to
        // every setter.
        this.throwIfFrozen();
        this.m_airspeed = value;
    }

    /** 
     * Gets the altitude rate scalar.
     */
    public final ScalarDependentOnServiceProvider getAltitudeRate()
    {
        return this.m_altitudeRate;
    }

    /** 
     * Sets the altitude rate scalar.
     * 
     * @param value The new value of the property, or null.
     */
    public final void setAltitudeRate(ScalarDependentOnServiceProvider value)
    {
        this.throwIfFrozen();
        this.m_altitudeRate = value;
    }

    /** 
     * Gets the fuel flow rate scalar.
     */
    public final ScalarDependentOnServiceProvider getFuelFlowRate()
    {
        return this.m_fuelFlowRate;
    }

    /** 
     * Sets the fuel flow rate scalar.
     * 
     * @param value The new value of the property, or null.
     */
    public final void setFuelFlowRate(ScalarDependentOnServiceProvider value)
    {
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
    public Evaluator<ClimbDescentCommandedValues> getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (serviceProvider == null)
        {
            throw new ArgumentNullException("serviceProvider");
        }
        // The constructors and setters accept null scalars, but null is rejected here, before the
        // group runs the callback, because createEvaluator calls the getters without checking.
        PropertyInvalidException.validateNonNull(this.getAirspeed(), "Airspeed");
        PropertyInvalidException.validateNonNull(this.getAltitudeRate(), "AltitudeRate");
        PropertyInvalidException.validateNonNull(this.getFuelFlowRate(), "FuelFlowRate");
        // The group decides when to invoke the callback and passes it serviceProvider. The target
        // object, method name and parameter types are supplied along with it.
        return group.createEvaluator(new EvaluatorGroup.Callback1<Evaluator<ClimbDescentCommandedValues>, IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class})
        {
            @Override
            public Evaluator<ClimbDescentCommandedValues> invoke(EvaluatorGroup evaluatorGroup, IServiceProvider provider)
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
    private Evaluator<ClimbDescentCommandedValues> createEvaluator(
        @Nonnull EvaluatorGroup group, 
        @Nonnull IServiceProvider serviceProvider)
    {
        // Each scalar evaluator is created in the same group and with the same provider as the
        // evaluator returned.
        ScalarEvaluator altitudeRateEvaluator = this.getAltitudeRate().getEvaluator(group, serviceProvider);
        ScalarEvaluator airspeedEvaluator = this.getAirspeed().getEvaluator(group, serviceProvider);
        ScalarEvaluator fuelFlowRateEvaluator = this.getFuelFlowRate().getEvaluator(group, serviceProvider);
        
        // The arguments follow that constructor's order (altitude rate, airspeed, fuel flow rate),
        // not the airspeed-first order used by this class's constructors.
        return new SimpleClimbDescentPerformanceModelEvaluator(group, altitudeRateEvaluator, airspeedEvaluator, fuelFlowRateEvaluator);
    }
}
