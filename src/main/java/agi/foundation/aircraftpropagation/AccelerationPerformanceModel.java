package agi.foundation.aircraftpropagation;

import agi.foundation.Bounds;
import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Base class used for aircraft acceleration models.
 */
public abstract class AccelerationPerformanceModel extends DefinitionalObject {
    /**
     * Default constructor for use within derived classes.
     */
    protected AccelerationPerformanceModel() {
        // Every freshly constructed model checks the aircraft propagation license before a derived
        // constructor runs.
        ComponentLibrary.getAircraftPropagation().validateLicense();
    }

    /**
     * Copy constructor for use within derived classes.
     * 
     * @param model The <see cref="AccelerationPerformanceModel"/> to copy.
     * @param context The <see cref="CopyContext"/> to use while copying.
     */
    protected AccelerationPerformanceModel(@Nonnull final AccelerationPerformanceModel model,
            @Nonnull final CopyContext context) {
        // Copies do not repeat the license check; only the default constructor performs it.
        super(model, context);
    }

    /**
     * Determines whether the specified object has the same definition as the
     * current object.
     * 
     * <param name="other">Another object to compare to.</param>
     * <returns>{@code true} if the specified object is the same type as the current object
     * and has the same definition; otherwise, {@code false}.</returns>
     */
    @Override
    protected boolean checkForSameDefinition(final DefinitionalObject other) {
        // Null or any object that is not an AccelerationPerformanceModel never has the same
        // definition. Otherwise the typed overload decides, so derived classes compare only their
        // own properties.
        final AccelerationPerformanceModel otherPerformanceModel = other instanceof AccelerationPerformanceModel
                ? (AccelerationPerformanceModel) other : null;

        // Ensure the obj is a AccelerationPerformanceModel
        // Allow derived classes to check their additional properties.
        return (otherPerformanceModel != null) && checkForSameDefinition(otherPerformanceModel);
    }

    /**
     * Determines whether the specified {@link AccelerationPerformanceModel} has
     * the same definition as the current {@link AccelerationPerformanceModel}.
     * 
     * <param name="other">Another {@link AccelerationPerformanceModel} to compare
     * to.</param>
     * <returns>{@code true} if the specified {@link AccelerationPerformanceModel} is
     * the same type as the current {@link AccelerationPerformanceModel} and has
     * the same definition; otherwise, {@code false}.</returns>
     */
    protected abstract boolean checkForSameDefinition(AccelerationPerformanceModel other);

    /**
     * Computes the hash code for the current definition of this
     * {@link AccelerationPerformanceModel}.
     * 
     * <returns>A hash code for the current definition of this
     * {@link AccelerationPerformanceModel}.</returns>
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Mixes a fixed constant for this level into the base hash. Derived classes combine their
        // own properties on top of this value, so changing it changes every derived model's hash.
        return HashCode.combine(477984940, super.computeCurrentDefinitionHashCode());
    }

    /**
     * Initializes and returns an {@link Evaluator} that can be used to calculate
     * the highest and lowest allowed values of the aircraft's acceleration in
     * the longitudinal (x) direction, using an optimized evaluator group.
     * 
     * <param name="serviceProvider">Service provider
     * which may contain any services relevant to calculating the acceleration
     * limits.</param> <returns>An {@link Evaluator} that can be used to
     * calculate the highest and lowest allowed values of the aircraft's
     * acceleration in the longitudinal (x) direction.</returns>
     */
    @Nonnull
    public final Evaluator<Bounds> getLongitudinalAccelerationLimitsEvaluator(
            @Nonnull final IServiceProvider serviceProvider) {
        // Builds the evaluator inside an optimized group for callers that have no group of their
        // own.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<Evaluator<Bounds>>() {
            @Override
            public Evaluator<Bounds> invoke(final EvaluatorGroup group) {
                // Delegates to the abstract group-taking overload on the enclosing model, so each
                // subclass supplies the actual limits evaluator.
                return AccelerationPerformanceModel.this.getLongitudinalAccelerationLimitsEvaluator(group,
                        serviceProvider);
            }
        });
    }

    /**
     * Initializes and returns an {@link Evaluator} that can be used to calculate
     * the highest and lowest allowed values of the aircraft's acceleration in
     * the longitudinal (x) direction.
     * 
     * <param name="group">The {@link EvaluatorGroup} under which the evaluator
     * should be created.</param> <param name="serviceProvider">Service provider
     * which may contain any services relevant to calculating the acceleration
     * limits.</param> <returns>An {@link Evaluator} that can be used to
     * calculate the highest and lowest allowed values of the aircraft's
     * acceleration in the longitudinal (x) direction.</returns>
     */
    @Nonnull
    public abstract Evaluator<Bounds> getLongitudinalAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group,
            @Nonnull IServiceProvider serviceProvider);

    /**
     * Initializes and returns an {@link Evaluator} that can be used to calculate
     * the highest and lowest allowed values of the aircraft's acceleration in
     * the lateral (y) direction, using an optimized evaluator group.
     * 
     * <param name="serviceProvider">Service provider
     * which may contain any services relevant to calculating the acceleration
     * limits.</param> <returns>An {@link Evaluator} that can be used to
     * calculate the highest and lowest allowed values of the aircraft's
     * acceleration in the lateral (y) direction.</returns>
     */
    @Nonnull
    public final Evaluator<Bounds> getLateralAccelerationLimitsEvaluator(@Nonnull final IServiceProvider serviceProvider) {
        // Same optimized-group wrapping as the longitudinal case, delegating to the lateral
        // overload.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<Evaluator<Bounds>>() {
            @Override
            public Evaluator<Bounds> invoke(final EvaluatorGroup group) {
                return AccelerationPerformanceModel.this.getLateralAccelerationLimitsEvaluator(group, serviceProvider);
            }
        });
    }

    /**
     * Initializes and returns an {@link Evaluator} that can be used to calculate
     * the highest and lowest allowed values of the aircraft's acceleration in
     * the lateral (y) direction.
     * 
     * <param name="group">The {@link EvaluatorGroup} under which the evaluator
     * should be created.</param> <param name="serviceProvider">Service provider
     * which may contain any services relevant to calculating the acceleration
     * limits.</param> <returns>An {@link Evaluator} that can be used to
     * calculate the highest and lowest allowed values of the aircraft's
     * acceleration in the lateral (y) direction.</returns>
     */
    @Nonnull
    public abstract Evaluator<Bounds> getLateralAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group,
            @Nonnull IServiceProvider serviceProvider);

    /**
     * Initializes and returns an {@link Evaluator} that can be used to calculate
     * the highest and lowest allowed values of the aircraft's acceleration in
     * the vertical (z) direction, using an optimized evaluator group.
     * 
     * <param name="serviceProvider">Service provider
     * which may contain any services relevant to calculating the acceleration
     * limits.</param> <returns>An {@link Evaluator} that can be used to
     * calculate the highest and lowest allowed values of the aircraft's
     * acceleration in the vertical (z) direction.</returns>
     */
    @Nonnull
    public final Evaluator<Bounds> getVerticalAccelerationLimitsEvaluator(@Nonnull final IServiceProvider serviceProvider) {
        // Same optimized-group wrapping as the longitudinal case, delegating to the vertical
        // overload.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<Evaluator<Bounds>>() {
            @Override
            public Evaluator<Bounds> invoke(final EvaluatorGroup group) {
                return AccelerationPerformanceModel.this.getVerticalAccelerationLimitsEvaluator(group, serviceProvider);
            }
        });
    }

    /**
     * Initializes and returns an {@link Evaluator} that can be used to calculate
     * the highest and lowest allowed values of the aircraft's acceleration in
     * the vertical (z) direction.
     * 
     * <param name="group">The {@link EvaluatorGroup} under which the evaluator
     * should be created.</param> <param name="serviceProvider">Service provider
     * which may contain any services relevant to calculating the acceleration
     * limits.</param> <returns>An {@link Evaluator} that can be used to
     * calculate the highest and lowest allowed values of the aircraft's
     * acceleration in the vertical (z) direction.</returns>
     */
    @Nonnull
    public abstract Evaluator<Bounds> getVerticalAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group,
            @Nonnull IServiceProvider serviceProvider);
}
