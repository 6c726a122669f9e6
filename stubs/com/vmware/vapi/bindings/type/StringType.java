// Stand-in for the API runtime's StringType: the string type.
package com.vmware.vapi.bindings.type;

public final class StringType implements Type {
}
