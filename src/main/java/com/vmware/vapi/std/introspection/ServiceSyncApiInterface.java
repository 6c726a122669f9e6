/*
 * Exposes a ServiceSyncProvider as the "com.vmware.vapi.std.introspection.service" interface with
 * two operations, list and get. Each nested method class declares its operation's input and output
 * types. On invocation it calls the provider, converts the Java result to a vAPI value with the
 * interface's type converter, and reports the result through the async handle. A RuntimeException
 * from the provider becomes an error result through toErrorValue instead of escaping. The
 * constructors chain down to one that takes the provider, rejects null and registers both
 * operations.
 */
package com.vmware.vapi.std.introspection;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

public class ServiceSyncApiInterface extends ApiInterfaceSkeleton {
    /**
     * Set once by the constructor and reached by both nested method classes through the outer
     * instance.
     */
    private ServiceSyncProvider impl;

    /**
     * Reads no input fields, since list takes only the invocation context, and passes null where
     * get passes its declared error types.
     */
    private class ListApiMethod extends ApiMethodSkeleton {

        public ListApiMethod() {
            // Reads the outer identifier and type converter while constructing, so these method
            // objects can only be built after the outer super call, as the constructor does.
            super(ServiceSyncApiInterface.this.getIdentifier(),
                    "list",
                    ServiceDefinitions.__listInput,
                    ServiceDefinitions.__listOutput,
                    ServiceSyncApiInterface.this.getTypeConverter(),
                    null,
                    MethodDefinition.TaskSupport.NONE);
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            try {
                // The output type given to convertToVapi must be the same __listOutput declared
                // above, or the converted value would not match the method definition.
                asyncHandle.setResult(
                        MethodResult.newResult(ServiceSyncApiInterface.this.getTypeConverter().convertToVapi(ServiceSyncApiInterface.this.impl.list(invocationContext), ServiceDefinitions.__listOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class GetApiMethod extends ApiMethodSkeleton {

        public GetApiMethod() {
            super(ServiceSyncApiInterface.this.getIdentifier(),
                    "get",
                    ServiceDefinitions.__getInput,
                    ServiceDefinitions.__getOutput,
                    ServiceSyncApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[]{new TypeReference<StructType>() {
                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        }
                    }}),
                    MethodDefinition.TaskSupport.NONE);
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // The "id" field is extracted outside the try block. A failure here is turned into an
            // error result by ApiInterfaceSkeleton.invoke.
            StructValueExtractor extr =
                    new StructValueExtractor(inStruct, ServiceDefinitions.__getInput,
                    ServiceSyncApiInterface.this.getTypeConverter());
            String id = (String) extr.valueForField("id");
            try {
                // The extracted id is passed to the provider as is; any RuntimeException the
                // provider throws, including for an unknown id, is reported as an error result
                // below.
                asyncHandle.setResult(
                        MethodResult.newResult(ServiceSyncApiInterface.this.getTypeConverter().convertToVapi(ServiceSyncApiInterface.this.impl.get(id, invocationContext), ServiceDefinitions.__getOutput)));
            } catch (RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    public ServiceSyncApiInterface() {
        // The cast picks the Class overload, since a bare null would be ambiguous with the
        // provider overload.
        this((Class<? extends ServiceSyncProvider>) null);
    }

    public ServiceSyncApiInterface(
            Class<? extends ServiceSyncProvider> implClass) {
        // Hands createImplInstance the requested class together with a fallback implementation
        // class name and the expected provider type; a null implClass comes from the no-argument
        // constructor.
        this(createImplInstance(implClass, "com.vmware.vapi.std.introspection.impl.ServiceImpl", ServiceSyncProvider.class));
    }

    public ServiceSyncApiInterface(ServiceSyncProvider impl) {
        super("com.vmware.vapi.std.introspection.service");
        // Validate.notNull throws IllegalArgumentException, so a null provider fails here before
        // any method is registered.
        Validate.notNull(impl);
        this.impl = impl;
        registerMethod(new ListApiMethod());
        registerMethod(new GetApiMethod());
    }
}
