// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.coordinates;

/**
 * An immutable two-dimensional vector (x, y).
 */
public final class Rectangular {
    private final double m_x;
    private final double m_y;

    public Rectangular(double x, double y) {
        m_x = x;
        m_y = y;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Rectangular && Double.compare(m_x, ((Rectangular) other).m_x) == 0
                && Double.compare(m_y, ((Rectangular) other).m_y) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(m_x) * 31 + Double.hashCode(m_y);
    }
}
