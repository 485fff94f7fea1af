// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.coordinates;

/**
 * A 3 by 3 matrix, given row by row.
 */
public final class Matrix3By3 {
    final double[][] m_elements;

    public Matrix3By3(double m11, double m12, double m13, double m21, double m22, double m23, double m31, double m32,
            double m33) {
        m_elements = new double[][] { { m11, m12, m13 }, { m21, m22, m23 }, { m31, m32, m33 } };
    }
}
