package com.vmware.vapi.protocol.server.rpc;

import java.io.IOException;
import java.io.InputStream;

public interface RequestReceiver {

    /**
     * The response goes out through transportContext rather than a return value, and may be sent
     * after this method returns.
     */
    void requestReceived(InputStream in, TransportContext transportContext) throws IOException;

    interface RequestContext {
        String getUserAgent();
    }

    interface TransportContext {
        // Used for sending the response back to the client. The method can be
        // invoked multiple times when sending the response in multiple frames.
        void send(
                InputStream message,
                int messageLength,
                boolean isFinal) throws IOException;

        RequestContext getRequestContext();

    }
}
