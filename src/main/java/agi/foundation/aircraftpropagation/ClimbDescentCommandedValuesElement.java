package agi.foundation.aircraftpropagation;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Represents an aircraft state to be held constant for a climb or descent.
 */
public enum ClimbDescentCommandedValuesElement implements Enumeration
{
    /**
     * Indicates that airspeed is to be held constant.
     */
    AIRSPEED(0),

    /**
     * Indicates that altitude rate is to be held constant.
     */
    ALTITUDE_RATE(1),

    /**
     * Indicates that fuel flow rate is to be held constant.
     */
    FUEL_FLOW_RATE(2);

    /**
     * This is the integer code that getValue reports, and getFromValue must map each code back to
     * the same constant.
     */
    private final int value;

    private ClimbDescentCommandedValuesElement(int value)
    {
        this.value = value;
    }

    /**
     * Maps an integer value to a ClimbDescentCommandedValuesElement instance.
     * @param value An integer value.
     * @return A ClimbDescentCommandedValuesElement instance mapped to the value.
     */
    @Nonnull
    public static ClimbDescentCommandedValuesElement getFromValue(int value)
    {
        switch (value)
        {
            case 0:
                return AIRSPEED;
            case 1:
                return ALTITUDE_RATE;
            case 2:
                return FUEL_FLOW_RATE;
            default:
                // Any integer outside 0 to 2 is rejected here rather than being mapped to the
                // default.
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /**
     * Gets the default instance of the {@link ClimbDescentCommandedValuesElement} class.
     * @return The default instance of the {@link ClimbDescentCommandedValuesElement} class.
     */
    @Nonnull
    public static ClimbDescentCommandedValuesElement getDefault()
    {
        // The default is the constant whose code is 0.
        return ClimbDescentCommandedValuesElement.AIRSPEED;
    }

    /** {@inheritDoc} */
    @Override
    public int getValue()
    {
        return value;
    }
}
