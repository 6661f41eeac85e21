/*
 * Tests KeyValueValidator by registering it on a jose4j consumer and feeding it a mock token from
 * JwtService. A matching claim passes; a different, absent or list-valued claim fails with a
 * message that shows what was found and what was expected.
 */
package ir.elvavo.framework.weblogic.oauth.jwt.jose4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.elvavo.framework.jwt.JwtConstants;
import ir.elvavo.framework.jwt.JwtService;
import ir.elvavo.framework.jwt.KeyPairUtils;

import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.junit.jupiter.api.Test;

class KeyValueValidatorTest {

    /**
     * Verifies the signature and audience as well, and returns the subject when every check
     * passes.
     */
    private String consume(String token, String key, Object value) throws Exception {
        return new JwtConsumerBuilder()
                .setVerificationKey(KeyPairUtils.getPublicKey())
                .setExpectedAudience("client-1")
                .registerValidator(new KeyValueValidator(key, value))
                .build()
                .processToClaims(token)
                .getSubject();
    }

    @Test
    void passesOnTheRightValueAndFailsWithItsMessageOtherwise() throws Exception {
        String token = new JwtService().mockClientCredentialToken("client-1", new String[]{"user"});

        assertEquals("client-1", consume(token, JwtConstants.CLAIM_TOKEN_TYPE, JwtConstants.TOKEN_TYPE_TOKEN));

        InvalidJwtException wrong = assertThrows(InvalidJwtException.class,
                () -> consume(token, JwtConstants.CLAIM_TOKEN_TYPE, JwtConstants.TOKEN_TYPE_ASSERTION));
        // The token's type claim holds access_token, so expecting assertion fails; the message
        // gives the found value first, then the expected one.
        assertTrue(wrong.getMessage().contains("Invalid claim access_token. Expected: assertion"), wrong.getMessage());

        InvalidJwtException missing = assertThrows(InvalidJwtException.class, () -> consume(token, "absent", "x"));
        // An absent claim shows as null in the message.
        assertTrue(missing.getMessage().contains("Invalid claim null. Expected: x"), missing.getMessage());

        InvalidJwtException list = assertThrows(InvalidJwtException.class, () -> consume(token, JwtConstants.CLAIM_GROUPS, "user"));
        // groups holds a list, so [user] is not equal to the string user even though the list
        // contains it.
        assertTrue(list.getMessage().contains("Invalid claim [user]."), list.getMessage());
    }
}
