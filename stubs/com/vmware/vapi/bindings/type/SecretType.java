// Stand-in for the API runtime's SecretType: the secret type.
package com.vmware.vapi.bindings.type;

public final class SecretType implements Type {
}
