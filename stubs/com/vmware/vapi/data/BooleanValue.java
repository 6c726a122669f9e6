// Stand-in for the API runtime's BooleanValue: a boolean value.
package com.vmware.vapi.data;

public final class BooleanValue extends ScalarValue {
    private static final long serialVersionUID = 1L;

    public BooleanValue(boolean value) {
        super(value);
    }

    public boolean getValue() {
        return (Boolean) value;
    }

    @Override
    public DataType getType() {
        return DataType.BOOLEAN;
    }
}
