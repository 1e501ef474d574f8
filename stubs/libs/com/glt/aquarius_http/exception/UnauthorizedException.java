// Stand-in for the maker's HTTP library (com.glt.aquarius_http): the server answered 401.
package com.glt.aquarius_http.exception;

public class UnauthorizedException extends RequestExecutorException {
    public UnauthorizedException(String message) {
        super(message);
    }
}
