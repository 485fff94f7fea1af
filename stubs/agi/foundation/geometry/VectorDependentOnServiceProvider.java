// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

/**
 * A vector that depends on a service provider, for example the wind at an aircraft's location.
 */
public abstract class VectorDependentOnServiceProvider extends DefinitionalObject {
    protected VectorDependentOnServiceProvider() {
    }

    protected VectorDependentOnServiceProvider(VectorDependentOnServiceProvider existing, CopyContext context) {
        super(existing, context);
    }

    public abstract VectorEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider);

    /**
     * Binds this vector to a service provider.
     */
    public Vector applyServiceProvider(IServiceProvider serviceProvider) {
        return new Applied(this, serviceProvider);
    }

    private static final class Applied extends Vector {
        private final VectorDependentOnServiceProvider m_vector;
        private final IServiceProvider m_serviceProvider;

        Applied(VectorDependentOnServiceProvider vector, IServiceProvider serviceProvider) {
            m_vector = vector;
            m_serviceProvider = serviceProvider;
        }

        @Override
        public Object clone(CopyContext context) {
            return new Applied(context.updateReference(m_vector), context.updateReference(m_serviceProvider));
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            return other instanceof Applied && areSameDefinition(m_vector, ((Applied) other).m_vector)
                    && areSameDefinition(m_serviceProvider, ((Applied) other).m_serviceProvider);
        }

        @Override
        protected int computeCurrentDefinitionHashCode() {
            return HashCode.combine(getDefinitionHashCode(m_vector), getDefinitionHashCode(m_serviceProvider));
        }

        @Override
        public VectorEvaluator getEvaluator(EvaluatorGroup group) {
            return m_vector.getEvaluator(group, m_serviceProvider);
        }
    }
}
