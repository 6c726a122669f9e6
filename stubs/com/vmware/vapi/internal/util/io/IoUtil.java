// Stand-in for the API runtime's IoUtil: stream helpers.
package com.vmware.vapi.internal.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtil {
    private IoUtil() {
    }

    /** Copies the rest of {@code in} to {@code out}; neither is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    /** Reads the rest of {@code in}. */
    public static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
