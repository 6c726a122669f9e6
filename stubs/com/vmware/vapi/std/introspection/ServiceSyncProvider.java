// Stand-in for the API runtime's introspection ServiceSyncProvider: the services this process
// offers and the operations of each.
package com.vmware.vapi.std.introspection;

import com.vmware.vapi.bindings.server.InvocationContext;

import java.util.Set;

public interface ServiceSyncProvider {
    /** Ids of the services. */
    Set<String> list(InvocationContext invocationContext);

    /** Operation ids of the service; throws NotFound for an unknown id. */
    Set<String> get(String id, InvocationContext invocationContext);
}
