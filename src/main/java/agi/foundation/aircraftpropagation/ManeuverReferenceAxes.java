package agi.foundation.aircraftpropagation;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * The reference axes in which an aircraft maneuver is defined.
 * 
 */
public enum ManeuverReferenceAxes implements Enumeration {
    /**
     * The maneuver is referenced to the static atmosphere.
     */
    STATIC_ATMOSPHERE(0),

    /**
     * The maneuver is referenced to the moving atmosphere.
     */
    MOVING_ATMOSPHERE(1);
    
    /**
     * The integer codes 0 and 1 must match the cases in getFromValue.
     */
    private final int value;

    private ManeuverReferenceAxes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Nonnull
    public static ManeuverReferenceAxes getFromValue(int value) {
        switch (value) {
        case 0:
            return STATIC_ATMOSPHERE;
        case 1:
            return MOVING_ATMOSPHERE;
        default:
            // Any code other than 0 or 1 throws rather than mapping to a default.
            throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static ManeuverReferenceAxes getDefault() {
        // The behavior constructors also use STATIC_ATMOSPHERE as their default; keep them in
        // step.
        return STATIC_ATMOSPHERE;
    }    
}
