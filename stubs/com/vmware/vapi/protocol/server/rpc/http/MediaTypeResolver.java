// Stand-in for the API runtime's MediaTypeResolver: the request receiver for a media type.
package com.vmware.vapi.protocol.server.rpc.http;

import com.vmware.vapi.protocol.server.rpc.RequestReceiver;

import java.util.HashMap;
import java.util.Map;

public class MediaTypeResolver {
    private final Map<String, RequestReceiver> handlers;

    public MediaTypeResolver(Map<String, RequestReceiver> handlers) {
        this.handlers = new HashMap<>(handlers);
    }

    /** The receiver for e.g. "application/json", or null when none is registered. */
    public RequestReceiver getHandler(String mediaType) {
        return handlers.get(mediaType);
    }
}
