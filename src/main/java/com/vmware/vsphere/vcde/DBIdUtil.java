package com.vmware.vsphere.vcde;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Utility class to deal with IDs stored in database, as well as URIs with UUID IDs.
 */
public class DBIdUtil {
    protected static final int BYTES_IN_UUID = 16;

    protected static volatile boolean uuidTypeInDatabase;

    /**
     * Get whether to use database native UUIDs or java.util.UUID converted to
     * Strings.
     *
     * @return a boolean which indicates whether native uuid_type is used
     */
    public static boolean isUuidTypeInDatabase() {
        return uuidTypeInDatabase;
    }

    /**
     * Set whether to use database native UUIDs or java.util.UUID converted to
     * Strings.
     *
     * @param uuidTypeInDatabase
     *            whether to use database native UUIDs or java.util.UUID
     *            converted to Strings.
     */
    protected static void setUuidTypeInDatabase(boolean uuidTypeInDatabase) {
        DBIdUtil.uuidTypeInDatabase = uuidTypeInDatabase;
    }

    /**
     * Creates an UUID from a byte array. The bytes in a byte[] are stored in
     * Java's big-endian format.
     *
     * @param data the byte[] to use as a source to construct the UUID
     * @return the reconstructed UUID
     */
    public static UUID fromBytes(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data");
        }
        if (data.length != BYTES_IN_UUID) {
            throw new IllegalArgumentException("data");
        }

        long mostSignificantBits = 0;
        long leastSignificantBits = 0;

        // The first 8 bytes form the most significant half, big-endian. The mask stops negative
        // bytes from sign-extending across the long.
        for (int i = 0; i < BYTES_IN_UUID / 2; i++) {
            mostSignificantBits = mostSignificantBits << 8 | (data[i] & 0xFF);
        }

        for (int i = BYTES_IN_UUID / 2; i < BYTES_IN_UUID; i++) {
            leastSignificantBits =
                    leastSignificantBits << 8 | (data[i] & 0xFF);
        }
        return new UUID(mostSignificantBits, leastSignificantBits);
    }

    /**
     * Inverse of fromBytes: 16 bytes, most significant half first.
     */
    protected static byte[] toBytes(UUID id) {
        // The bytes in a byte[] are stored in Java's big-endian format
        ByteBuffer bb =
                ByteBuffer.allocate(BYTES_IN_UUID)
                        .putLong(id.getMostSignificantBits())
                        .putLong(id.getLeastSignificantBits());
        return bb.array();
    }

    /**
     * Takes the text after the last colon as the UUID, e.g. "urn:x:<uuid>" gives "<uuid>". A null
     * URI yields null; malformed text makes UUID.fromString throw.
     */
    protected static UUID getUuid(URI uri) {
        if (uri == null) {
            return null;
        }

        String[] parts = uri.toString().split(":");
        return UUID.fromString(parts[parts.length - 1]);
    }
}
