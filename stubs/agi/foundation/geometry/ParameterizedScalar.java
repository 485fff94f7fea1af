// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * A scalar that evaluates to the current bound value of a parameter.
 */
public class ParameterizedScalar extends Scalar {
    private final DoubleParameter m_parameter;

    public ParameterizedScalar(DoubleParameter parameter) {
        m_parameter = parameter;
    }

    private ParameterizedScalar(ParameterizedScalar existing, CopyContext context) {
        super(existing, context);
        m_parameter = existing.m_parameter;
    }

    @Override
    public Object clone(CopyContext context) {
        return new ParameterizedScalar(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Scalar other) {
        return other instanceof ParameterizedScalar && m_parameter == ((ParameterizedScalar) other).m_parameter;
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        return new ScalarEvaluator(group) {
            @Override
            public Motion1<Double> evaluate(JulianDate date, int order) {
                return m_parameter.getValue();
            }

            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }
}
