/*
 * Requires the assertion parameter and rejects code and access_token, for oauthAssertionResponse's
 * validation.
 */
package ir.elvavo.framework.weblogic.oauth.oltu.client.validator;

import org.apache.oltu.oauth2.client.validator.OAuthClientValidator;

public class AssertionValidator extends OAuthClientValidator {

    public AssertionValidator() {
        requiredParams.put("assertion", new String[]{});
        notAllowedParams.add("code");
        notAllowedParams.add("access_token");
    }
}
