// Stand-in for the host platform's permissions on controlled entities.
package com.pb.spectrum.api.security;

public enum ProductSecurityPermission {
    READ, CREATE, WRITE, DELETE, EXECUTE
}
