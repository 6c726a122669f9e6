// Stand-in for the API runtime's IntegerValue: an integer value.
package com.vmware.vapi.data;

public final class IntegerValue extends ScalarValue {
    private static final long serialVersionUID = 1L;

    public IntegerValue(long value) {
        super(value);
    }

    public long getValue() {
        return (Long) value;
    }

    @Override
    public DataType getType() {
        return DataType.INTEGER;
    }
}
