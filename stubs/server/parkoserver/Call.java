// Parking server stand-in: one incoming call as a route sees it.
package parkoserver;

import com.sun.net.httpserver.HttpExchange;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class Call {
    private final ParkoServer server;
    private final HttpExchange exchange;
    private final String pathRest;
    private final String body;
    private final Account account;

    Call(ParkoServer server, HttpExchange exchange, String pathRest, String body, Account account) {
        this.server = server;
        this.exchange = exchange;
        this.pathRest = pathRest;
        this.body = body;
        this.account = account;
    }

    /** What a trailing "*" of the route matched; "" for an exact route. */
    public String pathRest() {
        return pathRest;
    }

    public String query(String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public <T> T body(Type type) {
        return server.gson.fromJson(body, type);
    }

    /** The account of the call's X-Token; a call without a valid token never reaches a route that needs one. */
    public Account account() {
        if (account == null) {
            throw new ParkoServer.Unauthorized();
        }
        return account;
    }
}
