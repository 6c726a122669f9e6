// Stand-in for the API runtime's StringValue: a string value.
package com.vmware.vapi.data;

public final class StringValue extends ScalarValue {
    private static final long serialVersionUID = 1L;

    public StringValue(String value) {
        super(value);
    }

    public String getValue() {
        return (String) value;
    }

    @Override
    public DataType getType() {
        return DataType.STRING;
    }
}
