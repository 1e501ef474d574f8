// Stand-in for the maker's HTTP library (com.glt.aquarius_http): a request to send, path relative to the host.
package com.glt.aquarius_http.request;

public class Request {
    private final String method;
    private final String path;
    private final String body;

    public Request(String method, String path, String body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    /** The JSON body, or null when the request has none. */
    public String getBody() {
        return body;
    }
}
