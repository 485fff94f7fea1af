package agi.foundation.aircraftpropagation;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Represents the commanded aircraft state for a climb or descent.
 */
public final class ClimbDescentCommandedValues implements IEquatable<ClimbDescentCommandedValues>, ImmutableValueType
{
    /**
     * All fields are set only by the constructors and never reassigned; the no-argument
     * constructor leaves all three at 0.0.
     */
    private double m_airspeed;
    private double m_altitudeRate;
    private double m_fuelFlowRate;

    /**
     * Initializes a new instance of the {@link ClimbDescentCommandedValues} class.
     */
    public ClimbDescentCommandedValues()
    {
    }

    /**
     * Initializes a new instance of the {@link ClimbDescentCommandedValues} class.
     *
     * @param airspeed The constant airspeed to maintain during the climb or descent, in meters per second.
     * @param altitudeRate The constant altitude rate to maintain during the climb or descent, in meters per second.
     * @param fuelFlowRate The constant fuel flow rate to maintain during the climb or descent, in kilograms per second.
     */
    public ClimbDescentCommandedValues(double airspeed, double altitudeRate, double fuelFlowRate)
    {
        m_airspeed = airspeed;
        m_altitudeRate = altitudeRate;
        m_fuelFlowRate = fuelFlowRate;
    }

    /**
     * Gets The constant airspeed to maintain during the climb or descent, in meters per second.
     *
     * @return The constant airspeed to maintain during the climb or descent, in meters per second.
     */
    public final double getAirspeed()
    {
        return m_airspeed;
    }

    /**
     * Gets The constant altitude rate to maintain during the climb or descent, in meters per second.
     *
     * @return The constant altitude rate to maintain during the climb or descent, in meters per second.
     */
    public final double getAltitudeRate()
    {
        return m_altitudeRate;
    }

    /**
     * Gets The constant fuel flow rate to maintain during the climb or descent, in kilograms per second.
     *
     * @return The constant fuel flow rate to maintain during the climb or descent, in kilograms per second.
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
        return value instanceof ClimbDescentCommandedValues && equalsType((ClimbDescentCommandedValues)value);
    }

    /**
     * Compares this {@link ClimbDescentCommandedValues} with another {@link ClimbDescentCommandedValues} instance for equality.
     *
     * @param otherObject The {@link ClimbDescentCommandedValues} to compare to this instance.
     * @return true if the value parameter equals this instance; otherwise, false.
     */
    @Override
    public final boolean equalsType(@Nonnull ClimbDescentCommandedValues otherObject)
    {
        // Fields are compared with primitive ==, so 0.0 matches -0.0, and a NaN in any field makes
        // the result false, even against the same instance.
        return m_airspeed == otherObject.m_airspeed &&
               m_altitudeRate == otherObject.m_altitudeRate &&
               m_fuelFlowRate == otherObject.m_fuelFlowRate;
    }

    @Override
    public int hashCode()
    {
        // Each field is hashed from its double value and the three results are combined in a fixed
        // order: airspeed, altitude rate, fuel flow rate.
        int airspeedHash = Double.hashCode(m_airspeed);
        int altitudeRateHash = Double.hashCode(m_altitudeRate);
        int fuelFlowRateHash = Double.hashCode(m_fuelFlowRate);
        return HashCode.combine(airspeedHash, altitudeRateHash, fuelFlowRateHash);
    }

    /**
     * Compares two {@link ClimbDescentCommandedValues} for equality.
     *
     * @param left The first {@link ClimbDescentCommandedValues} to compare.
     * @param right The second {@link ClimbDescentCommandedValues} to compare.
     * @return true if the two {@link ClimbDescentCommandedValues} are equal; otherwise, false.
     */
    public static boolean equals(@Nonnull ClimbDescentCommandedValues left, @Nonnull ClimbDescentCommandedValues right)
    {
        // Both arguments must be non-null; a null left or right ends in a NullPointerException
        // from the field access in equalsType.
        return left.equalsType(right);
    }

    /**
     * Compares two {@link ClimbDescentCommandedValues} for inequality.
     *
     * @param left The first {@link ClimbDescentCommandedValues} to compare.
     * @param right The second {@link ClimbDescentCommandedValues} to compare.
     * @return true if the {@link ClimbDescentCommandedValues} are not equal; otherwise false.
     */
    public static boolean notEquals(@Nonnull ClimbDescentCommandedValues left, @Nonnull ClimbDescentCommandedValues right)
    {
        // Always the exact negation of equals for the same pair of arguments.
        return !left.equalsType(right);
    }
}
