// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.terrain;

import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A surface given as heights above the shape of a central body.
 */
public abstract class TerrainProvider extends DefinitionalObject {
    private final Ellipsoid m_shape;
    private final ReferenceFrame m_shapeFixedFrame;

    protected TerrainProvider(Ellipsoid shape, ReferenceFrame shapeFixedFrame) {
        m_shape = shape;
        m_shapeFixedFrame = shapeFixedFrame;
    }

    protected TerrainProvider(TerrainProvider existing, CopyContext context) {
        super(existing, context);
        m_shape = existing.m_shape;
        m_shapeFixedFrame = context.updateReference(existing.m_shapeFixedFrame);
    }

    public final Ellipsoid getShape() {
        return m_shape;
    }

    public final ReferenceFrame getShapeFixedFrame() {
        return m_shapeFixedFrame;
    }

    /**
     * Gets the height of the surface above the shape at a longitude and latitude (radians).
     */
    public abstract double getHeightRelativeToShape(double longitude, double latitude);
}
