// Stand-in for the API runtime's DynamicStructure: a structure read and written by field name.
package com.vmware.vapi.bindings;

public interface DynamicStructure extends Structure {
    <T> T getField(String fieldName, Class<T> targetClass);

    <T> void setField(String fieldName, T newValue, Class<T> valueClass);

    boolean _hasTypeNameOf(Class<? extends Structure> clazz);

    <T extends Structure> T _convertTo(Class<T> clazz);

    String _getCanonicalName();
}
