// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.coordinates;

/**
 * A rotation from axes A to axes B: {@code v.rotate(q)} takes the components of a vector in A and
 * returns its components in B. Held as the unit quaternion (w, x, y, z) whose rotation matrix M
 * gives {@code v.rotate(q) = M v}.
 */
public final class UnitQuaternion {
    private final double m_w;
    private final double m_x;
    private final double m_y;
    private final double m_z;

    /**
     * Initializes the identity rotation.
     */
    public UnitQuaternion() {
        this(1.0, 0.0, 0.0, 0.0);
    }

    /**
     * Initializes the rotation with {@code v.rotate(q) = rotation * v}.
     */
    public UnitQuaternion(Matrix3By3 rotation) {
        double[][] m = rotation.m_elements;
        double trace = m[0][0] + m[1][1] + m[2][2];
        double w;
        double x;
        double y;
        double z;
        if (trace > 0.0) {
            double s = 2.0 * Math.sqrt(1.0 + trace);
            w = 0.25 * s;
            x = (m[2][1] - m[1][2]) / s;
            y = (m[0][2] - m[2][0]) / s;
            z = (m[1][0] - m[0][1]) / s;
        } else if (m[0][0] > m[1][1] && m[0][0] > m[2][2]) {
            double s = 2.0 * Math.sqrt(1.0 + m[0][0] - m[1][1] - m[2][2]);
            w = (m[2][1] - m[1][2]) / s;
            x = 0.25 * s;
            y = (m[0][1] + m[1][0]) / s;
            z = (m[0][2] + m[2][0]) / s;
        } else if (m[1][1] > m[2][2]) {
            double s = 2.0 * Math.sqrt(1.0 + m[1][1] - m[0][0] - m[2][2]);
            w = (m[0][2] - m[2][0]) / s;
            x = (m[0][1] + m[1][0]) / s;
            y = 0.25 * s;
            z = (m[1][2] + m[2][1]) / s;
        } else {
            double s = 2.0 * Math.sqrt(1.0 + m[2][2] - m[0][0] - m[1][1]);
            w = (m[1][0] - m[0][1]) / s;
            x = (m[0][2] + m[2][0]) / s;
            y = (m[1][2] + m[2][1]) / s;
            z = 0.25 * s;
        }
        double norm = Math.sqrt(w * w + x * x + y * y + z * z);
        m_w = w / norm;
        m_x = x / norm;
        m_y = y / norm;
        m_z = z / norm;
    }

    private UnitQuaternion(double w, double x, double y, double z) {
        m_w = w;
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /**
     * Gets the inverse rotation, from B back to A.
     */
    public UnitQuaternion conjugate() {
        return new UnitQuaternion(m_w, -m_x, -m_y, -m_z);
    }

    /**
     * Composes rotations: {@code v.rotate(q.multiply(p)) == v.rotate(p).rotate(q)}.
     */
    public UnitQuaternion multiply(UnitQuaternion p) {
        return new UnitQuaternion(m_w * p.m_w - m_x * p.m_x - m_y * p.m_y - m_z * p.m_z,
                m_w * p.m_x + m_x * p.m_w + m_y * p.m_z - m_z * p.m_y,
                m_w * p.m_y - m_x * p.m_z + m_y * p.m_w + m_z * p.m_x,
                m_w * p.m_z + m_x * p.m_y - m_y * p.m_x + m_z * p.m_w);
    }

    Cartesian apply(Cartesian v) {
        double x = v.getX();
        double y = v.getY();
        double z = v.getZ();
        double xx = m_x * m_x;
        double yy = m_y * m_y;
        double zz = m_z * m_z;
        double xy = m_x * m_y;
        double xz = m_x * m_z;
        double yz = m_y * m_z;
        double wx = m_w * m_x;
        double wy = m_w * m_y;
        double wz = m_w * m_z;
        return new Cartesian((1.0 - 2.0 * (yy + zz)) * x + 2.0 * (xy - wz) * y + 2.0 * (xz + wy) * z,
                2.0 * (xy + wz) * x + (1.0 - 2.0 * (xx + zz)) * y + 2.0 * (yz - wx) * z,
                2.0 * (xz - wy) * x + 2.0 * (yz + wx) * y + (1.0 - 2.0 * (xx + yy)) * z);
    }

    public boolean equalsType(UnitQuaternion other) {
        return other != null && Double.compare(m_w, other.m_w) == 0 && Double.compare(m_x, other.m_x) == 0
                && Double.compare(m_y, other.m_y) == 0 && Double.compare(m_z, other.m_z) == 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UnitQuaternion && equalsType((UnitQuaternion) other);
    }

    @Override
    public int hashCode() {
        return ((Double.hashCode(m_w) * 31 + Double.hashCode(m_x)) * 31 + Double.hashCode(m_y)) * 31
                + Double.hashCode(m_z);
    }
}
