// Stand-in for the API runtime's IntegerType: the integer type (Java Long).
package com.vmware.vapi.bindings.type;

public final class IntegerType implements Type {
}
