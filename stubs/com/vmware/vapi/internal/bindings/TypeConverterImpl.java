// Stand-in for the API runtime's TypeConverterImpl: Long/integer, Double, Boolean, String,
// byte[]/blob, char[]/secret, structures (static binding class or DynamicStructureImpl), lists
// and sets.
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.DynamicStructureImpl;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.BinaryType;
import com.vmware.vapi.bindings.type.BooleanType;
import com.vmware.vapi.bindings.type.DoubleType;
import com.vmware.vapi.bindings.type.IntegerType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.SecretType;
import com.vmware.vapi.bindings.type.SetType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.data.BlobValue;
import com.vmware.vapi.data.BooleanValue;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.DoubleValue;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.SecretValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Converts between data values and Java values for the listed types only; any other binding type,
 * such as the runtime's optional, enum or map types, which its converter does handle, ends in
 * IllegalArgumentException in this stub.
 */
public class TypeConverterImpl implements TypeConverter {

    @SuppressWarnings("unchecked")
    @Override
    public <T> T convertToJava(DataValue value, Type type) {
        return (T) toJava(value, type);
    }

    private Object toJava(DataValue value, Type type) {
        if (type instanceof TypeReference) {
            return toJava(value, ((TypeReference<?>) type).resolve());
        } else if (type instanceof StringType) {
            return ((StringValue) value).getValue();
        } else if (type instanceof IntegerType) {
            return ((IntegerValue) value).getValue();
        } else if (type instanceof DoubleType) {
            return ((DoubleValue) value).getValue();
        } else if (type instanceof BooleanType) {
            return ((BooleanValue) value).getValue();
        } else if (type instanceof BinaryType) {
            return ((BlobValue) value).getValue();
        } else if (type instanceof SecretType) {
            return ((SecretValue) value).getValue();
        } else if (type instanceof ListType) {
            Collection<Object> result = type instanceof SetType ? new LinkedHashSet<>() : new ArrayList<>();
            for (DataValue element : (ListValue) value) {
                result.add(toJava(element, ((ListType) type).getElementType()));
            }
            return result;
        } else if (type instanceof StructType) {
            Class<?> bindingClass = ((StructType) type).getBindingClass();
            if (bindingClass == null) {
                return new DynamicStructureImpl((StructValue) value, this);
            }
            try {
                return bindingClass.getConstructor(StructValue.class).newInstance(value);
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Cannot create " + bindingClass.getName(), ex);
            }
        }
        throw new IllegalArgumentException("Unsupported type " + type);
    }

    @Override
    public DataValue convertToVapi(Object value, Type type) {
        if (type instanceof TypeReference) {
            return convertToVapi(value, ((TypeReference<?>) type).resolve());
        } else if (type instanceof StringType) {
            return new StringValue((String) value);
        } else if (type instanceof IntegerType) {
            return new IntegerValue((Long) value);
        } else if (type instanceof DoubleType) {
            return new DoubleValue((Double) value);
        } else if (type instanceof BooleanType) {
            return new BooleanValue((Boolean) value);
        } else if (type instanceof BinaryType) {
            return new BlobValue((byte[]) value);
        } else if (type instanceof SecretType) {
            return new SecretValue((char[]) value);
        } else if (type instanceof ListType) {
            ListValue result = new ListValue();
            for (Object element : (Collection<?>) value) {
                result.add(convertToVapi(element, ((ListType) type).getElementType()));
            }
            return result;
        } else if (type instanceof StructType) {
            return ((Structure) value)._getDataValue();
        }
        throw new IllegalArgumentException("Unsupported type " + type);
    }

    /** Holds no state, so the same instance serves everywhere. */
    @Override
    public TypeConverter reusableThis() {
        return this;
    }
}
