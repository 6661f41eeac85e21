/*
 * Holds claim names and fixed values for tokens: standard short claim names, URN-style custom
 * claim names, the issuer string and the token-type values. JwtService uses the groups, token-type
 * and issuer entries.
 */
package ir.elvavo.framework.jwt;

public class JwtConstants {

    public static final String CLAIM_SUBJECT = "sub";
    public static final String CLAIM_AUDIENCE = "aud";
    public static final String CLAIM_EXPIRATION_TIME = "exp";
    public static final String CLAIM_NONCE = "nonce";
    public static final String CLAIM_AUTHENTICATION_TIME = "auth_time";

    /**
     * Custom claims use URN names, which keeps them apart from registered short names such as sub
     * or exp.
     */
    public static final String CLAIM_GROUPS = "urn:tamin:jwt:claim:groups";
    public static final String CLAIM_TOKEN_TYPE = "urn:tamin:jwt:claim:token-type";
    public static final String CLAIM_AUD_URL = "urn:tamin:jwt:claim:aud-url";
    public static final String CLAIM_DEVICES = "urn:tamin:jwt:claim:devices";
    public static final String CLAIM_IP_RANGE = "urn:tamin:jwt:claim:ip";

    public static final String JWT_ISSUER = "http://idm.issuer.example";
    /**
     * These are the values for the CLAIM_TOKEN_TYPE claim, and JwtService sets TOKEN_TYPE_TOKEN.
     */
    public static final String TOKEN_TYPE_ASSERTION = "assertion";
    public static final String TOKEN_TYPE_TOKEN = "access_token";
    public static final String TOKEN_TYPE_VIRTUAL = "virtual";
}
