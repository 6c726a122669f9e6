// Stand-in for the API runtime's BlobValue: a blob value.
package com.vmware.vapi.data;

public final class BlobValue extends ScalarValue {
    private static final long serialVersionUID = 1L;

    public BlobValue(byte[] value) {
        super(value);
    }

    public byte[] getValue() {
        return (byte[]) value;
    }

    @Override
    public DataType getType() {
        return DataType.BLOB;
    }
}
