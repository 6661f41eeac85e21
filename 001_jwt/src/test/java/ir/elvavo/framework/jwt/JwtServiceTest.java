/*
 * Checks the project's JWT helpers through jose4j. A mock client-credential token from JwtService
 * must verify with the bundled public key and carry the expected claims. JwtClaimBuilder must fill
 * in and return the very JwtClaims it was given.
 */
package ir.elvavo.framework.jwt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.junit.jupiter.api.Test;

class JwtServiceTest {

    @Test
    void mockTokenVerifiesWithBundledPublicKeyAndCarriesItsClaims() throws Exception {
        String token = new JwtService().mockClientCredentialToken("client-1", new String[]{"admin", "user"});

        // Besides the issuer, the audience and a required jti, the consumer verifies the signature
        // with the public key.
        JwtClaims claims = new JwtConsumerBuilder()
                .setVerificationKey(KeyPairUtils.getPublicKey())
                .setExpectedIssuer(JwtConstants.JWT_ISSUER)
                .setExpectedAudience("client-1")
                .setRequireJwtId()
                .build()
                .processToClaims(token);

        assertEquals("client-1", claims.getSubject());
        assertEquals(List.of("client-1"), claims.getAudience());
        assertNotNull(claims.getJwtId());
        long issuedAt = claims.getIssuedAt().getValue();
        // Not-before lies two minutes before issue and expiry lies an hour after it; the delta of
        // 1 lets each be off by up to a second, e.g. iat 1000 expects nbf 880 and exp 4600.
        assertEquals(issuedAt - 120, claims.getNotBefore().getValue(), 1);
        assertEquals(issuedAt + 3600, claims.getExpirationTime().getValue(), 1);
        assertEquals(List.of("admin", "user"), claims.getStringListClaimValue(JwtConstants.CLAIM_GROUPS));
        assertEquals(JwtConstants.TOKEN_TYPE_TOKEN, claims.getClaimValue(JwtConstants.CLAIM_TOKEN_TYPE));
    }

    @Test
    void claimBuilderWrapsTheGivenClaimsAndAddAllOverwrites() throws Exception {
        JwtClaims original = new JwtClaims();
        JwtClaims newClaims = new JwtClaims();
        newClaims.setSubject("new-subject");
        newClaims.setClaim("extra", "value");

        // withSubject sets old-subject first, then addAll replaces it with new-subject and adds
        // extra, while name, issuer and audience stay as set.
        JwtClaims built = new JwtClaimBuilder(original)
                .withSubject("old-subject")
                .withIssuer("issuer")
                .withAudience("a", "b")
                .with("name", "x")
                .addAll(newClaims)
                .build();

        // build returns the wrapped instance itself, not a copy.
        assertSame(original, built);
        assertEquals("new-subject", built.getSubject());
        assertEquals("value", built.getClaimValue("extra"));
        assertEquals("x", built.getClaimValue("name"));
        assertEquals("issuer", built.getIssuer());
        assertArrayEquals(new Object[]{"a", "b"}, built.getAudience().toArray());
    }
}
