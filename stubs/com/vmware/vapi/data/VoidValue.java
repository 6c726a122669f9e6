// Stand-in for the API runtime's VoidValue: the output of an operation that returns nothing.
package com.vmware.vapi.data;

public final class VoidValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private static final VoidValue INSTANCE = new VoidValue();

    public static VoidValue getInstance() {
        return INSTANCE;
    }

    @Override
    public DataType getType() {
        return DataType.VOID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VoidValue;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "void";
    }
}
