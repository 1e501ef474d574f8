/*
 * Builds the app's request executor in layers: a stream converter feeds the base executor, and a
 * decorator wraps it. When a call fails with UnauthorizedException, the decorator runs a
 * re-authentication request and then repeats the original request once.
 */
package no.evralia.cardboard.comm;

import android.content.Context;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.exception.UnauthorizedException;
import com.glt.aquarius_http.request.Request;
import com.glt.aquarius_http.response.ResponseStreamConverter;

import java.lang.reflect.Type;

import no.evralia.cardboard.login.comm.ReAuthRequest;

public class RequestExecutorFactory {

    public static RequestExecutor create(Context context) {
        ResponseStreamConverter streamConverter = new ParkoStreamConverter();
        RequestExecutor executor = new ParkoRequestExecutor(context, streamConverter);
        return new RetryOnUnauthorizedRequestExecutorDecorator<>(context, executor);
    }

    private static class RetryOnUnauthorizedRequestExecutorDecorator<T> implements RequestExecutor {

        private Context context;
        private RequestExecutor<T> requestExecutor;
        /**
         * Holds the latest response between executeRequest and execute; it is instance state, so
         * every call through the same decorator shares it.
         */
        private T result;

        private RetryOnUnauthorizedRequestExecutorDecorator(Context context, RequestExecutor executor) {
            this.context = context;
            this.requestExecutor = executor;
        }

        @Override
        public Object execute(Request request, Type target) throws RequestExecutorException {
            try {
                executeRequest(request, target);
            } catch (UnauthorizedException e) {
                reAuthenticate(context);
                executeRequest(request, target);
            }
            return result;
        }

        private void executeRequest(Request request, Type target) throws RequestExecutorException {
            result = requestExecutor.execute(request, target);
        }

        private void reAuthenticate(Context context) throws RequestExecutorException {
            ReAuthRequest reAuthRequest = new ReAuthRequest(context);
            reAuthRequest.execute();
        }
    }
}
