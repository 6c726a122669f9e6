// Stand-in for the API runtime's ApiInterfaceSkeleton: an ApiProvider for one service interface,
// dispatching each call to the operation registered under its id.
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.ClassLoaderUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public abstract class ApiInterfaceSkeleton implements ApiProvider {
    /** Interface id → operation ids, of every skeleton created in this JVM. */
    private static final Map<String, Set<String>> REGISTERED = new ConcurrentHashMap<>();

    private final String identifier;
    private final TypeConverter converter = new TypeConverterImpl();
    private final Map<String, ApiMethodSkeleton> methods = new ConcurrentHashMap<>();

    protected ApiInterfaceSkeleton(String identifier) {
        this.identifier = identifier;
    }

    public static Map<String, Set<String>> getRegisteredInterfaces() {
        return REGISTERED;
    }

    public String getIdentifier() {
        return identifier;
    }

    public TypeConverter getTypeConverter() {
        return converter;
    }

    protected void registerMethod(ApiMethodSkeleton method) {
        methods.put(method.methodId, method);
        REGISTERED.computeIfAbsent(identifier, id -> new ConcurrentSkipListSet<>()).add(method.methodId);
    }

    /** An instance of implClass, or when it is null of the named default class. */
    protected static <T> T createImplInstance(Class<? extends T> implClass,
            String defaultImplClassName, Class<T> iface) {
        try {
            Class<?> cls = implClass != null
                    ? implClass : ClassLoaderUtil.getServiceClassLoader().loadClass(defaultImplClassName);
            return iface.cast(cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Cannot create the implementation of " + iface.getName(), ex);
        }
    }

    @Override
    public void invoke(String serviceId, String operationId, DataValue input,
            ExecutionContext ctx, AsyncHandle<MethodResult> asyncHandle) {
        ApiMethodSkeleton method = identifier.equals(serviceId) ? methods.get(operationId) : null;
        if (method == null) {
            asyncHandle.setResult(MethodResult.newErrorResult(
                    new ErrorValue("com.vmware.vapi.std.errors.operation_not_found")));
            return;
        }
        try {
            method.doInvoke(() -> ctx, (StructValue) input, asyncHandle);
        } catch (RuntimeException ex) {
            asyncHandle.setResult(MethodResult.newErrorResult(method.toErrorValue(ex)));
        }
    }
}
