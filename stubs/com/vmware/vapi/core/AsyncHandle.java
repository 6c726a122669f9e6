// Stand-in for the API runtime's AsyncHandle: receives the result of an asynchronous call.
package com.vmware.vapi.core;

public interface AsyncHandle<T> {
    void setResult(T result);
}
