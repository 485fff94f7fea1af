package agi.foundation.aircraftpropagation;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Computes the aircraft performance values for an aircraft climbing at a specified state.
 */
public abstract class ClimbPerformanceModel extends ClimbDescentPerformanceModel
{
    /**
     * Initializes a new instance of the {@link ClimbPerformanceModel} class.
     * 
     * Default constructor. Except in unique cases, derived types should not have a constructor that accepts no arguments.
     */
    protected ClimbPerformanceModel()
    {
    }

    /**
     * Initializes a new instance of the {@link ClimbPerformanceModel} class.
     * There is no public constructor that performs a copy. We expect derived types to implement their own public constructors that call this function.
     *
     * @param existingInstance The existing instance to copy.
     * @param context Context for copying objects.
     */
    protected ClimbPerformanceModel(@Nonnull ClimbPerformanceModel existingInstance, @Nonnull CopyContext context)
    {
        // This level adds no state, so copying is left entirely to the base class.
        super(existingInstance, context);
    }

    /**
     * Checks to see if this instance definitely represents the same definition as the other object.
     * If this method returns false, then there may or may not be a definitional difference.
     * Returns false if the other object is not a {@link ClimbPerformanceModel}; otherwise defers to the type-specific overload.
     *
     * @param otherObject The other object with which to compare.
     * @return True if this instance definitely represents the same definition as the other object; otherwise, false.
     */
    @Override
    protected boolean checkForSameDefinition(ClimbDescentPerformanceModel otherObject)
    {
        // Narrows the base check, so a climb model is never reported as matching a model that is
        // not a ClimbPerformanceModel. Concrete types compare through the overload below.
        ClimbPerformanceModel model = otherObject instanceof ClimbPerformanceModel ? (ClimbPerformanceModel)otherObject : null;
        return model != null && checkForSameDefinition(model);
    }

    /**
     * When overridden in a derived class, checks to see if this instance definitely represents the same definition as the other object.
     * If this method returns false, then there may or may not be a definitional difference.
     * Derived types should provide their own logic to make a "best effort" to return true.
     *
     * @param model The object to check.
     * @return True if this instance definitely represents the same definition as the other object; otherwise, false.
     */
    protected abstract boolean checkForSameDefinition(ClimbPerformanceModel model);

    /**
     * Computes a new hash code from the current definition of this instance.
     * All values that participate in determining whether two objects represent the same definition should participate in computing the hash code.
     *
     * @return A new hash code from the current definition of this object.
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This seed differs from the one in ClimbDescentPerformanceModel, so the hash chain
        // carries one seed per level of the hierarchy.
        return HashCode.combine(47798441, super.computeCurrentDefinitionHashCode());
    }
}
