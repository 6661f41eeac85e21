/*
 * Reads an OAuth redirect carrying a JWT assertion, based on Oltu's authorization response. The
 * static factory creates it with AssertionValidator and runs validate before returning, so a
 * returned instance has passed the parameter rules. getAssertion then returns the raw assertion
 * parameter, which is not yet verified.
 */
package ir.elvavo.framework.weblogic.oauth.oltu.client.response;

import ir.elvavo.framework.weblogic.oauth.oltu.client.validator.AssertionValidator;

import javax.servlet.http.HttpServletRequest;

import org.apache.oltu.oauth2.client.validator.OAuthClientValidator;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;

public class OAuthAuthzResponse extends org.apache.oltu.oauth2.client.response.OAuthAuthzResponse {
    /**
     * Protected, so outside callers go through oauthAssertionResponse and cannot skip validation.
     */
    protected OAuthAuthzResponse(HttpServletRequest request, OAuthClientValidator validator) {
        super(request, validator);
    }

    public static OAuthAuthzResponse oauthAssertionResponse(HttpServletRequest request) throws OAuthProblemException {
        OAuthAuthzResponse response = new OAuthAuthzResponse(request, new AssertionValidator());
        response.validate();
        return response;
    }

    public String getAssertion() {
        return getParam("assertion");
    }
}
