// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

/**
 * The same vector, expressed in other axes, with derivatives as seen from those axes.
 */
public class VectorInAxes extends Vector {
    private final Vector m_vector;
    private final Axes m_axes;

    public VectorInAxes(Vector vector, Axes axes) {
        m_vector = vector;
        m_axes = axes;
    }

    private VectorInAxes(VectorInAxes existing, CopyContext context) {
        super(existing, context);
        m_vector = context.updateReference(existing.m_vector);
        m_axes = context.updateReference(existing.m_axes);
    }

    @Override
    public Object clone(CopyContext context) {
        return new VectorInAxes(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof VectorInAxes && areSameDefinition(m_vector, ((VectorInAxes) other).m_vector)
                && areSameDefinition(m_axes, ((VectorInAxes) other).m_axes);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_vector),
                getDefinitionHashCode(m_axes));
    }

    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group) {
        return GeometryTransformer.observeVector(m_vector, m_axes, group);
    }
}
