// Stand-in for the API runtime's DiagnosticsKey: names a diagnostics counter of a component.
package com.vmware.vapi.internal.diagnostics;

public final class DiagnosticsKey {
    private final String component;
    private final String counter;

    public DiagnosticsKey(String component, String counter) {
        this.component = component;
        this.counter = counter;
    }
}
