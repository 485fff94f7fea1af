// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry.shapes;

import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.MotionVectors;

/**
 * An ellipsoid of revolution about the z axis, with semiaxes (a, a, b). Cartographic coordinates
 * are geodetic: latitude and height are measured along the surface normal.
 */
public final class Ellipsoid {
    private final double m_a;
    private final double m_b;
    private final double m_e2;

    public Ellipsoid(double equatorialRadius, double polarRadius) {
        m_a = equatorialRadius;
        m_b = polarRadius;
        m_e2 = 1.0 - (m_b * m_b) / (m_a * m_a);
    }

    public Cartesian getSemiaxisLengths() {
        return new Cartesian(m_a, m_a, m_b);
    }

    public Cartesian cartographicToCartesian(Cartographic position) {
        double sinLat = Math.sin(position.getLatitude());
        double cosLat = Math.cos(position.getLatitude());
        double n = m_a / Math.sqrt(1.0 - m_e2 * sinLat * sinLat);
        double h = position.getHeight();
        return new Cartesian((n + h) * cosLat * Math.cos(position.getLongitude()),
                (n + h) * cosLat * Math.sin(position.getLongitude()), (n * (1.0 - m_e2) + h) * sinLat);
    }

    /**
     * Converts to geodetic coordinates with Heikkinen's closed form.
     */
    public Cartographic cartesianToCartographic(Cartesian position) {
        double x = position.getX();
        double y = position.getY();
        double z = position.getZ();
        double a2 = m_a * m_a;
        double b2 = m_b * m_b;
        double ep2 = (a2 - b2) / b2;
        double p = Math.sqrt(x * x + y * y);
        double f = 54.0 * b2 * z * z;
        double g = p * p + (1.0 - m_e2) * z * z - m_e2 * (a2 - b2);
        double c = m_e2 * m_e2 * f * p * p / (g * g * g);
        double s = Math.cbrt(1.0 + c + Math.sqrt(c * c + 2.0 * c));
        double k = s + 1.0 + 1.0 / s;
        double bigP = f / (3.0 * k * k * g * g);
        double q = Math.sqrt(1.0 + 2.0 * m_e2 * m_e2 * bigP);
        double r0 = -bigP * m_e2 * p / (1.0 + q)
                + Math.sqrt(Math.max(0.0, 0.5 * a2 * (1.0 + 1.0 / q) - bigP * (1.0 - m_e2) * z * z / (q * (1.0 + q))
                        - 0.5 * bigP * p * p));
        double d = p - m_e2 * r0;
        double u = Math.sqrt(d * d + z * z);
        double v = Math.sqrt(d * d + (1.0 - m_e2) * z * z);
        double z0 = b2 * z / (m_a * v);
        return new Cartographic(Math.atan2(y, x), Math.atan2(z + ep2 * z0, p), u * (1.0 - b2 / (m_a * v)));
    }

    /**
     * Converts a motion to geodetic longitude, latitude and height with their rates.
     */
    public Motion1<Cartographic> cartesianToCartographic(Motion1<Cartesian> motion, int order) {
        Cartesian[][] projection = project(MotionVectors.toArray(motion, order));
        Cartesian[] normal = projection[1];
        Cartesian up = normal[0];
        Cartographic value = new Cartographic(Math.atan2(up.getY(), up.getX()),
                Math.atan2(up.getZ(), Math.hypot(up.getX(), up.getY())), projection[2][0].getX());
        Cartographic[] result = new Cartographic[normal.length];
        result[0] = value;
        if (result.length > 1) {
            double lon = value.getLongitude();
            double lat = value.getLatitude();
            Cartesian east = new Cartesian(-Math.sin(lon), Math.cos(lon), 0.0);
            Cartesian north = new Cartesian(-Math.sin(lat) * Math.cos(lon), -Math.sin(lat) * Math.sin(lon), Math.cos(lat));
            Cartesian[] height = projection[2];
            double lonRate = normal[1].dot(east) / Math.cos(lat);
            double latRate = normal[1].dot(north);
            result[1] = new Cartographic(lonRate, latRate, height[1].getX());
            if (result.length > 2) {
                double lonAcceleration = (normal[2].dot(east) + 2.0 * lonRate * latRate * Math.sin(lat)) / Math.cos(lat);
                double latAcceleration = normal[2].dot(north) - lonRate * lonRate * Math.sin(lat) * Math.cos(lat);
                result[2] = new Cartographic(lonAcceleration, latAcceleration, height[2].getX());
            }
        }
        return new Motion1<Cartographic>(result);
    }

    /**
     * Gets the geodetic foot point beneath a motion, with its derivatives.
     */
    public Motion1<Cartesian> surfaceProjection(Motion1<Cartesian> motion, int order) {
        return new Motion1<Cartesian>(project(MotionVectors.toArray(motion, order))[0]);
    }

    /**
     * Gets the unit normal normalize(x/a^2, y/a^2, z/b^2) at a point moving on the surface, with its
     * derivatives.
     */
    public Motion2<UnitCartesian, Cartesian> surfaceNormalMotion(Motion1<Cartesian> surfaceMotion, int order) {
        Cartesian[] n = MotionVectors.normalize(gradient(MotionVectors.toArray(surfaceMotion, order)));
        Cartesian[] derivatives = new Cartesian[n.length - 1];
        System.arraycopy(n, 1, derivatives, 0, derivatives.length);
        return new Motion2<UnitCartesian, Cartesian>(new UnitCartesian(n[0].getX(), n[0].getY(), n[0].getZ()),
                derivatives);
    }

    private Cartesian[] gradient(Cartesian[] surfaceMotion) {
        Cartesian[] g = new Cartesian[surfaceMotion.length];
        for (int i = 0; i < g.length; i++) {
            g[i] = scaleByInverseSquares(surfaceMotion[i]);
        }
        return g;
    }

    private Cartesian scaleByInverseSquares(Cartesian v) {
        return new Cartesian(v.getX() / (m_a * m_a), v.getY() / (m_a * m_a), v.getZ() / (m_b * m_b));
    }

    /**
     * Projects a motion r = r0 + h n(r0) onto the surface without angles, so it holds at the poles:
     * the tangential parts of the derivatives solve (I + (h/|g|) P G) r0' = rhs, where g = G r0 is
     * the gradient direction, P the projection off the normal. Returns the foot point's motion, the
     * normal's motion and the height's motion (in x).
     */
    private Cartesian[][] project(Cartesian[] r) {
        Cartographic cartographic = cartesianToCartographic(r[0]);
        double h = cartographic.getHeight();
        Cartesian[] r0 = new Cartesian[r.length];
        Cartesian[] g = new Cartesian[r.length];
        Cartesian[] n = new Cartesian[r.length];
        Cartesian[] height = new Cartesian[r.length];
        r0[0] = cartographicToCartesian(new Cartographic(cartographic.getLongitude(), cartographic.getLatitude(), 0.0));
        g[0] = scaleByInverseSquares(r0[0]);
        double s = g[0].getMagnitude();
        n[0] = Cartesian.multiply(1.0 / s, g[0]);
        height[0] = new Cartesian(h, 0.0, 0.0);
        if (r.length > 1) {
            double hDot = r[1].dot(n[0]);
            r0[1] = solve(n[0], h / s, Cartesian.subtract(r[1], Cartesian.multiply(hDot, n[0])));
            g[1] = scaleByInverseSquares(r0[1]);
            n[1] = MotionVectors.normalize(new Cartesian[] { g[0], g[1] })[1];
            height[1] = new Cartesian(hDot, 0.0, 0.0);
            if (r.length > 2) {
                double sDot = n[0].dot(g[1]);
                double nDotGDot = n[1].dot(g[1]);
                double hDotDot = r[2].dot(n[0]) + (g[1].dot(r0[1]) + h * nDotGDot) / s;
                Cartesian rhs = Cartesian.subtract(Cartesian.subtract(r[2], Cartesian.multiply(hDotDot, n[0])),
                        Cartesian.multiply(2.0 * hDot, n[1]));
                rhs = Cartesian.add(rhs, Cartesian.add(Cartesian.multiply(h * nDotGDot / s, n[0]),
                        Cartesian.multiply(2.0 * h * sDot / s, n[1])));
                r0[2] = solve(n[0], h / s, rhs);
                g[2] = scaleByInverseSquares(r0[2]);
                n[2] = MotionVectors.normalize(g)[2];
                height[2] = new Cartesian(hDotDot, 0.0, 0.0);
            }
        }
        return new Cartesian[][] { r0, n, height };
    }

    /**
     * Solves (I + k P G) x = b, with P = I - n n^T and G = diag(1/a^2, 1/a^2, 1/b^2), by Cramer's
     * rule.
     */
    private Cartesian solve(Cartesian n, double k, Cartesian b) {
        double[] nn = { n.getX(), n.getY(), n.getZ() };
        double[] gg = { 1.0 / (m_a * m_a), 1.0 / (m_a * m_a), 1.0 / (m_b * m_b) };
        double[][] m = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                m[i][j] = (i == j ? 1.0 : 0.0) + k * gg[j] * ((i == j ? 1.0 : 0.0) - nn[i] * nn[j]);
            }
        }
        double[] rhs = { b.getX(), b.getY(), b.getZ() };
        double det = determinant(m);
        double[] x = new double[3];
        for (int column = 0; column < 3; column++) {
            double[][] replaced = { m[0].clone(), m[1].clone(), m[2].clone() };
            for (int row = 0; row < 3; row++) {
                replaced[row][column] = rhs[row];
            }
            x[column] = determinant(replaced) / det;
        }
        return new Cartesian(x[0], x[1], x[2]);
    }

    private static double determinant(double[][] m) {
        return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
                + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
    }
}
