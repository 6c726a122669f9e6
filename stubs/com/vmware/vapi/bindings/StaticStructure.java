// Stand-in for the API runtime's StaticStructure: a generated structure class. It declares
// "public static StructType _getClassType()" and a public constructor taking its StructValue.
package com.vmware.vapi.bindings;

public interface StaticStructure extends Structure {
}
