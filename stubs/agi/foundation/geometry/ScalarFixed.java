// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import java.util.Arrays;

/**
 * A scalar with the same value at every time.
 */
public class ScalarFixed extends Scalar {
    private final double m_value;

    public ScalarFixed(double value) {
        m_value = value;
    }

    private ScalarFixed(ScalarFixed existing, CopyContext context) {
        super(existing, context);
        m_value = existing.m_value;
    }

    @Override
    public Object clone(CopyContext context) {
        return new ScalarFixed(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Scalar other) {
        return other instanceof ScalarFixed && Double.compare(m_value, ((ScalarFixed) other).m_value) == 0;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), Double.hashCode(m_value));
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        return new ScalarEvaluator(group) {
            @Override
            public Motion1<Double> evaluate(JulianDate date, int order) {
                Double[] motion = new Double[order + 1];
                Arrays.fill(motion, 0.0);
                motion[0] = m_value;
                return new Motion1<Double>(motion);
            }

            @Override
            public boolean getIsTimeVarying() {
                return false;
            }

            @Override
            public boolean getIsThreadSafe() {
                return true;
            }

            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }
}
