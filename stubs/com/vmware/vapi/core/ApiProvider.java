// Stand-in for the API runtime's ApiProvider: a service that answers an operation call.
package com.vmware.vapi.core;

import com.vmware.vapi.data.DataValue;

public interface ApiProvider {
    /** Invokes an operation; the result (or error) is given to asyncHandle. */
    void invoke(String serviceId, String operationId, DataValue input,
            ExecutionContext ctx, AsyncHandle<MethodResult> asyncHandle);
}
