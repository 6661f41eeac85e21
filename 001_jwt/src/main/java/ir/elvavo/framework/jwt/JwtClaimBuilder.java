/*
 * Collects JWT claims on a jose4j JwtClaims object through chained setters. Each setter returns
 * the same builder, and build() hands back that same instance rather than a copy.
 */
package ir.elvavo.framework.jwt;

import org.jose4j.jwt.JwtClaims;

public class JwtClaimBuilder {

    private JwtClaims claims;

    public JwtClaimBuilder() {
        claims = new JwtClaims();
    }

    /**
     * Adopts the caller's JwtClaims instead of copying it, so claims already set stay in place and
     * later calls also change the caller's object.
     */
    public JwtClaimBuilder(JwtClaims claims) {
        this.claims = claims;
    }

    public JwtClaimBuilder with(String claim, Object value) {
        claims.setClaim(claim, value);
        return this;
    }

    public JwtClaimBuilder withSubject(String subject) {
        claims.setSubject(subject);
        return this;
    }

    public JwtClaimBuilder withAudience(String... audiences) {
        claims.setAudience(audiences);
        return this;
    }

    public JwtClaimBuilder withMinutesInFutureExpiration(int min) {
        claims.setExpirationTimeMinutesInTheFuture(min);
        return this;
    }


    public JwtClaimBuilder withIssuer(String issuer) {
        claims.setIssuer(issuer);
        return this;
    }


    /**
     * Copies each claim of newClaims by name. A name already present here is overwritten with the
     * incoming value.
     */
    public JwtClaimBuilder addAll(JwtClaims newClaims) {
        for (String name : newClaims.getClaimsMap().keySet()) {
            claims.setClaim(name, newClaims.getClaimValue(name));
        }
        return this;
    }


    public JwtClaims build() {
        return claims;
    }

}
