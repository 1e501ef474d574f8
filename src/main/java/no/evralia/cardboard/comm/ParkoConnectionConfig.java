/*
 * Supplies the HTTP layer with its connection settings: the host from BuildConfig, fixed timeouts,
 * the JSON media type, a cached user agent and default headers. Headers are rebuilt on each
 * getDefaultHeaders call, so a change of locale or token shows up on the next request. The user
 * agent is built once per process and shared by all instances through a static field.
 */
package no.evralia.cardboard.comm;

import android.content.Context;

import com.glt.aquarius_http.config.HttpConnectionConfig;
import com.squareup.okhttp.MediaType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import no.evralia.cardboard.BuildConfig;
import no.evralia.cardboard.login.account.AccountPersistor;
import no.evralia.cardboard.utils.ParkoLog;

public class ParkoConnectionConfig implements HttpConnectionConfig {

    private static final int CONNECTION_RESPONSE_SECONDS = 30;
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    private static final String PLATFORM = "Android";
    private static final MediaType MEDIATYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static cache shared by all instances; it stays null until the first getUserAgent call.
     */
    private static String userAgent = null;

    private final ParkoLog logger = new ParkoLog();
    private final AccountPersistor accountPersistor;

    public ParkoConnectionConfig(Context context) {
        accountPersistor = new AccountPersistor(context);
    }

    @Override
    public String getUserAgent() {
        if (userAgent == null) {
            userAgent = buildUserAgent();
        }
        return userAgent;
    }

    public static String buildUserAgent() {
        // With VERSION_NAME "3.1.3" this yields "Android/Cardboard(3.1.3)/1.3.3".
        return String.format("%s/Cardboard(%s)/%s", PLATFORM, BuildConfig.VERSION_NAME, "1.3.3");
    }

    @Override
    public String getLogTag() {
        return "Parko";
    }

    @Override
    public MediaType getMediaType() {
        return MEDIATYPE_JSON;
    }

    /**
     * Returns a new map on each call. The partner id and locale headers are always set, but
     * X-Token is added only when the persistor holds a token, so unauthenticated requests carry no
     * token header.
     */
    @Override
    public Map<String, String> getDefaultHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=UTF-8");
        headerMap.put("X-PartnerId", BuildConfig.FLAVOR_partner);
        addLocaleHeader(headerMap);
        addTokenHeader(headerMap);

        return headerMap;
    }

    private void addLocaleHeader(Map<String, String> headerMap){
        String gltLocale = buildLocale();
        headerMap.put("X-GLTLocale", gltLocale);
    }

    private String buildLocale(){
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // For a Norwegian Bokmål locale in Norway and partner "bluepark" this gives
        // "nb_NO_bluepark"; a locale with no country gives "nb__bluepark".
        return String.format("%s_%s_%s", language, country, BuildConfig.FLAVOR_partner);
    }

    private void addTokenHeader(Map<String, String> headerMap) {
        if (accountPersistor.hasToken()) {
            headerMap.put("X-Token", accountPersistor.getToken());
        }
    }

    private void logHeaders(Map<String, String> headers) {
        logger.d("Headers:");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // The session token is masked so it never ends up in the log
            String value = "X-Token".equals(header.getKey()) ? "***" : header.getValue();
            logger.d(" " + header.getKey() + ": " + value);
        }
        logger.d(String.format("User-Agent: %s",
                getUserAgent()));
    }

    @Override
    public String getHost() {
        return BuildConfig.BASE_URL;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT_SECONDS;
    }

    @Override
    public int getConnectionResponseTimeout() {
        return CONNECTION_RESPONSE_SECONDS;
    }
}
