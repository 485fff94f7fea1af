package agi.foundation.aircraftpropagation;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 Provides an abstract base type for the descent performance models which manage
 the determination of primary commanded values during descent.
 
 @see ClimbDescentPerformanceModel
 @see ClimbPerformanceModel
*/
public abstract class DescentPerformanceModel extends ClimbDescentPerformanceModel
{
	/**
	 * No license check here; nothing at this level requires one.
	 */
	protected DescentPerformanceModel() { }

	protected DescentPerformanceModel(@Nonnull DescentPerformanceModel template, @Nonnull CopyContext context)
	{
		super(template, context);
	}

	@Override
	protected boolean checkForSameDefinition(ClimbDescentPerformanceModel other)
	{
		// A climb model or any other non-descent type never matches. Only two descent models reach
		// the abstract overload.
		DescentPerformanceModel otherAsThis = other instanceof DescentPerformanceModel ? (DescentPerformanceModel)other : null;
		return otherAsThis != null && this.checkForSameDefinition(otherAsThis);
	}

	/**
	 Evaluates whether this instance of {@link DescentPerformanceModel} has the
	 same definition as another instance.
	 
	 @param other The instance to check for the same definition
	 @return The flag indicating whether this instance has the same definition as the input instance
	*/
	protected abstract boolean checkForSameDefinition(DescentPerformanceModel other);

	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// Seed specific to this class, combined with the base hash so descent models add their own
		// term.
		return HashCode.combine(47798442, super.computeCurrentDefinitionHashCode());
	}
}
