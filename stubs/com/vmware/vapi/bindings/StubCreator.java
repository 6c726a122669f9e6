// Stand-in for the API runtime's StubCreator: creates client stubs of service interfaces.
package com.vmware.vapi.bindings;

public interface StubCreator {
    <T extends Service> T createStub(Class<T> vapiIface);

    <T extends Service> T createStub(Class<T> vapiIface, StubConfigurationBase config);
}
