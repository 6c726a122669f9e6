// Stand-in for the API runtime's StubConfiguration: the default stub configuration.
package com.vmware.vapi.bindings;

public class StubConfiguration extends StubConfigurationBase {
}
