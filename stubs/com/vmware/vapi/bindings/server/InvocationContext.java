// Stand-in for the API runtime's InvocationContext: the context of one call given to a provider.
package com.vmware.vapi.bindings.server;

import com.vmware.vapi.core.ExecutionContext;

public interface InvocationContext {
    ExecutionContext getExecutionContext();
}
