// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A vector that may change with time.
 */
public abstract class Vector extends DefinitionalObject {
    protected Vector() {
    }

    protected Vector(Vector existing, CopyContext context) {
        super(existing, context);
    }

    public abstract VectorEvaluator getEvaluator(EvaluatorGroup group);
}
