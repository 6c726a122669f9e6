// Stand-in for the API runtime's Structure: a Java binding of a StructValue.
package com.vmware.vapi.bindings;

import com.vmware.vapi.data.StructValue;

public interface Structure {
    StructValue _getDataValue();
}
