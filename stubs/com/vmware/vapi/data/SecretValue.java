// Stand-in for the API runtime's SecretValue: a secret value.
package com.vmware.vapi.data;

public final class SecretValue extends ScalarValue {
    private static final long serialVersionUID = 1L;

    public SecretValue(char[] value) {
        super(value);
    }

    public char[] getValue() {
        return (char[]) value;
    }

    @Override
    public DataType getType() {
        return DataType.SECRET;
    }

    @Override
    public String toString() {
        return "<secret>";
    }
}
