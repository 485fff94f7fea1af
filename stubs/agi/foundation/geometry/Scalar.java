// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A scalar that may change with time.
 */
public abstract class Scalar extends DefinitionalObject {
    protected Scalar() {
    }

    protected Scalar(Scalar existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof Scalar && checkForSameDefinition((Scalar) other);
    }

    protected abstract boolean checkForSameDefinition(Scalar other);

    public abstract ScalarEvaluator getEvaluator(EvaluatorGroup group);
}
