// Stand-in for the API runtime's Service: the base of every service interface.
package com.vmware.vapi.bindings;

public interface Service {
}
