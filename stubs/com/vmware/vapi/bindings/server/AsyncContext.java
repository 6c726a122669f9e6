// Stand-in for the API runtime's AsyncContext: receives the result of a service implementation.
package com.vmware.vapi.bindings.server;

public interface AsyncContext<T> {
    void setResult(T result);
}
