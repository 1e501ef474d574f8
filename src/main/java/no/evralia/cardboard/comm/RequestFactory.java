package no.evralia.cardboard.comm;

import com.glt.aquarius_http.request.Request;
import com.google.gson.Gson;

/**
 * Builds requests; paths are relative to the host, with or without a leading slash.
 */
public class RequestFactory {

    private static final Gson GSON = new Gson();

    public static Request createPostRequest(String path, Object body) {
        return new Request("POST", path, GSON.toJson(body));
    }

    public static Request createGetRequest(String path) {
        return new Request("GET", path, null);
    }

    public static Request createDeleteRequest(String path) {
        return new Request("DELETE", path, null);
    }
}
