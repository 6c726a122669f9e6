// Stand-in for the API runtime's TypeConverter: converts values between data values and Java.
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.DataValue;

public interface TypeConverter {
    <T> T convertToJava(DataValue value, Type type);

    DataValue convertToVapi(Object value, Type type);

    /** A converter that may be kept and reused by the values this one creates. */
    TypeConverter reusableThis();
}
