// Stand-in for the API runtime's error StructDefinitions: the types of the standard errors.
package com.vmware.vapi.std.errors;

import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;

import java.util.Map;

public final class StructDefinitions {
    public static final StructType notFound = new StructType("com.vmware.vapi.std.errors.not_found",
            Map.of("messages", new ListType(new StringType())), NotFound.class);

    private StructDefinitions() {
    }
}
