// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;

import java.util.Arrays;

/**
 * The stand-in's own helpers for vectors with derivatives (value, first, second), held as arrays.
 * Not a host type.
 */
public final class MotionVectors {
    private MotionVectors() {
    }

    /**
     * Gets the value and up to {@code order} derivatives of a motion.
     */
    public static Cartesian[] toArray(Motion1<Cartesian> motion, int order) {
        Cartesian[] result = new Cartesian[Math.min(order, motion.getOrder()) + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = motion.get(i);
        }
        return result;
    }

    /**
     * A value that does not change: the value and {@code order} zero derivatives.
     */
    public static Motion1<Cartesian> constant(Cartesian value, int order) {
        Cartesian[] motion = new Cartesian[order + 1];
        Arrays.fill(motion, new Cartesian());
        motion[0] = value;
        return new Motion1<Cartesian>(motion);
    }

    /**
     * The unit vector along a, with derivatives.
     */
    public static Cartesian[] normalize(Cartesian[] a) {
        Cartesian[] u = new Cartesian[a.length];
        double s = a[0].getMagnitude();
        u[0] = Cartesian.multiply(1.0 / s, a[0]);
        if (a.length > 1) {
            double sDot = u[0].dot(a[1]);
            u[1] = Cartesian.multiply(1.0 / s, Cartesian.subtract(a[1], Cartesian.multiply(sDot, u[0])));
            if (a.length > 2) {
                double sDotDot = u[1].dot(a[1]) + u[0].dot(a[2]);
                u[2] = Cartesian.multiply(1.0 / s, Cartesian.subtract(Cartesian.subtract(a[2],
                        Cartesian.multiply(sDotDot, u[0])), Cartesian.multiply(2.0 * sDot, u[1])));
            }
        }
        return u;
    }

    /**
     * a x b, with derivatives.
     */
    public static Cartesian[] cross(Cartesian[] a, Cartesian[] b) {
        Cartesian[] c = new Cartesian[Math.min(a.length, b.length)];
        c[0] = a[0].cross(b[0]);
        if (c.length > 1) {
            c[1] = Cartesian.add(a[1].cross(b[0]), a[0].cross(b[1]));
            if (c.length > 2) {
                c[2] = Cartesian.add(Cartesian.add(a[2].cross(b[0]), Cartesian.multiply(2.0, a[1].cross(b[1]))),
                        a[0].cross(b[2]));
            }
        }
        return c;
    }

    public static Cartesian[] scale(double factor, Cartesian[] a) {
        Cartesian[] result = new Cartesian[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = Cartesian.multiply(factor, a[i]);
        }
        return result;
    }

    /**
     * Re-expresses a vector's motion, seen from axes S, in axes T: {@code rotation} takes S
     * components to T components, {@code rates} holds the angular velocity of T relative to S (in
     * S) and its derivative.
     */
    public static Cartesian[] transform(Cartesian[] x, UnitQuaternion rotation, Cartesian[] rates) {
        Cartesian[] result = new Cartesian[Math.min(x.length, rates.length + 1)];
        result[0] = x[0].rotate(rotation);
        if (result.length > 1) {
            Cartesian w = rates[0];
            result[1] = Cartesian.subtract(x[1], w.cross(x[0])).rotate(rotation);
            if (result.length > 2) {
                Cartesian relative = Cartesian.subtract(Cartesian.subtract(x[2], Cartesian.multiply(2.0, w.cross(x[1]))),
                        rates[1].cross(x[0]));
                result[2] = Cartesian.add(relative, w.cross(w.cross(x[0]))).rotate(rotation);
            }
        }
        return result;
    }
}
