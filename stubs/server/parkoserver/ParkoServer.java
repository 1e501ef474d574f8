// Parking server stand-in: the app's HTTP/JSON server, kept in memory (com.sun.net.httpserver + Gson).
// Wire format: 200 with the route's object as JSON; 401 without a valid X-Token; 426 with the header
// X-Upgrade-URL when the User-Agent's transport version lies outside the supported range (TTransportVersion's);
// 400 with {"errorCode", "message"} when a route throws ServiceError; 404 for an unknown path.
package parkoserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TTransportVersion;
import no.evralia.columbia.transport.TBaseResponse;

public final class ParkoServer {
    static final Logger LOG = Logger.getLogger("parkoserver");
    static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000L;
    static final String UPGRADE_URL = "market://details?id=no.evralia.parko.bluepark";
    private static final Pattern TRANSPORT_VERSION = Pattern.compile(TTransportVersion.TRANSPORT_NAME + "\\([^)]*\\)/([0-9.]+)");

    public final Gson gson = new GsonBuilder().create();
    private final HttpServer http;
    private final Map<String, Route> routes = new TreeMap<>();
    private final Set<String> open = new HashSet<>();
    private final Set<String> pages = new HashSet<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile long clockOffset;
    private volatile String minimumVersion = TTransportVersion.MINIMUM_VERSION;
    private volatile String maximumVersion = TTransportVersion.MAXIMUM_VERSION;

    static final class Unauthorized extends RuntimeException {
    }

    public ParkoServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "parkoserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        AuthRoutes.register(this);
        AccountRoutes.register(this);
        PushRoutes.register(this);
        FacilityRoutes.register(this);
        ParkingRoutes.register(this);
        ZoneRoutes.register(this);
        PaymentRoutes.register(this);
        ProductRoutes.register(this);
        HistoryRoutes.register(this);
    }

    public ParkoServer start() {
        http.start();
        LOG.info("Parko server stand-in listening on " + baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void get(String path, Route r) {
        routes.put("GET " + path, r);
    }

    public void post(String path, Route r) {
        routes.put("POST " + path, r);
    }

    public void delete(String path, Route r) {
        routes.put("DELETE " + path, r);
    }

    /** A GET path answered without token or version check, its result's toString() sent as HTML (for WebViews). */
    public void page(String path, Route r) {
        get(path, r);
        pages.add("GET " + path);
    }

    /** A path that needs no token (login). */
    void open(String method, String path) {
        open.add(method + " " + path);
    }

    public String smsCode(String phoneNumber) {
        return smsCodes.get(phoneNumber);
    }

    public Account account(String phoneNumber) {
        return accounts.get(phoneNumber);
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** The transport versions this server accepts (by default TTransportVersion's range). */
    public void supportTransportVersions(String minimum, String maximum) {
        minimumVersion = minimum;
        maximumVersion = maximum;
    }

    public <T> T data(String file, Type type) {
        InputStream in = ParkoServer.class.getResourceAsStream("data/" + file);
        if (in == null) {
            throw new IllegalArgumentException("No data file " + file);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String sendSmsCode(String phoneNumber) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phoneNumber, code);
        LOG.info("SMS to " + phoneNumber + ": your code is " + code);
        return code;
    }

    String consumeSmsCode(String phoneNumber) {
        return smsCodes.remove(phoneNumber);
    }

    /** Finds or creates the account and gives it a fresh token and refresh token. */
    Account logIn(String phoneNumber) {
        Account account = accounts.computeIfAbsent(phoneNumber, Account::new);
        account.refreshToken = UUID.randomUUID().toString();
        renewToken(account);
        return account;
    }

    void renewToken(Account account) {
        account.token = UUID.randomUUID().toString();
        account.tokenExpiresAt = now() + TOKEN_LIFETIME_MILLIS;
    }

    Account accountByRefreshToken(String refreshToken) {
        for (Account account : accounts.values()) {
            if (refreshToken != null && refreshToken.equals(account.refreshToken)) {
                return account;
            }
        }
        return null;
    }

    private Account accountByToken(String token) {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token) && now() < account.tokenExpiresAt) {
                return account;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            String key = method + " " + path;
            String matched = match(key);
            boolean page = pages.contains(matched);
            if (!page && !versionAccepted(exchange.getRequestHeaders().getFirst("User-Agent"))) {
                exchange.getResponseHeaders().add("X-Upgrade-URL", UPGRADE_URL);
                send(exchange, 426, error("OUTDATED_PROTOCOL_VERSION", UPGRADE_URL));
                return;
            }
            Account account = accountByToken(exchange.getRequestHeaders().getFirst("X-Token"));
            if (!page && !open.contains(matched) && account == null) {
                send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, error("UNAUTHORIZED", "No valid token"));
                return;
            }
            if (matched == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, error("NOT_FOUND", key));
                return;
            }
            String rest = matched.endsWith("*") ? key.substring(matched.length() - 1) : "";
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object result = routes.get(matched).handle(new Call(this, exchange, rest, body, account));
            if (page) {
                byte[] html = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, html.length);
                exchange.getResponseBody().write(html);
                exchange.close();
            } else {
                send(exchange, HttpURLConnection.HTTP_OK, result);
            }
        } catch (Unauthorized e) {
            send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, error("UNAUTHORIZED", "No valid token"));
        } catch (ServiceError e) {
            LOG.info("Refused " + exchange.getRequestURI() + ": " + e.errorCode);
            send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, error(e.errorCode, e.getMessage()));
        } catch (Exception e) {
            LOG.warning("Failed " + exchange.getRequestURI() + ": " + e);
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, error(TErrorCode.UNEXPECTED_SERVER_ERROR, String.valueOf(e)));
        }
    }

    /** The exact route for the key, else the longest "…*" route whose prefix the key starts with. */
    private String match(String key) {
        if (routes.containsKey(key)) {
            return key;
        }
        String best = null;
        for (String route : routes.keySet()) {
            if (route.endsWith("*") && key.startsWith(route.substring(0, route.length() - 1))
                    && (best == null || route.length() > best.length())) {
                best = route;
            }
        }
        return best;
    }

    private boolean versionAccepted(String userAgent) {
        Matcher m = TRANSPORT_VERSION.matcher(userAgent == null ? "" : userAgent);
        return m.find() && compareVersions(m.group(1), minimumVersion) >= 0
                && compareVersions(m.group(1), maximumVersion) <= 0;
    }

    /** A time as the app's DateParser reads it. */
    static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(millis);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static TBaseResponse error(String errorCode, String message) {
        TBaseResponse response = new TBaseResponse();
        response.errorCode = errorCode;
        response.message = message;
        return response;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] json = (body == null ? "" : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, json.length == 0 ? -1 : json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        new ParkoServer(Integer.getInteger("parko.server.port", 8089)).start();
        Thread.currentThread().join();
    }
}
