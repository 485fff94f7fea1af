// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.celestial;

import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A central body: its shape, its body-fixed frame and its inertial frame.
 */
public abstract class CentralBody extends DefinitionalObject {
    protected CentralBody() {
    }

    protected CentralBody(CentralBody existing, CopyContext context) {
        super(existing, context);
    }

    public abstract Ellipsoid getShape();

    public abstract ReferenceFrame getFixedFrame();

    public abstract ReferenceFrame getInertialFrame();
}
