/*
 * Wraps a StructValue so its fields can be read and written as Java objects, with the requested
 * Java class choosing the vAPI type handed to a TypeConverter. getField checks the stored value's
 * kind against that class before converting, while setField converts the other way and writes into
 * the same wrapped StructValue. Equality, hashing and the canonical name all come from the wrapped
 * value, and the converter is rebuilt after deserialization.
 */
package com.vmware.vapi.bindings;

import com.vmware.vapi.bindings.type.BinaryType;
import com.vmware.vapi.bindings.type.BooleanType;
import com.vmware.vapi.bindings.type.DoubleType;
import com.vmware.vapi.bindings.type.IntegerType;
import com.vmware.vapi.bindings.type.SecretType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.commons.lang.Validate;

public final class DynamicStructureImpl implements DynamicStructure, Serializable {

    private static final long serialVersionUID = 1L;

    private final StructValue strValue;
    /**
     * Transient, so it is not serialized; readObject installs a default TypeConverterImpl, meaning
     * a custom converter given to the constructor does not survive a serialization round trip.
     */
    private transient TypeConverter converter;

    public DynamicStructureImpl(StructValue strValue) {
        this(strValue, new TypeConverterImpl());
    }

    public DynamicStructureImpl(StructValue strValue, TypeConverter converter) {
        // strValue is required and Validate rejects null.
        Validate.notNull(strValue);
        this.strValue = strValue;
        this.converter = converter;
    }

    @Override
    public StructValue _getDataValue() {
        return this.strValue;
    }

    @Override
    public <T> T getField(String fieldName, Class<T> targetClass) {
        DataValue fieldValue = strValue.getField(fieldName);
        // This runs before the kind check, so an unsupported class fails here first: asking for an
        // INTEGER field as Integer.class throws "Unsupported static type class" rather than
        // "Inappropriate target class"; Long.class is the accepted class.
        Type targetType = findTargetType(targetClass);
        switch (fieldValue.getType()) {
        case BLOB:
            validateTargetClass(byte[].class, targetClass);
            break;
        case BOOLEAN:
            validateTargetClass(Boolean.class, targetClass);
            break;
        case DOUBLE:
            validateTargetClass(Double.class, targetClass);
            break;
        case INTEGER:
            validateTargetClass(Long.class, targetClass);
            break;
        case SECRET:
            validateTargetClass(char[].class, targetClass);
            break;
        case STRING:
            validateTargetClass(String.class, targetClass);
            break;
        case STRUCTURE:
            // Any Structure subtype passes this check, but findTargetType only maps
            // StaticStructure subtypes, so another Structure class has already thrown above.
            if (!Structure.class.isAssignableFrom(targetClass)) {
                throw new RuntimeException("Inappropriate target class");
            }
            break;
        // Remaining kinds are not checked here and are left to the converter.
        default:
            break;
        }
        return converter.convertToJava(fieldValue, targetType);
    }

    private void validateTargetClass(Class<?> expected, Class<?> actual) {
        // Compares by identity, so a primitive class such as long.class or a subclass of the
        // expected class is rejected.
        if (expected != actual) {
            throw new RuntimeException("Inappropriate target class");
        }
    }

    @Override
    public <T> void setField(String fieldName, T newValue, Class<T> valueClass) {
        Type targetType = findTargetType(valueClass);
        DataValue newDataValue = converter.convertToVapi(newValue, targetType);
        strValue.setField(fieldName, newDataValue);
    }

    /**
     * Exact class identity is required for each simple type, while StaticStructure subtypes take
     * their binding type from the class itself.
     */
    private Type findTargetType(Class<?> valueClass) {
        if (valueClass == byte[].class) {
            return new BinaryType();
        }
        if (valueClass == Boolean.class) {
            return new BooleanType();
        }
        if (valueClass == Double.class) {
            return new DoubleType();
        }
        if (valueClass == Long.class) {
            return new IntegerType();
        }
        if (valueClass == char[].class) {
            return new SecretType();
        }
        if (StaticStructure.class.isAssignableFrom(valueClass)) {
            return BindingsUtil.extractBindingType(valueClass);
        }
        if (valueClass == String.class) {
            return new StringType();
        }
        throw new RuntimeException("Unsupported static type class: " + valueClass);
    }

    @Override
    public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
        return BindingsUtil.hasTypeNameOf(strValue, clazz);
    }

    @Override
    public <T extends Structure> T _convertTo(Class<T> clazz) {
        // The converter's reusableThis result is passed on for the conversion.
        return BindingsUtil.convertTo(this, clazz, converter.reusableThis());
    }

    @Override
    public String _getCanonicalName() {
        return strValue.getName();
    }

    @Override
    public boolean equals(Object other) {
        // Any DynamicStructure implementation can be equal if its data value matches, and hashCode
        // uses the same value so equal objects hash alike.
        if (!DynamicStructure.class.isInstance(other)) {
            return false;
        }
        return strValue.equals(((DynamicStructure)other)._getDataValue());
    }

    @Override
    public int hashCode() {
        return strValue.hashCode();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // defaultReadObject restores strValue before the converter is replaced.
        converter = new TypeConverterImpl();
    }

    @Override
    public String toString() {
        return strValue.toString();
    }
}
