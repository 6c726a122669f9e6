package com.vmware.vapi.bindings;

import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.internal.ClassLoaderUtil;
import com.vmware.vapi.internal.bindings.Stub;
import com.vmware.vapi.internal.bindings.TypeConverter;

import java.lang.reflect.Constructor;

import org.apache.commons.lang.Validate;

/**
 * Stub factory class used to create stubs for all service interfaces.
 */
public final class StubFactory implements StubCreator {
    /**
     * Appended to the interface's fully qualified name, so com.example.Foo resolves to
     * com.example.FooStub.
     */
    private static final String STUB_SUFFIX = "Stub";

    private final ApiProvider apiProvider;
    private final TypeConverter typeConverter;

    /**
     * Create stub factory
     *
     * @param apiProvider API provider (required)
     */
    public StubFactory(ApiProvider apiProvider) {
        // A null converter makes instantiateStubClass use the stub constructor that takes no
        // TypeConverter.
        this(apiProvider, null);
    }

    /**
     * Create stub factory
     *
     * @param apiProvider   API provider (required)
     * @param typeConverter type converter instance that will be used to convert
     *                      values between vAPI and Java (optional)
     */
    public StubFactory(ApiProvider apiProvider, TypeConverter typeConverter) {
        Validate.notNull(apiProvider);
        this.apiProvider = apiProvider;
        this.typeConverter = typeConverter;
    }

    /**
     * Create a vAPI stub of the given {@link Service} using the default
     * {@link StubConfiguration}.
     *
     * @param <T>          Service implementation type
     * @param vapiIface    Vapi service interface
     * @return The vAPI stub for the given service
     */
    @Override
    public <T extends Service> T createStub(Class<T> vapiIface) {
        return createStub(vapiIface, null);
    }

    /**
     * Create a vAPI stub of the given {@link Service} using the provided
     * configuration. If no configuration is supplied, an instance of
     * {@link StubConfiguration} is used.
     * <p>
     * The stub class is looked up by appending {@code "Stub"} to the name of
     * {@code vapiIface}.
     *
     * @param <T>          Service implementation type
     * @param vapiIface    Vapi service interface
     * @param config       The stub configuration
     * @return The vAPI stub for the given service
     */
    @Override
    public <T extends Service> T createStub(Class<T> vapiIface, StubConfigurationBase config) {
        if (vapiIface == null) {
            throw new IllegalArgumentException("vapiIface is required");
        }
        if (!vapiIface.isInterface()) {
            throw new IllegalArgumentException("vapiIface must represent Java interface");
        }
        // Defaulting here ensures the stub constructor always receives a non-null configuration.
        if (config == null) {
            config = new StubConfiguration();
        }

        String implClassName = resolveStubClassName(vapiIface);
        try {
            ClassLoader cl = ClassLoaderUtil.getServiceClassLoader();
            // The stub class must be visible to the service class loader, not just to the caller.
            Class<?> implClass = cl.loadClass(implClassName);
            // Both checks guard the cast below. The stub must implement the requested interface
            // and also be a Stub.
            if (!vapiIface.isAssignableFrom(implClass)) {
                throw new RuntimeException(
                        "Found stub implementation class which doesn't " +
                        "implement requested interface: " + vapiIface.getName());
            }
            if (!Stub.class.isAssignableFrom(implClass)) {
                throw new RuntimeException(
                        "Found stub implementation class which doesn't " +
                        "extend " + Stub.class.getName());
            }
            return vapiIface.cast(instantiateStubClass(config, implClass));
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private Object instantiateStubClass(StubConfigurationBase config,
                    Class<?> implClass)
                                    throws Exception {
        // getConstructor finds only public constructors, so stub classes must declare a public one
        // with exactly the chosen signature.
        if (typeConverter == null) {
            Constructor<?> ctor = implClass.getConstructor(
                            ApiProvider.class,
                            StubConfigurationBase.class);
            // Allows the call even when the stub class itself is not public.
            ctor.setAccessible(true);
            return ctor.newInstance(apiProvider, config);
        } else {
            Constructor<?> ctor = implClass.getConstructor(
                            ApiProvider.class,
                            TypeConverter.class,
                            StubConfigurationBase.class);
            ctor.setAccessible(true);
            return ctor.newInstance(apiProvider, typeConverter, config);
        }
    }

    private static String resolveStubClassName(Class<?> vapiIface) {
        return vapiIface.getName() + STUB_SUFFIX;
    }
}
