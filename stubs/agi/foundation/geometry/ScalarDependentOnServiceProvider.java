// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

/**
 * A scalar that depends on a service provider, for example on the location of an aircraft.
 */
public abstract class ScalarDependentOnServiceProvider extends DefinitionalObject {
    protected ScalarDependentOnServiceProvider() {
    }

    protected ScalarDependentOnServiceProvider(ScalarDependentOnServiceProvider existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof ScalarDependentOnServiceProvider
                && checkForSameDefinition((ScalarDependentOnServiceProvider) other);
    }

    protected abstract boolean checkForSameDefinition(ScalarDependentOnServiceProvider other);

    public abstract ScalarEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider);

    /**
     * Wraps a constant, whatever the service provider.
     */
    public static ScalarDependentOnServiceProvider toScalarDependentOnServiceProvider(double value) {
        return new Constant(new ScalarFixed(value));
    }

    private static final class Constant extends ScalarDependentOnServiceProvider {
        private final Scalar m_scalar;

        Constant(Scalar scalar) {
            m_scalar = scalar;
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(ScalarDependentOnServiceProvider other) {
            return other instanceof Constant && areSameDefinition(m_scalar, ((Constant) other).m_scalar);
        }

        @Override
        protected int computeCurrentDefinitionHashCode() {
            return getDefinitionHashCode(m_scalar);
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider) {
            return m_scalar.getEvaluator(group);
        }
    }
}
