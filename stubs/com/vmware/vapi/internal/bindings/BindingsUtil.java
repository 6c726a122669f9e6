// Stand-in for the API runtime's BindingsUtil: binding types of static structures and
// conversions between structures.
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.StructValue;

public final class BindingsUtil {
    private BindingsUtil() {
    }

    /** The type a static structure class gives through its static _getClassType(). */
    public static StructType extractBindingType(Class<?> clazz) {
        try {
            return (StructType) clazz.getMethod("_getClassType").invoke(null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("No binding type in " + clazz.getName(), ex);
        }
    }

    public static boolean hasTypeNameOf(StructValue value, Class<? extends Structure> clazz) {
        return extractBindingType(clazz).getName().equals(value.getName());
    }

    public static <T extends Structure> T convertTo(Structure structure, Class<T> clazz,
            TypeConverter converter) {
        return clazz.cast(converter.convertToJava(structure._getDataValue(), extractBindingType(clazz)));
    }
}
