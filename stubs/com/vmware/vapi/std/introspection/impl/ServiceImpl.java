// Stand-in for the API runtime's default introspection ServiceImpl: answers from the interfaces
// that skeletons registered in this JVM.
package com.vmware.vapi.std.introspection.impl;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vapi.std.introspection.ServiceSyncProvider;

import java.util.Set;
import java.util.TreeSet;

public class ServiceImpl implements ServiceSyncProvider {

    @Override
    public Set<String> list(InvocationContext invocationContext) {
        return new TreeSet<>(ApiInterfaceSkeleton.getRegisteredInterfaces().keySet());
    }

    @Override
    public Set<String> get(String id, InvocationContext invocationContext) {
        Set<String> operations = ApiInterfaceSkeleton.getRegisteredInterfaces().get(id);
        if (operations == null) {
            throw new NotFound();
        }
        return new TreeSet<>(operations);
    }
}
