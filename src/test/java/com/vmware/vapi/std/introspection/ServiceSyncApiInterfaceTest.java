/*
 * Calls ServiceSyncApiInterface directly through invoke, first with its default provider and then
 * with a stub provider, and reads the results it hands to a callback. call builds the
 * operation-input structure, adds the id field only when one is given, and attaches application
 * data with an opId property that the stub reads back. strings unpacks a list output into Java
 * strings.
 */
package com.vmware.vapi.std.introspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ServiceSyncApiInterfaceTest {
    private static final String ID = "com.vmware.vapi.std.introspection.service";

    private static MethodResult call(ServiceSyncApiInterface api, String operation, String id) {
        StructValue input = new StructValue("operation-input");
        if (id != null) {
            input.setField("id", new StringValue(id));
        }
        ExecutionContext ctx = new ExecutionContext(
                new ExecutionContext.ApplicationData(Map.of("opId", "op-1")));
        // invoke delivers its result through a callback, and the one-element array lets the lambda
        // store it. The test relies on the callback running before invoke returns; otherwise call
        // would return null.
        MethodResult[] result = new MethodResult[1];
        api.invoke(ID, operation, input, ctx, r -> result[0] = r);
        return result[0];
    }

    private static List<String> strings(MethodResult result) {
        List<String> strings = new ArrayList<>();
        for (DataValue value : (ListValue) result.getOutput()) {
            strings.add(((StringValue) value).getValue());
        }
        return strings;
    }

    @Test
    public void defaultProviderDescribesRegisteredInterfaces() {
        ServiceSyncApiInterface api = new ServiceSyncApiInterface();
        assertTrue(strings(call(api, "list", null)).contains(ID));
        // The introspection service describes its own operations as exactly get and list, in that
        // order.
        assertEquals(List.of("get", "list"), strings(call(api, "get", ID)));
        MethodResult missing = call(api, "get", "no.such.service");
        assertFalse(missing.success());
        assertEquals("com.vmware.vapi.std.errors.not_found", missing.getError().getName());
    }

    @Test
    public void givenProviderAnswersAndItsFailuresBecomeErrors() {
        ServiceSyncApiInterface api = new ServiceSyncApiInterface(new ServiceSyncProvider() {
            @Override
            public Set<String> list(InvocationContext context) {
                // Echoes the opId set by call, which shows that the InvocationContext carries the
                // caller's ExecutionContext application data.
                return Set.of(context.getExecutionContext().retrieveApplicationData().getProperty("opId"));
            }

            @Override
            public Set<String> get(String id, InvocationContext context) {
                throw new IllegalStateException("broken " + id);
            }
        });
        assertEquals(List.of("op-1"), strings(call(api, "list", null)));
        MethodResult failed = call(api, "get", "x");
        // An exception thrown by the provider does not escape invoke; it comes back as an
        // internal_server_error result.
        assertEquals("com.vmware.vapi.std.errors.internal_server_error", failed.getError().getName());
    }
}
