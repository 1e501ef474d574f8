/*
 * Turns a Request into a synchronous OkHttp call and either converts a successful body into the
 * caller's target type or maps the failure to an exception. The constructor sets connect and read
 * timeouts on one OkHttpClient from ParkoConnectionConfig. execute builds the URL with buildUrl,
 * adds the user agent and the configured headers, sends the call and passes any non-2xx response
 * to toException. The injected ResponseStreamConverter reads both success bodies and error bodies,
 * and any IOException along the way leaves as RequestExecutorException.
 */
package no.evralia.cardboard.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.OutdatedProtocolVersionException;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.exception.ServiceErrorException;
import com.glt.aquarius_http.exception.UnauthorizedException;
import com.glt.aquarius_http.request.Request;
import com.glt.aquarius_http.response.ResponseStreamConverter;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.utils.ParkoLog;
import no.evralia.columbia.transport.TBaseResponse;

/**
 * Sends a request with OkHttp. 401 gives UnauthorizedException, 426 OutdatedProtocolVersionException
 * (upgrade URL in the X-Upgrade-URL header), an error body with an error code ServiceErrorException.
 */
public class ParkoRequestExecutor<T> implements RequestExecutor<T> {

    private static final int HTTP_UNAUTHORIZED = 401;
    private static final int HTTP_UPGRADE_REQUIRED = 426;

    private final ParkoLog logger = new ParkoLog();
    private final ParkoConnectionConfig config;
    private final ResponseStreamConverter converter;
    /**
     * One client per executor, so the timeouts set in the constructor apply to every call this
     * instance makes.
     */
    private final OkHttpClient client = new OkHttpClient();

    public ParkoRequestExecutor(Context context, ResponseStreamConverter converter) {
        this.config = new ParkoConnectionConfig(context);
        this.converter = converter;
        // Timeouts are read from config only once, in seconds; later config changes do not reach
        // this client.
        client.setConnectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS);
        client.setReadTimeout(config.getConnectionResponseTimeout(), TimeUnit.SECONDS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T execute(Request request, Type target) throws RequestExecutorException {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
                .url(buildUrl(request.getPath()))
                .header("User-Agent", config.getUserAgent());
        // Read at send time, so a retry after re-authentication carries the new token.
        for (Map.Entry<String, String> header : config.getDefaultHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Requests without a body pass null to builder.method; a body is sent as text with the
        // configured media type.
        RequestBody body = request.getBody() == null ? null : RequestBody.create(config.getMediaType(), request.getBody());
        builder.method(request.getMethod(), body);
        logger.d(request.getMethod() + " " + request.getPath());
        try {
            Response response = client.newCall(builder.build()).execute();
            try {
                if (response.isSuccessful()) {
                    // The cast to T is unchecked: the converter returns Object, so a type mismatch
                    // only shows where the caller uses the result.
                    return (T) converter.convert(response.body().byteStream(), target);
                }
                // toException is evaluated before the finally block runs, so it can still read the
                // error body before it is closed.
                throw toException(response);
            } finally {
                response.body().close();
            }
        } catch (IOException e) {
            // Network failures and IOExceptions from the converter or from toException all leave
            // as RequestExecutorException, with the cause kept.
            throw new RequestExecutorException(e.getMessage(), e);
        }
    }

    private String buildUrl(String path) {
        String host = config.getHost();
        // Strips trailing slashes from the host and leading slashes from the path, then joins them
        // with one slash, e.g. host "h/api//" and path "/v1/zones" give "h/api/v1/zones".
        return host.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    private RequestExecutorException toException(Response response) throws IOException {
        int code = response.code();
        // 401 and 426 are checked before any body parsing, so the bodies of those responses are
        // never read.
        if (code == HTTP_UNAUTHORIZED) {
            return new UnauthorizedException(response.message());
        }
        if (code == HTTP_UPGRADE_REQUIRED) {
            return new OutdatedProtocolVersionException(response.header("X-Upgrade-URL"));
        }
        TBaseResponse error = null;
        try {
            // Only RuntimeException is caught, such as a Gson parse error on a non-JSON body; an
            // IOException still propagates to execute.
            error = (TBaseResponse) converter.convert(response.body().byteStream(), TBaseResponse.class);
        } catch (RuntimeException e) {
            logger.w("Unreadable error body: " + e);
        }
        // A body that yields no error code falls through to a generic exception such as "HTTP 500
        // Internal Server Error".
        if (error != null && error.errorCode != null) {
            return new ServiceErrorException(error.errorCode);
        }
        return new RequestExecutorException("HTTP " + code + " " + response.message());
    }
}
