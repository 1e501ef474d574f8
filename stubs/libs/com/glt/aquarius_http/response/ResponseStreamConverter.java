// Stand-in for the maker's HTTP library (com.glt.aquarius_http): turns a response body into an object.
package com.glt.aquarius_http.response;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public interface ResponseStreamConverter {
    Object convert(InputStream stream, Type target) throws IOException;
}
