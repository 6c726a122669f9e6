// Stand-in for the API runtime's Type: the binding type that drives a value conversion.
package com.vmware.vapi.bindings.type;

public interface Type {
}
