/*
 * Issues an RSA-SHA256 signed JWT for a client. It loads the private key through KeyPairUtils,
 * fills JwtClaims with id, timing, subject, issuer, audience, groups and token type via
 * JwtClaimBuilder, and returns the compact JWS serialisation.
 */
package ir.elvavo.framework.jwt;

import java.security.Key;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

public class JwtService {

    public String mockClientCredentialToken(String clientId, String[] roles) throws Exception {

        JwtClaims jwtClaims = new JwtClaims();
        try {
            Key privateKey = KeyPairUtils.getPrivateKey();
            jwtClaims.setGeneratedJwtId(); // a unique identifier for the token
            jwtClaims.setIssuedAtToNow();  // when the token was issued/created (now)
            jwtClaims.setNotBeforeMinutesInThePast(2.0F); // time before which the token is not yet valid (2 minutes ago)

            // Subject and audience are both the client id, and the token expires 60 minutes from
            // now. The roles array goes in as the groups claim.
            JwtClaimBuilder claimBuilder = new JwtClaimBuilder(jwtClaims)
                    .withSubject(clientId)
                    .withIssuer(JwtConstants.JWT_ISSUER)
                    .withAudience(clientId)
                    .withMinutesInFutureExpiration(60)
                    .with(JwtConstants.CLAIM_GROUPS, roles)
                    .with(JwtConstants.CLAIM_TOKEN_TYPE, JwtConstants.TOKEN_TYPE_TOKEN);
            JsonWebSignature jws = new JsonWebSignature();
            // The payload is taken from the finished claims, so every claim must be set before
            // this line; the key and algorithm header then decide the signature.
            jws.setPayload(claimBuilder.build().toJson());
            jws.setKey(privateKey);
            jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
            return jws.getCompactSerialization();
        } catch (Exception e) {
            throw new Exception("Failed to generate JWT.");
        }
    }
}
