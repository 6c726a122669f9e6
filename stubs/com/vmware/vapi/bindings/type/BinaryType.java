// Stand-in for the API runtime's BinaryType: the blob type.
package com.vmware.vapi.bindings.type;

public final class BinaryType implements Type {
}
