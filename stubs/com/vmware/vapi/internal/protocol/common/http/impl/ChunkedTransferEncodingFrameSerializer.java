// Stand-in for the API runtime's ChunkedTransferEncodingFrameSerializer: frames written as
// chunks are in HTTP chunked transfer encoding.
package com.vmware.vapi.internal.protocol.common.http.impl;

import com.vmware.vapi.internal.protocol.common.http.FrameSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ChunkedTransferEncodingFrameSerializer implements FrameSerializer {
    private static final byte[] CRLF = {'\r', '\n'};

    /** Writes the length in hex, CRLF, the bytes, CRLF. */
    @Override
    public void writeFrame(OutputStream out, byte[] frame) throws IOException {
        out.write(Integer.toHexString(frame.length).getBytes(StandardCharsets.US_ASCII));
        out.write(CRLF);
        out.write(frame);
        out.write(CRLF);
    }
}
