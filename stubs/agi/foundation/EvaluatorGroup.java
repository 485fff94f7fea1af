// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

import agi.foundation.geometry.DoubleParameter;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluator1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of evaluators that are created together and share work: a factory called twice with the
 * same target, method, parameter types and arguments gives the same evaluator instance.
 */
public class EvaluatorGroup {
    private final Map<List<Object>, Object> m_evaluators = new HashMap<List<Object>, Object>();

    public EvaluatorGroup() {
    }

    /**
     * Creates an evaluator through the callback, or returns the one it created before.
     */
    public <R> R createEvaluator(EvaluatorGroup.Callback0<R> callback) {
        List<Object> key = keyOf(callback.m_target, callback.m_methodName, callback.m_parameterTypes, callback);
        R result = this.<R>find(key);
        return result != null ? result : remember(key, callback.invoke(this));
    }

    public <R, A> R createEvaluator(EvaluatorGroup.Callback1<R, A> callback, A parameter) {
        List<Object> key = keyOf(callback.m_target, callback.m_methodName, callback.m_parameterTypes, callback, parameter);
        R result = this.<R>find(key);
        return result != null ? result : remember(key, callback.invoke(this, parameter));
    }

    public <R, A, B> R createEvaluator(EvaluatorGroup.Callback2<R, A, B> callback, A parameter1, B parameter2) {
        List<Object> key = keyOf(callback.m_target, callback.m_methodName, callback.m_parameterTypes, callback,
                parameter1, parameter2);
        R result = this.<R>find(key);
        return result != null ? result : remember(key, callback.invoke(this, parameter1, parameter2));
    }

    /**
     * Creates a new group and invokes the callback with it.
     */
    public static <R> R getOptimized(EvaluatorGroup.Callback0<R> callback) {
        return callback.invoke(new EvaluatorGroup());
    }

    /**
     * Gets an evaluator whose {@code evaluate(date, value)} binds the parameter to the value and
     * then evaluates the given evaluator. Binding never fails, whatever the actions allow.
     */
    public <TResult> ParameterizedEvaluator1<Motion1<Double>, TResult> parameterize(Evaluator<TResult> evaluator,
            DoubleParameter parameter, EnumSet<ParameterAction> actions) {
        return new ParameterizedEvaluator1<Motion1<Double>, TResult>(evaluator, parameter::setValue);
    }

    @SuppressWarnings("unchecked")
    private <R> R find(List<Object> key) {
        return (R) m_evaluators.get(key);
    }

    private <R> R remember(List<Object> key, R evaluator) {
        m_evaluators.put(key, evaluator);
        return evaluator;
    }

    /**
     * The cache key: the target's identity, the method name, the parameter types and the argument
     * values. A callback without a target is keyed by its own identity, so it is never shared.
     */
    private static List<Object> keyOf(Object target, String methodName, Class<?>[] parameterTypes, Object callback,
            Object... arguments) {
        List<Object> key = new ArrayList<Object>();
        key.add(new Identity(target != null ? target : callback));
        key.add(methodName);
        key.add(parameterTypes == null ? null : Arrays.asList(parameterTypes));
        key.addAll(Arrays.asList(arguments));
        return key;
    }

    private static final class Identity {
        private final Object m_object;

        Identity(Object object) {
            m_object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Identity && ((Identity) other).m_object == m_object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(m_object);
        }
    }

    /**
     * A deferred factory taking only the group.
     */
    public abstract static class Callback0<R> {
        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;

        public Callback0() {
            this(null, null);
        }

        public Callback0(Object target, String methodName, Class<?>... parameterTypes) {
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
        }

        public abstract R invoke(EvaluatorGroup group);
    }

    /**
     * A deferred factory taking the group and one argument.
     */
    public abstract static class Callback1<R, A> {
        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;

        public Callback1(Object target, String methodName, Class<?>... parameterTypes) {
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
        }

        public abstract R invoke(EvaluatorGroup group, A parameter);
    }

    /**
     * A deferred factory taking the group and two arguments.
     */
    public abstract static class Callback2<R, A, B> {
        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;

        public Callback2(Object target, String methodName, Class<?>... parameterTypes) {
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes;
        }

        public abstract R invoke(EvaluatorGroup group, A parameter1, B parameter2);
    }
}
