// Stand-in for the API runtime's ListType: a list of one element type (Java List).
package com.vmware.vapi.bindings.type;

public class ListType implements Type {
    private final Type elementType;

    public ListType(Type elementType) {
        this.elementType = elementType;
    }

    public Type getElementType() {
        return elementType;
    }
}
