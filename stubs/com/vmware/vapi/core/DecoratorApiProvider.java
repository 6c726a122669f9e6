// Stand-in for the API runtime's DecoratorApiProvider: an ApiProvider that forwards to another.
package com.vmware.vapi.core;

import com.vmware.vapi.data.DataValue;

public abstract class DecoratorApiProvider implements ApiProvider {
    protected final ApiProvider decoratedProvider;

    protected DecoratorApiProvider(ApiProvider decoratedProvider) {
        this.decoratedProvider = decoratedProvider;
    }

    @Override
    public void invoke(String serviceId, String operationId, DataValue input,
            ExecutionContext ctx, AsyncHandle<MethodResult> asyncHandle) {
        decoratedProvider.invoke(serviceId, operationId, input, ctx, asyncHandle);
    }
}
