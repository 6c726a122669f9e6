// Stand-in for the API runtime's Stub: the base of a generated client stub "<Interface>Stub",
// whose methods call the ApiProvider with values converted by the converter.
package com.vmware.vapi.internal.bindings;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.core.ApiProvider;

public abstract class Stub {
    protected final ApiProvider apiProvider;
    protected final TypeConverter converter;
    protected final StubConfigurationBase config;

    protected Stub(ApiProvider apiProvider, TypeConverter converter, StubConfigurationBase config) {
        this.apiProvider = apiProvider;
        this.converter = converter;
        this.config = config;
    }

    protected Stub(ApiProvider apiProvider, StubConfigurationBase config) {
        this(apiProvider, new TypeConverterImpl(), config);
    }
}
