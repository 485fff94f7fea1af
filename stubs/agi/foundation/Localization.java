// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * The host's messages.
 */
public final class Localization {
    private Localization() {
    }

    public static String getBankAngleRequiresPointWithAcceleration() {
        return "The bank angle requires a reference point that provides its acceleration.";
    }

    public static String getBankAngleIndeterminate() {
        return "The bank angle is indeterminate: the net acceleration normal to the velocity is zero.";
    }

    public static String getPowerDropOffParameterNotInRange() {
        return "must be between 0 and 1.";
    }

    public static String getCannotChangeIntegrationFrame() {
        return "The integration frame of this element cannot be changed.";
    }

    public static String getEmptyBandedCruisePerformanceModel() {
        return "The banded cruise performance model has no bands.";
    }

    public static String getUnsupportedEnumerationValue() {
        return "The enumeration value is not supported.";
    }

    public static String stateOutputIncorrectType(String identification, Class<?> type) {
        return "The state output of '" + identification + "' must be of type " + type.getSimpleName() + ".";
    }
}
