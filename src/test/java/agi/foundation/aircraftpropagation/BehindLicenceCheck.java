package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Lets a test begin behind the licence check: for the test's duration,
 * {@code ComponentLibrary.getAircraftPropagation()} returns a product whose check passes. It lies
 * among the tests alone.
 */
public final class BehindLicenceCheck implements BeforeEachCallback, AfterEachCallback {
    private static final ExtensionContext.Namespace Namespace = ExtensionContext.Namespace.create(BehindLicenceCheck.class);

    @Override
    public void beforeEach(ExtensionContext context) {
        MockedStatic<ComponentLibrary> library = Mockito.mockStatic(ComponentLibrary.class);
        library.when(ComponentLibrary::getAircraftPropagation).thenReturn(Mockito.mock(ComponentLibrary.Product.class));
        context.getStore(Namespace).put(MockedStatic.class, library);
    }

    @Override
    public void afterEach(ExtensionContext context) {
        context.getStore(Namespace).remove(MockedStatic.class, MockedStatic.class).close();
    }
}
