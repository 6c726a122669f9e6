// Stand-in for the API runtime's ExecutionContext: the caller's application data of one call.
package com.vmware.vapi.core;

import java.util.HashMap;
import java.util.Map;

public final class ExecutionContext {
    private final ApplicationData applicationData;

    public ExecutionContext(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    /** May be null when the caller sent none. */
    public ApplicationData retrieveApplicationData() {
        return applicationData;
    }

    /** String properties the caller attached to the call, e.g. "opId". */
    public static final class ApplicationData {
        private final Map<String, String> properties;

        public ApplicationData(Map<String, String> properties) {
            this.properties = new HashMap<>(properties);
        }

        public String getProperty(String key) {
            return properties.get(key);
        }
    }
}
