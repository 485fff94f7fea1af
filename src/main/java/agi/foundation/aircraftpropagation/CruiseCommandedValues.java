package agi.foundation.aircraftpropagation;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Represents the commanded aircraft state for a cruise.
 */
public final class CruiseCommandedValues implements IEquatable<CruiseCommandedValues>, ImmutableValueType
{
    /**
     * Both fields are set only by the constructors; the no-argument constructor leaves both at
     * 0.0.
     */
    private double m_airspeed;
    private double m_fuelFlowRate;

    /**
     * Initializes a new instance of the {@link CruiseCommandedValues} class.
     */
    public CruiseCommandedValues()
    {
    }

    /**
     * Initializes a new instance of the {@link CruiseCommandedValues} class.
     *
     * @param airspeed The constant airspeed to maintain during the cruise, in meters per second.
     * @param fuelFlowRate The constant fuel flow rate to maintain during the cruise, in kilograms per second.
     */
    public CruiseCommandedValues(double airspeed, double fuelFlowRate)
    {
        m_airspeed = airspeed;
        m_fuelFlowRate = fuelFlowRate;
    }

    /**
     * Gets the constant airspeed to maintain during the cruise, in meters per second.
     *
     * @return The constant airspeed to maintain during the cruise, in meters per second.
     */
    public final double getAirspeed()
    {
        return m_airspeed;
    }

    /**
     * Gets the constant fuel flow rate to maintain during the cruise, in kilograms per second.
     *
     * @return The constant fuel flow rate to maintain during the cruise, in kilograms per second.
     */
    public final double getFuelFlowRate()
    {
        return m_fuelFlowRate;
    }

    @Override
    public boolean equals(Object value)
    {
        // The instanceof test makes equals return false for null or for any other type instead of
        // throwing.
        return value instanceof CruiseCommandedValues && equalsType((CruiseCommandedValues)value);
    }

    /**
     * Compares this {@link CruiseCommandedValues} with another {@link CruiseCommandedValues} instance for equality.
     *
     * @param otherObject The {@link CruiseCommandedValues} to compare to this instance.
     * @return true if the value parameter equals this instance; otherwise, false.
     */
    @Override
    public final boolean equalsType(@Nonnull CruiseCommandedValues otherObject)
    {
        // Primitive == comparison: 0.0 matches -0.0, and a NaN in either field makes the result
        // false, even against the same instance.
        return m_airspeed == otherObject.m_airspeed &&
               m_fuelFlowRate == otherObject.m_fuelFlowRate;
    }

    @Override
    public int hashCode()
    {
        int airspeedHash = Double.hashCode(m_airspeed);
        int fuelFlowRateHash = Double.hashCode(m_fuelFlowRate);
        // The two field hashes are combined in a fixed order, airspeed first, so swapping the
        // arguments would change the result.
        return HashCode.combine(airspeedHash, fuelFlowRateHash);
    }

    /**
     * Compares two {@link CruiseCommandedValues} for equality.
     *
     * @param left The first {@link CruiseCommandedValues} to compare.
     * @param right The second {@link CruiseCommandedValues} to compare.
     * @return true if the two {@link CruiseCommandedValues} are equal; otherwise, false.
     */
    public static boolean equals(@Nonnull CruiseCommandedValues left, @Nonnull CruiseCommandedValues right)
    {
        // Both arguments must be non-null; a null left or right ends in a NullPointerException.
        return left.equalsType(right);
    }

    /**
     * Compares two {@link CruiseCommandedValues} for inequality.
     *
     * @param left The first {@link CruiseCommandedValues} to compare.
     * @param right The second {@link CruiseCommandedValues} to compare.
     * @return true if the {@link CruiseCommandedValues} are not equal; otherwise false.
     */
    public static boolean notEquals(@Nonnull CruiseCommandedValues left, @Nonnull CruiseCommandedValues right)
    {
        // Always the exact negation of equals for the same pair of arguments.
        return !left.equalsType(right);
    }
}
