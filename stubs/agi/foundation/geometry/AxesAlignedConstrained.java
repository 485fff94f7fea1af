// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion2;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Matrix3By3;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * Axes with the principal axis along the principal vector and the reference axis as near the
 * reference vector as that allows. Defined in the axes of the principal vector.
 */
public class AxesAlignedConstrained extends Axes {
    private final Vector m_principal;
    private final AxisIndicator m_principalAxis;
    private final Vector m_reference;
    private final AxisIndicator m_referenceAxis;

    public AxesAlignedConstrained(Vector principal, AxisIndicator principalAxis, Vector reference,
            AxisIndicator referenceAxis) {
        m_principal = principal;
        m_principalAxis = principalAxis;
        m_reference = reference;
        m_referenceAxis = referenceAxis;
    }

    private AxesAlignedConstrained(AxesAlignedConstrained existing, CopyContext context) {
        super(existing, context);
        m_principal = context.updateReference(existing.m_principal);
        m_principalAxis = existing.m_principalAxis;
        m_reference = context.updateReference(existing.m_reference);
        m_referenceAxis = existing.m_referenceAxis;
    }

    @Override
    public Object clone(CopyContext context) {
        return new AxesAlignedConstrained(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Axes other) {
        if (!(other instanceof AxesAlignedConstrained)) {
            return false;
        }
        AxesAlignedConstrained that = (AxesAlignedConstrained) other;
        return areSameDefinition(m_principal, that.m_principal) && m_principalAxis == that.m_principalAxis
                && areSameDefinition(m_reference, that.m_reference) && m_referenceAxis == that.m_referenceAxis;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_principal),
                m_principalAxis.ordinal(), getDefinitionHashCode(m_reference), m_referenceAxis.ordinal());
    }

    @Override
    public AxesEvaluator getEvaluator(EvaluatorGroup group) {
        final VectorEvaluator principal = m_principal.getEvaluator(group);
        final Axes definedIn = principal.getDefinedInIntervals().getData();
        final VectorEvaluator reference = GeometryTransformer.observeVector(m_reference, definedIn, group);
        final int i = m_principalAxis.ordinal();
        final int j = m_referenceAxis.ordinal();
        final boolean cyclic = j == (i + 1) % 3;
        return new AxesEvaluator(group) {
            @Override
            public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int order) {
                Cartesian[] p = MotionVectors.toArray(principal.evaluate(date, order), order);
                Cartesian[] r = MotionVectors.toArray(reference.evaluate(date, order), order);
                Cartesian[][] axes = new Cartesian[3][];
                axes[i] = MotionVectors.normalize(p);
                int k = 3 - i - j;
                axes[k] = MotionVectors.normalize(cyclic ? MotionVectors.cross(p, r) : MotionVectors.cross(r, p));
                axes[j] = cyclic ? MotionVectors.cross(axes[k], axes[i]) : MotionVectors.cross(axes[i], axes[k]);
                Cartesian x = axes[0][0];
                Cartesian y = axes[1][0];
                Cartesian z = axes[2][0];
                UnitQuaternion rotation = new UnitQuaternion(new Matrix3By3(x.getX(), x.getY(), x.getZ(), y.getX(),
                        y.getY(), y.getZ(), z.getX(), z.getY(), z.getZ()));
                // The angular velocity is half the sum of each axis crossed with its rate; its
                // derivative is half the sum of each axis crossed with its second derivative.
                Cartesian[] rates = new Cartesian[Math.min(axes[0].length, Math.min(axes[1].length, axes[2].length)) - 1];
                for (int n = 0; n < rates.length; n++) {
                    Cartesian sum = new Cartesian();
                    for (Cartesian[] axis : axes) {
                        sum = Cartesian.add(sum, axis[0].cross(axis[n + 1]));
                    }
                    rates[n] = Cartesian.multiply(0.5, sum);
                }
                return new Motion2<UnitQuaternion, Cartesian>(rotation, rates);
            }

            @Override
            public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                return createConstantDefinedIn(definedIn);
            }

            // In this stub, clone hands back this same evaluator and ignores the copy context,
            // unlike the library's evaluators, which build a new copy through the context.
            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }
}
