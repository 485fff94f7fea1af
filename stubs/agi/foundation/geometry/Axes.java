// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A set of axes whose orientation may change with time.
 */
public abstract class Axes extends DefinitionalObject {
    protected Axes() {
    }

    protected Axes(Axes existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof Axes && checkForSameDefinition((Axes) other);
    }

    protected abstract boolean checkForSameDefinition(Axes other);

    /**
     * Gets an evaluator of the rotation from the axes these axes are defined in to these axes.
     */
    public abstract AxesEvaluator getEvaluator(EvaluatorGroup group);
}
