// Stand-in for the API runtime's FrameSerializer: writes one message frame to a stream.
package com.vmware.vapi.internal.protocol.common.http;

import java.io.IOException;
import java.io.OutputStream;

public interface FrameSerializer {
    void writeFrame(OutputStream out, byte[] frame) throws IOException;
}
