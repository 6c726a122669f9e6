// Stand-in for the API runtime's NotFound: the standard error for a missing item; an operation
// that declares it reports it as the "not_found" error (see StructDefinitions.notFound).
package com.vmware.vapi.std.errors;

public class NotFound extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotFound() {
        super("not found");
    }
}
