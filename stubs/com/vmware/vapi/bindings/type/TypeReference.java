// Stand-in for the API runtime's TypeReference: a type resolved when it is used.
package com.vmware.vapi.bindings.type;

public abstract class TypeReference<T extends Type> implements Type {
    public abstract T resolve();
}
