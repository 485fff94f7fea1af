// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A point whose position may change with time. As a service provider it answers
 * {@link ILocationPointService} with itself.
 */
public abstract class Point extends DefinitionalObject implements IServiceProvider {
    protected Point() {
    }

    protected Point(Point existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof Point && checkForSameDefinition((Point) other);
    }

    protected abstract boolean checkForSameDefinition(Point other);

    public abstract PointEvaluator getEvaluator(EvaluatorGroup group);

    @Override
    public Object getService(Class<?> serviceType) {
        if (serviceType == ILocationPointService.class) {
            final Point point = this;
            return (ILocationPointService) () -> point;
        }
        return null;
    }
}
