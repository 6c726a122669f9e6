// Stand-in for the API runtime's ApiMethodSkeleton: one operation of an ApiInterfaceSkeleton.
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;

import java.util.Collections;
import java.util.List;

public abstract class ApiMethodSkeleton {
    final String methodId;
    private final List<Type> errorTypes;

    protected ApiMethodSkeleton(String interfaceId, String methodId, StructType inputType,
            Type outputType, TypeConverter converter, List<Type> errorTypes,
            MethodDefinition.TaskSupport taskSupport) {
        this.methodId = methodId;
        this.errorTypes = errorTypes == null ? Collections.emptyList() : errorTypes;
    }

    public abstract void doInvoke(InvocationContext invocationContext, StructValue inStruct,
            AsyncHandle<MethodResult> asyncHandle);

    /**
     * An exception of a declared error type's binding class is reported under that type's name,
     * any other as internal_server_error; the message goes into "messages".
     */
    protected ErrorValue toErrorValue(RuntimeException ex) {
        String name = "com.vmware.vapi.std.errors.internal_server_error";
        for (Type errorType : errorTypes) {
            StructType type = (StructType) (errorType instanceof TypeReference
                    ? ((TypeReference<?>) errorType).resolve() : errorType);
            if (type.getBindingClass() != null && type.getBindingClass().isInstance(ex)) {
                name = type.getName();
                break;
            }
        }
        ErrorValue error = new ErrorValue(name);
        ListValue messages = new ListValue();
        // Each message is a plain string in this stub, whereas the runtime's standard errors carry
        // "messages" as a list of localizable message structures; no other field of the exception
        // is copied into the error.
        messages.add(new StringValue(String.valueOf(ex.getMessage())));
        error.setField("messages", messages);
        return error;
    }
}
