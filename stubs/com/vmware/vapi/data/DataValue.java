// Stand-in for the API runtime's DataValue: a typed value exchanged with an ApiProvider.
package com.vmware.vapi.data;

import java.io.Serializable;

public interface DataValue extends Serializable {
    enum DataType { BLOB, BOOLEAN, DOUBLE, ERROR, INTEGER, LIST, SECRET, STRING, STRUCTURE, VOID }

    DataType getType();
}
