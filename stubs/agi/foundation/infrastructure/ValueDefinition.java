// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import agi.foundation.EvaluatorGroup;

/**
 * The definition of a value that does not depend on the date.
 */
public abstract class ValueDefinition<T> extends DefinitionalObject {
    protected ValueDefinition() {
    }

    protected ValueDefinition(ValueDefinition<T> existing, CopyContext context) {
        super(existing, context);
    }

    /**
     * Wraps a constant value.
     */
    public static <T> ValueDefinition<T> toValueDefinition(T value) {
        return new ConstantValueDefinition<T>(value);
    }

    public abstract ValueEvaluator<T> getEvaluator(EvaluatorGroup group);

    private static final class ConstantValueDefinition<T> extends ValueDefinition<T> {
        private final T m_value;

        ConstantValueDefinition(T value) {
            m_value = value;
        }

        private ConstantValueDefinition(ConstantValueDefinition<T> existing, CopyContext context) {
            super(existing, context);
            m_value = existing.m_value;
        }

        @Override
        public Object clone(CopyContext context) {
            return new ConstantValueDefinition<T>(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            return other instanceof ConstantValueDefinition
                    && areSameDefinition(m_value, ((ConstantValueDefinition<?>) other).m_value);
        }

        @Override
        protected int computeCurrentDefinitionHashCode() {
            return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_value));
        }

        @Override
        public ValueEvaluator<T> getEvaluator(EvaluatorGroup group) {
            final T value = m_value;
            return new ValueEvaluator<T>(group) {
                @Override
                public T evaluate() {
                    return value;
                }

                @Override
                public Object clone(CopyContext context) {
                    return this;
                }

                @Override
                public boolean getIsThreadSafe() {
                    return true;
                }
            };
        }
    }
}
