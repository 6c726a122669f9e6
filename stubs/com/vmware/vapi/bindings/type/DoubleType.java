// Stand-in for the API runtime's DoubleType: the double type.
package com.vmware.vapi.bindings.type;

public final class DoubleType implements Type {
}
