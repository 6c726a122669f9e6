// Stand-in for the API runtime's StructValue: a named structure of fields, equal by name and fields.
package com.vmware.vapi.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StructValue implements DataValue {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map<String, DataValue> fields = new LinkedHashMap<>();

    public StructValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getFieldNames() {
        return fields.keySet();
    }

    public DataValue getField(String field) {
        DataValue value = fields.get(field);
        if (value == null) {
            throw new IllegalArgumentException("No field '" + field + "' in structure " + name);
        }
        return value;
    }

    public void setField(String field, DataValue value) {
        fields.put(field, value);
    }

    @Override
    public DataType getType() {
        return DataType.STRUCTURE;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StructValue)) {
            return false;
        }
        StructValue other = (StructValue) o;
        return getType() == other.getType() && name.equals(other.name) && fields.equals(other.fields);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + fields.hashCode();
    }

    @Override
    public String toString() {
        return name + fields;
    }
}
