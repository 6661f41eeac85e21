/*
 * Handles GET requests on /auth/access by turning a signed JWT assertion into an access token for
 * the web client. The client id and secret come from the web properties. The assertion parameter
 * is checked by OAuthAuthzResponse and its JWT is verified locally by AccessTokenManager before it
 * is exchanged at the token endpoint. On success the assertion's JWT ID is kept in the session and
 * the browser is redirected to the single-page view with the token in the URL fragment. Every
 * failure is logged and answered with 401.
 */
package ir.elvavo.framework.weblogic.oauth;

import com.fasterxml.jackson.databind.JsonNode;

import ir.elvavo.framework.cdi.util.WebProperties;
import ir.elvavo.framework.core.util.Bundle;
import ir.elvavo.framework.weblogic.oauth.oltu.client.AccessTokenManager;
import ir.elvavo.framework.weblogic.oauth.oltu.client.response.OAuthAuthzResponse;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.slf4j.Logger;

@WebServlet(name = "AccessTokenServlet", urlPatterns = {"/auth/access"})
public class AccessTokenServlet extends HttpServlet {

    // Session attribute name under which the JWT ID ("jti") of the accepted assertion is stored.
    private static final String ASSERTION_SESSION_KEY = "JWT_ASSERTION";

    @Inject
    private Logger logger;

    @Inject
    @WebProperties
    private Bundle webProperties;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String clientId = webProperties.getProperty("oauth.web_client_id");
        String secret = webProperties.getProperty("oauth.web_client_secret");

        try {
            // Throws OAuthProblemException when the assertion parameter is absent or when code or
            // access_token is present.
            OAuthAuthzResponse oAuthAuthzResponse = OAuthAuthzResponse.oauthAssertionResponse(req);
            String assertion = oAuthAuthzResponse.getAssertion();

            AccessTokenManager accessTokenManager = new AccessTokenManager();
            accessTokenManager.setWebProperties(webProperties);

            // Local validation comes first, so the token endpoint is only called for an assertion
            // whose signature and claims already passed; a failure here throws and skips the
            // exchange.
            JwtClaims assertionClaims = accessTokenManager.validateAssertion(clientId, assertion);
            JsonNode node = accessTokenManager.requestTokenWithAssertion(clientId, secret, assertion);

            // Jackson's get returns null for a missing field, so a response with no access_token
            // takes the 401 branch.
            if (node.get("access_token") != null) {
                // getJwtId throws MalformedClaimException if the jti claim is not a string, which
                // is handled by the second catch.
                String jwtId = assertionClaims.getJwtId();
                req.getSession().setAttribute(ASSERTION_SESSION_KEY, jwtId);
                // The token goes after '#', so browsers keep it client-side and do not send it
                // back to the server in later requests.
                String url = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath() + "/view/index.html#access_token="
                        + node.get("access_token").asText()
                        + "&expires_in="
                        + node.get("expires_in").asText();
                resp.sendRedirect(url);
            } else {

                logger.error("No access token was provided by server.");
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }

        } catch (OAuthProblemException e) {
            logger.error("Assertion response have errors.", e);
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } catch (MalformedClaimException e) {
            logger.error("Validation of assertion failed.", e);
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } catch (Exception e) {
            logger.error("", e);
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }

    }
}
