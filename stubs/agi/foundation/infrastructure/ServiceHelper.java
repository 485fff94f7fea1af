// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentNullException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Looks services up on a service provider.
 */
public final class ServiceHelper {
    private ServiceHelper() {
    }

    /**
     * Gets the provider's service of type T.
     *
     * @throws IllegalStateException the provider has no such service.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(TypeLiteral<T> type, IServiceProvider provider) {
        if (provider == null) {
            throw new ArgumentNullException("provider");
        }
        Type serviceType = ((ParameterizedType) type.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Class<?> serviceClass = (Class<?>) (serviceType instanceof ParameterizedType
                ? ((ParameterizedType) serviceType).getRawType() : serviceType);
        Object service = provider.getService(serviceClass);
        if (service == null) {
            throw new IllegalStateException("The service provider does not provide " + serviceClass.getSimpleName() + ".");
        }
        return (T) service;
    }
}
