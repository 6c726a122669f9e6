// Stand-in for the API runtime's introspection ServiceDefinitions: input and output types of the
// service operations "list" and "get".
package com.vmware.vapi.std.introspection;

import com.vmware.vapi.bindings.type.SetType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;

import java.util.Map;

public final class ServiceDefinitions {
    public static final StructType __listInput = new StructType("operation-input", Map.of(), null);
    public static final Type __listOutput = new SetType(new StringType());
    public static final StructType __getInput =
            new StructType("operation-input", Map.of("id", new StringType()), null);
    public static final Type __getOutput = new SetType(new StringType());

    private ServiceDefinitions() {
    }
}
