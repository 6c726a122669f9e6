// Stand-in for the API runtime's ProtocolHandler: an endpoint that serves the API provider.
package com.vmware.vapi.protocol;

public interface ProtocolHandler {
    /** Starts serving; returns once the endpoint accepts connections, or throws when it cannot. */
    void start();

    /** Stops serving and releases the endpoint's ports. */
    void stop();
}
