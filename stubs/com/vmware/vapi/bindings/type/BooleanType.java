// Stand-in for the API runtime's BooleanType: the boolean type.
package com.vmware.vapi.bindings.type;

public final class BooleanType implements Type {
}
