// Stand-in for the maker's HTTP library (com.glt.aquarius_http), served nowhere: the executor interface.
package com.glt.aquarius_http;

import com.glt.aquarius_http.exception.RequestExecutorException;
import com.glt.aquarius_http.request.Request;

import java.lang.reflect.Type;

public interface RequestExecutor<T> {
    T execute(Request request, Type target) throws RequestExecutorException;
}
