package agi.foundation.aircraftpropagation;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 Represents the derivative of the vehicle orientation of a vehicle at a specific
 point in time. The value is used by {@code HorizontalBehavior.Evaluator}.
 
 @see Maneuver
 @see ManeuverHorizontalBehavior
*/
public final class HorizontalBehaviorDerivatives implements IEquatable<HorizontalBehaviorDerivatives>, ImmutableValueType
{
	/**
	 Initializes a new instance of the {@link HorizontalBehaviorDerivatives} structure
	 using the default property values.
	*/
	public HorizontalBehaviorDerivatives() { }

	/**
	 Initializes a new instance of the {@link HorizontalBehaviorDerivatives} structure.
	 
	 @param maneuverReferenceAxes
	 The axes in which the horizontal behavior rotates.
	 
	 @param angularRate
	 The horizontal turn rate, in radians per second.
	*/
	public HorizontalBehaviorDerivatives(@Nonnull ManeuverReferenceAxes maneuverReferenceAxes, double angularRate)
	{
		// Axes and rate are stored as given. The type has no setters, so a value cannot change
		// after construction.
		this.m_maneuverReferenceAxes = maneuverReferenceAxes;
		this.m_angularRate = angularRate;
	}

	/**
	 Gets the axes around which the horizontal behavior turns.
	*/
	@Nonnull
	public final ManeuverReferenceAxes getManeuverReferenceAxes() { return m_maneuverReferenceAxes; }
	/**
	 * Starts at the default axes, so an instance made with the no-argument constructor never has
	 * null axes. hashCode depends on that.
	 */
	@Nonnull
	private ManeuverReferenceAxes m_maneuverReferenceAxes = ManeuverReferenceAxes.getDefault();

	/**
	 Gets the horizontal turn rate in radians per second, where a positive value
	 indicates a turn in the increasing direction of the {@link ManeuverReferenceAxes}
	 z-axis (for example, a right turn in {@link ManeuverReferenceAxes#MOVING_ATMOSPHERE})
	 and a negative value indicates a turn in the decreasing direction.
	*/
	public final double getAngularRate() { return m_angularRate; }
	/**
	 * Defaults to 0, meaning no turn.
	 */
	private double m_angularRate;

	@Override
	public boolean equals(Object other)
	{
		// Any non-HorizontalBehaviorDerivatives object, including null, is unequal.
		return other instanceof HorizontalBehaviorDerivatives && this.equalsType((HorizontalBehaviorDerivatives)other);
	}

	/**
	 Evaluates this instance of {@link HorizontalBehaviorDerivatives} to a specified
	 instance of {@link HorizontalBehaviorDerivatives} for equality.
	 
	 @param other The instance to be compared to this instance.
	 
	 @return {@code true} if the input instance is considered equal to this instance,
	 otherwise, {@code false}.
	*/
	public final boolean equalsType(@Nonnull HorizontalBehaviorDerivatives other)
	{
		// Axes compare by enum identity. The rate compares exactly with no tolerance, so a NaN
		// rate never equals anything, itself included.
		return this.m_maneuverReferenceAxes == other.m_maneuverReferenceAxes
			&& this.m_angularRate == other.m_angularRate;
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields as equalsType.
		return HashCode.combine(m_maneuverReferenceAxes.hashCode(), Double.hashCode(m_angularRate));
	}

	/**
	 Evaluates whether two instances of {@link HorizontalBehaviorDerivatives} are equal.
	 
	 @param lhs The instance to be compared to the right side instance
	 @param rhs The instance to be compared to the left side instance
	 @return The flag indicating whether or not the instances are equal
	*/
	public static boolean equals(@Nonnull HorizontalBehaviorDerivatives lhs, @Nonnull HorizontalBehaviorDerivatives rhs)
	{
		// lhs must not be null; equality is delegated to it.
		return lhs.equalsType(rhs);
	}

	/**
	 Evaluates whether two instances of {@link HorizontalBehaviorDerivatives} are
	 not equal.
	 
	 @param lhs The instance to be compared to the right side instance
	 @param rhs The instance to be compared to the left side instance
	 @return The flag indicating whether or not the instances are not equal
	*/
	public static boolean notEquals(@Nonnull HorizontalBehaviorDerivatives lhs, @Nonnull HorizontalBehaviorDerivatives rhs)
	{
		return !lhs.equalsType(rhs);
	}
}
