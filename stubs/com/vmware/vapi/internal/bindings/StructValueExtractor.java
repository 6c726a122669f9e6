// Stand-in for the API runtime's StructValueExtractor: reads fields of an operation's input.
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;

public final class StructValueExtractor {
    private final StructValue value;
    private final StructType type;
    private final TypeConverter converter;

    public StructValueExtractor(StructValue value, StructType type, TypeConverter converter) {
        this.value = value;
        this.type = type;
        this.converter = converter;
    }

    /** The field converted to Java by its type in the structure type. */
    public Object valueForField(String field) {
        return converter.convertToJava(value.getField(field), type.getField(field));
    }
}
