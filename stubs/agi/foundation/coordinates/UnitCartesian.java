// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.coordinates;

/**
 * A three-dimensional vector of unit length; the constructor normalizes its input.
 */
public final class UnitCartesian {
    private final double m_x;
    private final double m_y;
    private final double m_z;

    public UnitCartesian(double x, double y, double z) {
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        m_x = x / magnitude;
        m_y = y / magnitude;
        m_z = z / magnitude;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    public double getZ() {
        return m_z;
    }

    public static Cartesian multiply(double scalar, UnitCartesian unit) {
        return new Cartesian(scalar * unit.m_x, scalar * unit.m_y, scalar * unit.m_z);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UnitCartesian)) {
            return false;
        }
        UnitCartesian that = (UnitCartesian) other;
        return Double.compare(m_x, that.m_x) == 0 && Double.compare(m_y, that.m_y) == 0
                && Double.compare(m_z, that.m_z) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(m_x) * 31 + Double.hashCode(m_y)) * 31 + Double.hashCode(m_z);
    }
}
