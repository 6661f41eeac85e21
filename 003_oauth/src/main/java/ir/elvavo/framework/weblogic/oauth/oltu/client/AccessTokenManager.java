/*
 * Gets OAuth2 tokens from the token endpoint named by "oauth.token_endpoint" using Apache Oltu
 * request builders, and verifies JWT assertions with jose4j. The three request methods differ only
 * in grant type and parameters (JWT bearer, client credentials, password). Each one builds a
 * form-encoded body and passes it to sendRequest, which POSTs it and parses the reply into a
 * JsonNode. setWebProperties must be called before any request method, because the endpoint is
 * read from that bundle on every call.
 */
package ir.elvavo.framework.weblogic.oauth.oltu.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ir.elvavo.framework.core.util.Bundle;
import ir.elvavo.framework.jwt.KeyPairUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Key;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.error.OAuthError;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessTokenManager {

    private Bundle webProperties;

    private static final Logger LOGGER = LoggerFactory.getLogger(AccessTokenManager.class);

    public void setWebProperties(Bundle webProperties) {
        this.webProperties = webProperties;
    }

    /**
     * Sends the assertion with the urn-style JWT bearer grant type along with the client id and
     * secret in the request body.
     */
    public JsonNode requestTokenWithAssertion(String clientId, String secret, String assertion) throws Exception {
        String tokenEndpoint = webProperties.getProperty("oauth.token_endpoint");
        OAuthClientRequest.TokenRequestBuilder requestBuilder = new OAuthClientRequest.TokenRequestBuilder(tokenEndpoint);

        requestBuilder.setAssertion(assertion);
        requestBuilder.setGrantType(GrantType.JWT_BEARER);
        requestBuilder.setClientId(clientId);
        requestBuilder.setClientSecret(secret);

        try {
            // buildBodyMessage puts every parameter into the form-encoded body instead of the
            // query string.
            OAuthClientRequest clientRequest = requestBuilder.buildBodyMessage();
            return sendRequest(clientRequest);
        } catch (OAuthSystemException e) {
            throw new Exception();
        }
    }

    public JsonNode requestTokenWithClientCredentials(String clientId, String secret) throws Exception {
        String tokenEndpoint = webProperties.getProperty("oauth.token_endpoint");
        OAuthClientRequest.TokenRequestBuilder requestBuilder = new OAuthClientRequest.TokenRequestBuilder(tokenEndpoint);

        requestBuilder.setGrantType(GrantType.CLIENT_CREDENTIALS);
        requestBuilder.setClientId(clientId);
        requestBuilder.setClientSecret(secret);

        try {
            OAuthClientRequest clientRequest = requestBuilder.buildBodyMessage();
            return sendRequest(clientRequest);
        } catch (OAuthSystemException e) {
            throw new Exception();
        }
    }

    public JsonNode requestTokenWithPassword(String clientId, String secret, String username, String password) throws Exception {
        String tokenEndpoint = webProperties.getProperty("oauth.token_endpoint");
        OAuthClientRequest.TokenRequestBuilder requestBuilder = new OAuthClientRequest.TokenRequestBuilder(tokenEndpoint);

        requestBuilder.setGrantType(GrantType.PASSWORD);
        requestBuilder.setClientId(clientId);
        requestBuilder.setClientSecret(secret);
        requestBuilder.setUsername(username);
        requestBuilder.setPassword(password);

        try {
            OAuthClientRequest clientRequest = requestBuilder.buildBodyMessage();
            return sendRequest(clientRequest);
        } catch (OAuthSystemException e) {
            throw new Exception();
        }
    }

    /**
     * Verifies the signature with the public key from KeyPairUtils and checks the standard claims.
     * exp, sub and jti are required, the issuer must match the fixed value, and the audience must
     * include clientId. The 5 * 60 setting lets exp lie at most 300 minutes in the future, and
     * timestamps may be off by up to 30 seconds.
     */
    public JwtClaims validateAssertion(String clientId, String jwt) throws OAuthProblemException {
        try {
            Key publicKey = KeyPairUtils.getPublicKey();
            JwtConsumer jwtConsumer = new JwtConsumerBuilder()
                    .setRequireExpirationTime()
                    .setMaxFutureValidityInMinutes(5 * 60)
                    .setAllowedClockSkewInSeconds(30)
                    .setRequireSubject()
                    .setExpectedIssuer("http://idm.example")
                    .setExpectedAudience(clientId)
                    .setVerificationKey(publicKey)
                    .setRequireJwtId()
                    .build();

            return jwtConsumer.processToClaims(jwt);
        } catch (Exception e) {
            throw OAuthProblemException.error(OAuthError.TokenResponse.INVALID_REQUEST, e.getMessage()).responseStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }

    /**
     * Opens the connection in three guarded stages (setup, body write, response read) and wraps
     * each IOException in a plain Exception. Only a 200 reply is parsed; every other status,
     * including redirects, raises an error.
     */
    public JsonNode sendRequest(OAuthClientRequest clientRequest) throws Exception {
        byte[] postData = clientRequest.getBody().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(clientRequest.getLocationUri());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // With redirects not followed, a 3xx from the endpoint shows up as a non-200 code and
            // fails below.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);
        } catch (IOException e) {
            LOGGER.error("", e);
            throw new Exception(e);
        }
        // try-with-resources closes the output stream after the body is written, before the
        // response is requested.
        try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
            wr.write(postData);
        } catch (IOException e) {
            LOGGER.error("", e);
            throw new Exception(e);
        }
        try {

            // getResponseCode completes the request and reads the status line.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("Error getting the access_token");
            }
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;
            // Lines are joined without separators; a JSON reply stays valid because newlines
            // between tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();

            LOGGER.info("Got the access token from {}", clientRequest.getLocationUri());
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readTree(result.toString());
        } catch (IOException e) {
            throw new Exception(e);
        }
    }
}
