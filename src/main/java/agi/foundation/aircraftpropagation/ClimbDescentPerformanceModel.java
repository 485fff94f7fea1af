package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Computes the aircraft performance values for an aircraft climbing or descending at a specified state.
 */
public abstract class ClimbDescentPerformanceModel extends DefinitionalObject
{
    /**
     * Initializes a new instance of the {@link ClimbDescentPerformanceModel} class.
     * Default constructor. Except in unique cases, derived types should not have a constructor that accepts no arguments.
     */
    protected ClimbDescentPerformanceModel()
    {
        // A default-constructed model checks the license before any derived constructor body runs,
        // so an unlicensed caller fails here. The copy constructor does not repeat this check.
        ComponentLibrary.getAircraftPropagation().validateLicense();
    }

    /**
     * Initializes a new instance of the {@link ClimbDescentPerformanceModel} class.
     * There is no public constructor that performs a copy. We expect derived types to implement their own public constructors that call this function.
     *
     * @param existingInstance The existing instance to copy.
     * @param context Context for copying objects.
     */
    protected ClimbDescentPerformanceModel(@Nonnull ClimbDescentPerformanceModel existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Checks to see if this instance definitely represents the same definition as the other object.
     * If this method returns false, then there may or may not be a definitional difference.
     * Returns false if the other object is not a {@link ClimbDescentPerformanceModel}; otherwise defers to the type-specific overload.
     *
     * @param otherObject The other object with which to compare.
     * @return True if this instance definitely represents the same definition as the other object; otherwise, false.
     */
    @Override
    protected boolean checkForSameDefinition(DefinitionalObject otherObject)
    {
        // A null or unrelated object yields false. Because model is statically typed as
        // ClimbDescentPerformanceModel, the call binds to the abstract typed overload, not back to
        // this method.
        ClimbDescentPerformanceModel model = otherObject instanceof ClimbDescentPerformanceModel ? (ClimbDescentPerformanceModel)otherObject : null;
        return model != null && checkForSameDefinition(model);
    }

    /**
     * When overridden in a derived class, checks to see if this instance definitely represents the same definition as the other object.
     * If this method returns false, then there may or may not be a definitional difference.
     * Derived types should provide their own logic to make a "best effort" to return true.
     *
     * @param model The other object with which to compare.
     * @return True if this instance definitely represents the same definition as the other object; otherwise, false.
     */
    protected abstract boolean checkForSameDefinition(ClimbDescentPerformanceModel model);

    /**
     * Computes a new hash code from the current definition of this instance.
     * All values that participate in determining whether two objects represent the same definition should participate in computing the hash code.
     *
     * @return A new hash code from the current definition of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Each level of the hierarchy mixes its own seed with the base hash. Keep it in step with
        // checkForSameDefinition: anything compared there must also feed the hash.
        return HashCode.combine(477984941, super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets an optimized evaluator from this instance.
     * The default implementation caches the results of the abstract {@code IEvaluatorFactory.getEvaluator}
     * method, placing the results in the shared {@code EvaluatorGroup}.
     *
     * @param serviceProvider Context for evaluation.
     * @return An optimized evaluator from this instance.
     */
    @Nonnull
    public final Evaluator<ClimbDescentCommandedValues> getEvaluator(@Nonnull final IServiceProvider serviceProvider)
    {
        // The callback receives the group supplied by EvaluatorGroup and forwards to the abstract
        // overload with the captured service provider. Derived types implement only that overload.
        return EvaluatorGroup.<Evaluator<ClimbDescentCommandedValues>>getOptimized(new EvaluatorGroup.Callback0<Evaluator<ClimbDescentCommandedValues>>()
        {
            @Override
            public Evaluator<ClimbDescentCommandedValues> invoke(EvaluatorGroup evaluatorGroup)
            {
                return getEvaluator(evaluatorGroup, serviceProvider);
            }
        });
    }

    /**
     * Gets an optimized evaluator from this instance. Derived classes that override this method should share an {@code EvaluatorGroup} with other evaluators.
     *
     * @param evaluatorGroup {@code EvaluatorGroup} to be shared between all created evaluators.
     * @param serviceProvider Context for evaluation.
     * @return An optimized evaluator from this instance.
     */
    @Nonnull
    public abstract Evaluator<ClimbDescentCommandedValues> getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IServiceProvider serviceProvider);

    /**
     * Creates a {@code ScalarDependentOnServiceProvider} on top of this instance which is equal to one of its components.
     *
     * @param element The component to extract.
     * @return A {@code ScalarDependentOnServiceProvider} which represents the specified scalar element.
     */
    @Nonnull
    public final ScalarDependentOnServiceProvider getScalarElement(@Nonnull ClimbDescentCommandedValuesElement element)
    {
        // Every call returns a new scalar that wraps this model and the chosen element.
        return new ScalarClimbDescentCommandedValuesElement(this, element);
    }
}
