// Stand-in for the API runtime's StubConfigurationBase: the configuration a stub is built with.
package com.vmware.vapi.bindings;

public abstract class StubConfigurationBase {
}
