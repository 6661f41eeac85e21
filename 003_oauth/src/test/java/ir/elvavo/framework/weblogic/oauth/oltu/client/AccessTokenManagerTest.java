/*
 * Tests the OAuth token client against a local sign-in stub, started once on the port taken from
 * the token endpoint in token-client.properties. Before each test the manager receives that same
 * bundle. Tokens are requested by client credentials or by password, and each token is checked as
 * a JWT signed by the KeyPairUtils key pair. A wrong secret or an empty password must make the
 * request throw.
 */
package ir.elvavo.framework.weblogic.oauth.oltu.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import ir.elvavo.framework.core.util.Bundle;
import ir.elvavo.framework.jwt.KeyPairUtils;

import java.net.URI;

import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.signin.SignInServer;

class AccessTokenManagerTest {

    private static final Bundle SETTINGS = new Bundle("token-client.properties");
    private static HttpServer signIn;

    private final AccessTokenManager manager = new AccessTokenManager();

    @BeforeAll
    static void startSignIn() throws Exception {
        // The stub must listen on the port the manager will call, so the port comes from the
        // configured endpoint URL.
        int port = URI.create(SETTINGS.getProperty("oauth.token_endpoint")).getPort();
        signIn = SignInServer.start(port, "client-1", "secret-1", "user");
    }

    @AfterAll
    static void stopSignIn() {
        // A delay of zero stops the server at once, without waiting for open exchanges.
        signIn.stop(0);
    }

    @BeforeEach
    void useSettings() {
        manager.setWebProperties(SETTINGS);
    }

    private void assertToken(JsonNode node) throws Exception {
        // Verifying with the public key and expected audience makes a badly signed or
        // mis-addressed token throw before the subject is read.
        String subject = new JwtConsumerBuilder()
                .setVerificationKey(KeyPairUtils.getPublicKey())
                .setExpectedAudience("client-1")
                .build()
                .processToClaims(node.get("access_token").asText())
                .getSubject();
        assertEquals("client-1", subject);
        assertEquals(3600, node.get("expires_in").asInt());
    }

    @Test
    void clientCredentialsGiveAToken() throws Exception {
        assertToken(manager.requestTokenWithClientCredentials("client-1", "secret-1"));
    }

    @Test
    void passwordGivesAToken() throws Exception {
        assertToken(manager.requestTokenWithPassword("client-1", "secret-1", "alice", "pw"));
    }

    @Test
    void refusedRequestsThrow() {
        assertThrows(Exception.class, () -> manager.requestTokenWithClientCredentials("client-1", "wrong"));
        assertThrows(Exception.class, () -> manager.requestTokenWithPassword("client-1", "secret-1", "alice", ""));
    }
}
