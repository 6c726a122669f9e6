// Stand-in for the API runtime's MethodDefinition: only its task-support kinds are used.
package com.vmware.vapi.core;

public final class MethodDefinition {
    public enum TaskSupport { NONE }

    private MethodDefinition() {
    }
}
