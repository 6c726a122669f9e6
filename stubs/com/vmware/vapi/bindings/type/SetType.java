// Stand-in for the API runtime's SetType: a set of one element type (Java Set).
package com.vmware.vapi.bindings.type;

public final class SetType extends ListType {
    public SetType(Type elementType) {
        super(elementType);
    }
}
