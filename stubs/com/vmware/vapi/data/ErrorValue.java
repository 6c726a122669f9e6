// Stand-in for the API runtime's ErrorValue: a structure that reports a failed call.
package com.vmware.vapi.data;

public final class ErrorValue extends StructValue {
    private static final long serialVersionUID = 1L;

    public ErrorValue(String name) {
        super(name);
    }

    @Override
    public DataType getType() {
        return DataType.ERROR;
    }
}
