// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

/**
 * An origin and a set of axes. Every frame of the stand-in has its origin at the centre of the
 * central body, so frames differ only by their axes.
 */
public class ReferenceFrame extends DefinitionalObject {
    private final Axes m_axes;

    public ReferenceFrame(Axes axes) {
        m_axes = axes;
    }

    private ReferenceFrame(ReferenceFrame existing, CopyContext context) {
        super(existing, context);
        m_axes = context.updateReference(existing.m_axes);
    }

    @Override
    public Object clone(CopyContext context) {
        return new ReferenceFrame(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof ReferenceFrame && areSameDefinition(m_axes, ((ReferenceFrame) other).m_axes);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_axes));
    }

    public Axes getAxes() {
        return m_axes;
    }
}
