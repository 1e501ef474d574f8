// Stand-in for the maker's HTTP library (com.glt.aquarius_http): base of every request failure.
package com.glt.aquarius_http.exception;

public class RequestExecutorException extends Exception {
    public RequestExecutorException(String message) {
        super(message);
    }

    public RequestExecutorException(String message, Throwable cause) {
        super(message, cause);
    }
}
