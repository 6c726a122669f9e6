// Stand-in for the API runtime's StructType: a structure's name, field types and binding class.
package com.vmware.vapi.bindings.type;

import java.util.Map;

public final class StructType implements Type {
    private final String name;
    private final Map<String, Type> fields;
    private final Class<?> bindingClass;

    /**
     * @param bindingClass the Java class bound to this structure (a StaticStructure with a
     *                     StructValue constructor, or an exception for an error type), or null
     */
    public StructType(String name, Map<String, Type> fields, Class<?> bindingClass) {
        this.name = name;
        this.fields = fields;
        this.bindingClass = bindingClass;
    }

    public String getName() {
        return name;
    }

    public Type getField(String field) {
        return fields.get(field);
    }

    public Class<?> getBindingClass() {
        return bindingClass;
    }
}
