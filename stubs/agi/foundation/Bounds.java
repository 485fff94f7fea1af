// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * An immutable interval [lower, upper], or the distinct undefined value.
 */
public final class Bounds {
    private static final Bounds s_undefined = new Bounds(Double.NaN, Double.NaN);

    private final double m_lowerBound;
    private final double m_upperBound;

    /**
     * Initializes the defined interval [0, 0].
     */
    public Bounds() {
        this(0.0, 0.0);
    }

    public Bounds(double lowerBound, double upperBound) {
        m_lowerBound = lowerBound;
        m_upperBound = upperBound;
    }

    /**
     * Gets the value that stands for bounds that are not set.
     */
    public static Bounds getUndefined() {
        return s_undefined;
    }

    public boolean getIsUndefined() {
        return this == s_undefined;
    }

    public double getLowerBound() {
        return m_lowerBound;
    }

    public double getUpperBound() {
        return m_upperBound;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Bounds)) {
            return false;
        }
        Bounds bounds = (Bounds) other;
        return getIsUndefined() == bounds.getIsUndefined()
                && Double.compare(m_lowerBound, bounds.m_lowerBound) == 0
                && Double.compare(m_upperBound, bounds.m_upperBound) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(m_lowerBound) + Double.hashCode(m_upperBound);
    }
}
