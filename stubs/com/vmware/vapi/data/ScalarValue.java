// Stand-in helper for the API runtime's scalar values: value equality over one wrapped value.
package com.vmware.vapi.data;

import java.util.Arrays;
import java.util.Objects;

abstract class ScalarValue implements DataValue {
    private static final long serialVersionUID = 1L;

    final Object value;

    ScalarValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.deepEquals(value, ((ScalarValue) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {value});
    }

    @Override
    public String toString() {
        return value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value);
    }
}
