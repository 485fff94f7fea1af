// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.time;

/**
 * A time, held as seconds from the stand-in's epoch.
 */
public final class JulianDate {
    private final double m_secondsFromEpoch;

    /**
     * Initializes the epoch.
     */
    public JulianDate() {
        this(0.0);
    }

    private JulianDate(double secondsFromEpoch) {
        m_secondsFromEpoch = secondsFromEpoch;
    }

    public JulianDate addSeconds(double seconds) {
        return new JulianDate(m_secondsFromEpoch + seconds);
    }

    /**
     * Gets the seconds from the other date to this one.
     */
    public double secondsDifference(JulianDate other) {
        return m_secondsFromEpoch - other.m_secondsFromEpoch;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JulianDate
                && Double.compare(m_secondsFromEpoch, ((JulianDate) other).m_secondsFromEpoch) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(m_secondsFromEpoch);
    }
}
