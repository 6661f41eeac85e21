/*
 * Checks that one JWT claim equals a fixed value, as a jose4j Validator. It returns null when the
 * claim matches and an error message otherwise; when the claim is a Collection, the message leaves
 * out the expected value.
 */
package ir.elvavo.framework.weblogic.oauth.jwt.jose4j;

import java.util.Collection;

import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.JwtContext;
import org.jose4j.jwt.consumer.Validator;

public class KeyValueValidator implements Validator {

    private String key;
    private Object value;

    public KeyValueValidator(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String validate(JwtContext jwtContext) throws MalformedClaimException {
        Object claim = jwtContext.getJwtClaims().getClaimValue(key);

        // Uses equals on the raw claim, so a claim of a different type, such as a Long against an
        // Integer, counts as a mismatch.
        if (claim == null || !claim.equals(value)) {
            String message;
            if (claim instanceof Collection) {
                message = "Invalid claim " + claim + ".";
            } else {
                message = "Invalid claim " + claim + ". Expected: " + value;
            }
            return message;
        } else {
            return null;
        }

    }
}
