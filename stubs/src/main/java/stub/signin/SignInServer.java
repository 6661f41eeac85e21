/*
 * Stand-in for the organisation's sign-in (identity) server, which can't be had here. It serves
 * only the token endpoint that AccessTokenManager posts to, on localhost, for one client:
 *   java -cp ... stub.signin.SignInServer PORT CLIENT_ID CLIENT_SECRET [ROLE...]
 * The access tokens are minted by the project's own JwtService.
 */
package stub.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ir.elvavo.framework.jwt.JwtService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SignInServer {

    /** The parameters each grant type needs beside client_id and client_secret. */
    private static final Map<String, String[]> GRANTS = Map.of(
            "client_credentials", new String[]{},
            "password", new String[]{"username", "password"},
            "urn:ietf:params:oauth:grant-type:jwt-bearer", new String[]{"assertion"});

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        System.out.println("Sign-in stand-in: POST http://localhost:" + args[0] + "/token");
    }

    public static HttpServer start(int port, String clientId, String secret, String... roles) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/token", exchange -> {
            try {
                Map<String, String> form = readForm(exchange);
                String[] needed = GRANTS.get(form.getOrDefault("grant_type", ""));
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, error("invalid_request"));
                } else if (!clientId.equals(form.get("client_id")) || !secret.equals(form.get("client_secret"))) {
                    answer(exchange, 401, error("invalid_client"));
                } else if (needed == null) {
                    answer(exchange, 400, error("unsupported_grant_type"));
                } else if (Arrays.stream(needed).anyMatch(name -> form.getOrDefault(name, "").isEmpty())) {
                    answer(exchange, 400, error("invalid_request"));
                } else {
                    // Every accepted grant gets the same token for the configured client and
                    // roles. The username, password and assertion need only be non-empty and are
                    // never checked, unlike a standard OAuth 2.0 token endpoint, which verifies
                    // the resource owner's credentials or the assertion before it issues a token.
                    String token = new JwtService().mockClientCredentialToken(clientId, roles);
                    answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
                }
            } catch (Exception e) {
                answer(exchange, 500, error("server_error"));
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String error(String code) {
        return "{\"error\":\"" + code + "\"}";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
