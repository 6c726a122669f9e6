// Stand-in for the API runtime's DoubleValue: a double value.
package com.vmware.vapi.data;

public final class DoubleValue extends ScalarValue {
    private static final long serialVersionUID = 1L;

    public DoubleValue(double value) {
        super(value);
    }

    public double getValue() {
        return (Double) value;
    }

    @Override
    public DataType getType() {
        return DataType.DOUBLE;
    }
}
