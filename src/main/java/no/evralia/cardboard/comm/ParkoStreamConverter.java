/*
 * Decodes a response stream as UTF-8 JSON with Gson into the requested type.
 */
package no.evralia.cardboard.comm;

import com.glt.aquarius_http.response.ResponseStreamConverter;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON response body into the type asked for.
 */
public class ParkoStreamConverter implements ResponseStreamConverter {

    private final Gson gson = new Gson();

    @Override
    public Object convert(InputStream stream, Type target) throws IOException {
        // try-with-resources closes the reader, and with it the given stream, once parsing ends or
        // fails.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, target);
        }
    }
}
