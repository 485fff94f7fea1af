// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.coordinates;

/**
 * An immutable three-dimensional vector (x, y, z).
 */
public final class Cartesian {
    private final double m_x;
    private final double m_y;
    private final double m_z;

    public Cartesian() {
        this(0.0, 0.0, 0.0);
    }

    public Cartesian(double x, double y, double z) {
        m_x = x;
        m_y = y;
        m_z = z;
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

    public double getMagnitude() {
        return Math.sqrt(getMagnitudeSquared());
    }

    public double getMagnitudeSquared() {
        return m_x * m_x + m_y * m_y + m_z * m_z;
    }

    public Cartesian cross(Cartesian other) {
        return new Cartesian(m_y * other.m_z - m_z * other.m_y, m_z * other.m_x - m_x * other.m_z,
                m_x * other.m_y - m_y * other.m_x);
    }

    public double dot(Cartesian other) {
        return m_x * other.m_x + m_y * other.m_y + m_z * other.m_z;
    }

    /**
     * Re-expresses this vector, given in the axes the rotation starts from, in the axes it ends in.
     */
    public Cartesian rotate(UnitQuaternion rotation) {
        return rotation.apply(this);
    }

    public boolean equalsType(Cartesian other) {
        return other != null && Double.compare(m_x, other.m_x) == 0 && Double.compare(m_y, other.m_y) == 0
                && Double.compare(m_z, other.m_z) == 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Cartesian && equalsType((Cartesian) other);
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(m_x) * 31 + Double.hashCode(m_y)) * 31 + Double.hashCode(m_z);
    }

    public static Cartesian add(Cartesian a, Cartesian b) {
        return new Cartesian(a.m_x + b.m_x, a.m_y + b.m_y, a.m_z + b.m_z);
    }

    /**
     * Returns a - b.
     */
    public static Cartesian subtract(Cartesian a, Cartesian b) {
        return new Cartesian(a.m_x - b.m_x, a.m_y - b.m_y, a.m_z - b.m_z);
    }

    public static Cartesian multiply(double scalar, Cartesian vector) {
        return new Cartesian(scalar * vector.m_x, scalar * vector.m_y, scalar * vector.m_z);
    }

    public static Cartesian toCartesian(UnitCartesian unit) {
        return new Cartesian(unit.getX(), unit.getY(), unit.getZ());
    }
}
