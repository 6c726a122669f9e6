// Stand-in for the API runtime's ListValue: an ordered list of values (lists and sets alike).
package com.vmware.vapi.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListValue implements DataValue, Iterable<DataValue> {
    private static final long serialVersionUID = 1L;

    private final List<DataValue> list = new ArrayList<>();

    public void add(DataValue value) {
        list.add(value);
    }

    @Override
    public Iterator<DataValue> iterator() {
        return list.iterator();
    }

    @Override
    public DataType getType() {
        return DataType.LIST;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListValue && list.equals(((ListValue) o).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
