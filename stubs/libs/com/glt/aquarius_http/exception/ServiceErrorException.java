// Stand-in for the maker's HTTP library (com.glt.aquarius_http): the server refused the call with an error code.
package com.glt.aquarius_http.exception;

public class ServiceErrorException extends RequestExecutorException {
    private final String errorCode;

    public ServiceErrorException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    /** The server's error code (a TErrorCode value). */
    public String getErrorCode() {
        return errorCode;
    }
}
