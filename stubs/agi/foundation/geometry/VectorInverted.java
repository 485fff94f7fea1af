// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * The negated vector, in the same axes.
 */
public class VectorInverted extends Vector {
    private final Vector m_vector;

    public VectorInverted(Vector vector) {
        m_vector = vector;
    }

    private VectorInverted(VectorInverted existing, CopyContext context) {
        super(existing, context);
        m_vector = context.updateReference(existing.m_vector);
    }

    @Override
    public Object clone(CopyContext context) {
        return new VectorInverted(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof VectorInverted && areSameDefinition(m_vector, ((VectorInverted) other).m_vector);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_vector));
    }

    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group) {
        final VectorEvaluator vector = m_vector.getEvaluator(group);
        return new VectorEvaluator(group) {
            @Override
            public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                return new Motion1<Cartesian>(MotionVectors.scale(-1.0, MotionVectors.toArray(vector.evaluate(date, order), order)));
            }

            @Override
            public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                return vector.getDefinedInIntervals();
            }

            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }
}
