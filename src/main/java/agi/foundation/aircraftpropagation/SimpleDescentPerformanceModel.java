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
 * The <see cref="SimpleDescentPerformanceModel"/> simulates a very simple model of aeronautical
 * descent. It is designed to adhere to a commanded descent rate and commanded airspeed. It does
 * not perform any type of optimization with respect to minimizing fuel usage. The model is useful in
 * circumstance where high fidelity ascent or descent behavior of an aircraft is not required.
 */
public class SimpleDescentPerformanceModel extends DescentPerformanceModel {
    /**
     * Creates a new instance of this type.
     */
    public SimpleDescentPerformanceModel() {
    }

    /**
     * Constructor to create a simple model using constant scalar values.
     *
     * @param airspeed     the airspeed of the aircraft.
     * @param altitudeRate The type of rate of change of altitude during descent.
     * @param fuelFlowRate The fuel usage rate during descent.
     */
    public SimpleDescentPerformanceModel(final double airspeed, final double altitudeRate, final double fuelFlowRate) {
        // Each constant is wrapped as a scalar so that both constructors store the same field
        // type.
        m_airspeed = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(airspeed);
        m_altitudeRate = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(altitudeRate);
        m_fuelFlowRate = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(fuelFlowRate);
    }

    /**
     * Constructor to create a simple model using time-variant (or derivative) scalar values.
     *
     * @param airspeed     the airspeed of the aircraft.
     * @param altitudeRate The type of rate of change of altitude during descent.
     * @param fuelFlowRate The fuel usage rate during descent.
     */
    public SimpleDescentPerformanceModel(final ScalarDependentOnServiceProvider airspeed,
                                         final ScalarDependentOnServiceProvider altitudeRate,
                                         final ScalarDependentOnServiceProvider fuelFlowRate) {
        // No null checks are made here. Nulls are only rejected when getEvaluator is called.
        m_altitudeRate = altitudeRate;
        m_airspeed = airspeed;
        m_fuelFlowRate = fuelFlowRate;
    }

    /**
     * Initializes a new instance of this type using the specified descent performance model.
     *
     * @param model   The model to copy when creating the descent performance model.
     * @param context Context information about the copy operation.
     */
    public SimpleDescentPerformanceModel(@Nonnull final SimpleDescentPerformanceModel model, @Nonnull final CopyContext context) {
        super(model, context);

        // The copy context decides whether each scalar is shared with the source model or
        // replaced.
        m_airspeed = context.updateReference(model.m_airspeed);
        m_altitudeRate = context.updateReference(model.m_altitudeRate);
        m_fuelFlowRate = context.updateReference(model.m_fuelFlowRate);
    }

    /**
     * Cloning always goes through the copy constructor, so references are remapped by the context.
     */
    public Object clone(final CopyContext context) {
        return new SimpleDescentPerformanceModel(this, context);
    }

    /**
     * Checks whether the specified descent performance model is equivalent to the current definition.
     *
     * @param model Other model to compare to the currently-defined model.
     * @return A value indicating whether the specified descent performance model is equivalent to the current definition.
     */
    @Override
    protected boolean checkForSameDefinition(final DescentPerformanceModel model) {
        // Any other model type becomes null, which makes the comparison below false.
        final SimpleDescentPerformanceModel simpleDescentModel =
            model instanceof SimpleDescentPerformanceModel ? (SimpleDescentPerformanceModel)model : null;

        // The call passes a SimpleDescentPerformanceModel, so it binds to the more specific
        // overload below and does not recurse into this method. Any field added to the class must
        // be compared here, hashed in computeCurrentDefinitionHashCode and listed in
        // enumerateDependencies.
        return simpleDescentModel != null &&
            areSameDefinition(m_airspeed, simpleDescentModel.m_airspeed) &&
            areSameDefinition(m_altitudeRate, simpleDescentModel.m_altitudeRate) &&
            areSameDefinition(m_fuelFlowRate, simpleDescentModel.m_fuelFlowRate) &&
            checkForSameDefinition(simpleDescentModel);
    }

    /**
     * Checks whether the specified model is equivalent to the current definition.
     *
     * @param model the model to compare to the currently-defined model.
     * @return A value indicating whether the specified model is equivalent to the current definition.
     */
    protected boolean checkForSameDefinition(final SimpleDescentPerformanceModel model) {
        //noinspection RedundantIfStatement
        if (model == null || model.getClass() != SimpleDescentPerformanceModel.class || getClass() != SimpleDescentPerformanceModel.class) {
            // The exact-class test makes a subclass never match here unless it overrides this
            // overload and compares its own fields.
            return false;
        }

        return true;
    }

    /**
     * Computes the current definition hash code.
     *
     * @return The current definition hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The fixed seed keeps this type's hash apart from other models with equal field hashes.
        // It must stay consistent with checkForSameDefinition: equal definitions must give equal
        // hashes.
        return HashCode.combine(
            -968772371,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_airspeed),
            DefinitionalObject.getDefinitionHashCode(m_altitudeRate),
            DefinitionalObject.getDefinitionHashCode(m_fuelFlowRate));
    }

    /**
     * Enumerates the dependencies of this model.
     *
     * @param enumerator enumerator that receives dependency information.
     */
    @Override
    public void enumerateDependencies(final DependencyEnumerator enumerator) {
        // All three scalars are dependencies because the evaluator is built from them. Their order
        // here does not matter.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_airspeed);
        enumerator.enumerate(m_fuelFlowRate);
        enumerator.enumerate(m_altitudeRate);
    }

    private ScalarDependentOnServiceProvider m_altitudeRate;
    private ScalarDependentOnServiceProvider m_airspeed;
    private ScalarDependentOnServiceProvider m_fuelFlowRate;

    /**
     * Gets or sets a scalar value that specifies the constant airspeed for the descending aircraft.
     */
    public final ScalarDependentOnServiceProvider getAirspeed() {
        return m_airspeed;
    }

    /**
     * Sets the scalar value for airspeed.
     *
     * @param value the scalar value to be assigned.
     */
    public final void setAirspeed(final ScalarDependentOnServiceProvider value) {
        // The definition is fixed once the object is frozen, so every setter must check before
        // assigning.
        throwIfFrozen();
        m_airspeed = value;
    }

    /**
     * Gets or sets a value that specified either the constant rate of change of altitude or the constant climb or descent angle
     * for the descending aircraft.
     */
    public final ScalarDependentOnServiceProvider getAltitudeRate() {
        return m_altitudeRate;
    }

    /**
     * Sets a scalar that represents the constant rate of change of altitude or the constant climb/descent angle.
     *
     * @param value The value of the scalar.
     */
    public final void setAltitudeRate(final ScalarDependentOnServiceProvider value) {
        throwIfFrozen();
        m_altitudeRate = value;
    }

    /**
     * Gets or sets a value that specifies the constant fuel flow rate.
     *
     * @value The constant fuel flow rate.
     */
    public final ScalarDependentOnServiceProvider getFuelFlowRate() {
        return m_fuelFlowRate;
    }

    /**
     * Sets the scalar property that represents the fuel flow rate.
     *
     * @param value the scalar value to be assigned
     */
    public final void setFuelFlowRate(final ScalarDependentOnServiceProvider value) {
        throwIfFrozen();
        m_fuelFlowRate = value;
    }

    /**
     * Gets an evaluator that can be used to determine the model's climb or descent values at any given time.
     *
     * @param group The evaluator context for any evaluators and events.
     * @param serviceProvider The service provider used to create the underlying scalar evaluators.
     * @return A climb or descent behavior evaluator.
     */
    @Override
    public Evaluator<ClimbDescentCommandedValues> getEvaluator(final EvaluatorGroup group, final IServiceProvider serviceProvider) {
        // Argument checks come first, so a null argument is reported before an invalid property.
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null) {
            throw new ArgumentNullException("serviceProvider");
        }

        // These checks are needed because the no-argument constructor and the setters allow null
        // scalars. createEvaluator dereferences all three without checking.
        PropertyInvalidException.validateNonNull(this.getAirspeed(), "Airspeed");
        PropertyInvalidException.validateNonNull(this.getAltitudeRate(), "AltitudeRate");
        PropertyInvalidException.validateNonNull(this.getFuelFlowRate(), "FuelFlowRate");

        // Creation is handed to the group through a callback that names createEvaluator and its
        // parameter types. The group, not this method, decides when createEvaluator runs.
        return group.createEvaluator(
            new EvaluatorGroup.Callback1<Evaluator<ClimbDescentCommandedValues>, IServiceProvider>(this, "createEvaluator",
                new Class[]{EvaluatorGroup.class, IServiceProvider.class}) {
                @Override
                public Evaluator<ClimbDescentCommandedValues> invoke(
                    final EvaluatorGroup group,
                    final IServiceProvider serviceProvider) {
                    return createEvaluator(group, serviceProvider);
                }
            },
            serviceProvider);
    }

    @Nonnull
    private Evaluator<ClimbDescentCommandedValues> createEvaluator(
        @Nonnull final EvaluatorGroup group,
        @Nonnull final IServiceProvider serviceProvider) {
        final ScalarEvaluator altitudeRateEvaluator = this.getAltitudeRate().getEvaluator(group, serviceProvider);
        final ScalarEvaluator airspeedEvaluator = this.getAirspeed().getEvaluator(group, serviceProvider);
        final ScalarEvaluator fuelFlowRateEvaluator = this.getFuelFlowRate().getEvaluator(group, serviceProvider);

        // The altitude rate evaluator goes first here, unlike the airspeed-first order of this
        // class's constructors. Keep this order if the evaluator's signature is touched.
        return new SimpleClimbDescentPerformanceModelEvaluator(group, altitudeRateEvaluator, airspeedEvaluator, fuelFlowRateEvaluator);
    }
}
