/*
 * Holds string names for four scopes: id, role, device and ip.
 */
package ir.elvavo.framework.jwt;

public class JwtScopes {
    public static final String SCOPE_ID = "id";
    public static final String SCOPE_ROLE = "role";
    public static final String SCOPE_DEVICE = "device";
    public static final String SCOPE_IP = "ip";
}
