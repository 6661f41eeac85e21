package ir.elvavo.framework.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import ir.elvavo.framework.core.util.Bundle;
import ir.elvavo.framework.jwt.JwtClaimBuilder;
import ir.elvavo.framework.jwt.KeyPairUtils;
import ir.elvavo.framework.web.filter.CacheFilter;
import ir.elvavo.framework.weblogic.oauth.AccessTokenServlet;
import ir.elvavo.framework.weblogic.servlet.WeblogicLogoutServlet;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.ClassMatcher;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.signin.SignInServer;
import weblogic.servlet.security.ServletAuthentication;

/**
 * Runs the example application in Jetty with Weld, as deployed, against the sign-in stand-in.
 */
class ExampleApplicationTest {

    /**
     * Gives the client id, secret, token endpoint and SSO logout URL that the tests expect the app
     * to use.
     */
    private static final Bundle SETTINGS = new Bundle("web.properties");
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static Server server;
    private static HttpServer signIn;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        signIn = SignInServer.start(URI.create(SETTINGS.getProperty("oauth.token_endpoint")).getPort(),
                SETTINGS.getProperty("oauth.web_client_id"), SETTINGS.getProperty("oauth.web_client_secret"), "user");
        // The project's jars, as they would lie in WEB-INF/lib.
        String[] locations = Stream.of(Bundle.class, CacheFilter.class, AccessTokenServlet.class, WeblogicLogoutServlet.class, ServletAuthentication.class)
                .map(type -> type.getProtectionDomain().getCodeSource().getLocation().toString())
                .toArray(String[]::new);
        // Serves the webapp under context path /app, so every path requested below lies under it.
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/app");
        webApp.setExtraClasspath(String.join(",", locations));
        // Marks the same jars as system classes, which Jetty loads from the server's class loader
        // rather than the webapp's, so the test and the app share one copy of each class.
        webApp.addSystemClassMatcher(new ClassMatcher(locations));
        // Puts Jetty's CDI initializer ahead of all other container initializers, so CDI is set up
        // before they run.
        webApp.setAttribute("org.eclipse.jetty.containerInitializerOrder", "org.eclipse.jetty.cdi.CdiServletContainerInitializer, *");
        // Port 0 lets the system pick a free port, which is read back from the connector once the
        // server has started.
        server = new Server(0);
        server.setHandler(webApp);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        signIn.stop(0);
    }

    private static HttpResponse<String> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        // Headers are given as alternating names and values, e.g. "Host", "localhost:8080".
        if (headers.length > 0) {
            request.headers(headers);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String location(HttpResponse<String> response) {
        // Asserts the 302 before reading Location, so a missing redirect fails here rather than as
        // an absent header.
        assertEquals(302, response.statusCode());
        return response.headers().firstValue("Location").orElseThrow();
    }

    /**
     * Builds an RS256-signed JWT with subject alice, a fresh jti and the given issuer, audience
     * and expiry; a negative minutesToExpiry gives a token that has already expired.
     */
    private static String assertion(String issuer, String audience, Key key, int minutesToExpiry) throws Exception {
        JwtClaims claims = new JwtClaimBuilder().withIssuer(issuer).withAudience(audience).withSubject("alice")
                .withMinutesInFutureExpiration(minutesToExpiry).build();
        claims.setGeneratedJwtId();
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(key);
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        return jws.getCompactSerialization();
    }

    @Test
    void cacheFilterSetsExpiresADayAhead() throws Exception {
        HttpResponse<String> response = get("/view/index.html");
        assertEquals(200, response.statusCode());
        ZonedDateTime expires = ZonedDateTime.parse(response.headers().firstValue("Expires").orElseThrow(), DateTimeFormatter.RFC_1123_DATE_TIME);
        long ahead = expires.toInstant().toEpochMilli() - System.currentTimeMillis();
        // 86400000 ms is one day; a minute of slack covers the time between the response and this
        // check, and the header's whole-second precision.
        assertTrue(Math.abs(ahead - 86400000) < 60000, "Expires " + ahead + " ms ahead");
    }

    @Test
    void sslFilterRedirectsHttpToHttpsWithThePortSwapped() throws Exception {
        // Sending Host as localhost:8080 makes the redirect to port 8443 show that the port was
        // swapped, and the path keeps its /app context.
        assertEquals("https://localhost:8443/app/ssl/page", location(get("/ssl/page", "Host", "localhost:8080")));
    }

    @Test
    void secureRedirectGoesToTheDecodedUrlOnThisServerAndAnswers404Else() throws Exception {
        // The + and the %25 in the target check that the to parameter is decoded exactly once on
        // its way into Location.
        String target = base + "/view/c++.html?q=100%25";
        assertEquals(target, location(get("/secure-redirect?to=" + URLEncoder.encode(target, StandardCharsets.UTF_8))));
        // An absolute URL on another host, a scheme-relative //example.org, an empty target and no
        // target at all each get 404.
        assertEquals(404, get("/secure-redirect?to=http%3A%2F%2Fexample.org%2F").statusCode());
        assertEquals(404, get("/secure-redirect?to=%2F%2Fexample.org").statusCode());
        assertEquals(404, get("/secure-redirect?to=").statusCode());
        assertEquals(404, get("/secure-redirect").statusCode());
    }

    @Test
    void assertionIsExchangedForAnAccessToken() throws Exception {
        String assertion = assertion("http://idm.example", SETTINGS.getProperty("oauth.web_client_id"), KeyPairUtils.getPrivateKey(), 10);
        HttpResponse<String> response = get("/auth/access?assertion=" + assertion);
        String location = location(response);
        assertTrue(location.startsWith(base + "/view/index.html#access_token=ey"), location);
        assertTrue(location.endsWith("&expires_in=3600"), location);
        assertTrue(response.headers().firstValue("Set-Cookie").orElseThrow().startsWith("JSESSIONID="));
    }

    @Test
    void refusedAssertionsAnswer401() throws Exception {
        String clientId = SETTINGS.getProperty("oauth.web_client_id");
        Key privateKey = KeyPairUtils.getPrivateKey();
        Key otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        // Each query changes one thing from the accepted case: the issuer, the audience, the
        // signing key, an expiry five minutes past, an added code parameter, or no assertion at
        // all.
        for (String query : new String[]{
                "assertion=" + assertion("http://other.example", clientId, privateKey, 10),
                "assertion=" + assertion("http://idm.example", "other-client", privateKey, 10),
                "assertion=" + assertion("http://idm.example", clientId, otherKey, 10),
                "assertion=" + assertion("http://idm.example", clientId, privateKey, -5),
                "assertion=" + assertion("http://idm.example", clientId, privateKey, 10) + "&code=1",
                ""}) {
            assertEquals(401, get("/auth/access?" + query).statusCode(), query);
        }
    }

    @Test
    void logoutRedirectsToTheSsoLogoutUrl() throws Exception {
        String logout = SETTINGS.getProperty("url.sso.logout");
        // A redirect_uri is passed on, still encoded, as the query of the SSO logout URL; a blank
        // one (a single space) or none gives the bare URL.
        assertEquals(logout + "?redirect_uri=a%3Fx%3D1", location(get("/logout?redirect_uri=a%3Fx%3D1")));
        assertEquals(logout, location(get("/logout?redirect_uri=%20")));
        assertEquals(logout, location(get("/logout")));
    }
}
