// Stand-in for the maker's HTTP library (com.glt.aquarius_http): connection settings (timeouts in seconds).
package com.glt.aquarius_http.config;

import com.squareup.okhttp.MediaType;

import java.util.Map;

public interface HttpConnectionConfig {
    String getUserAgent();

    String getLogTag();

    MediaType getMediaType();

    Map<String, String> getDefaultHeaders();

    String getHost();

    int getConnectTimeout();

    int getConnectionResponseTimeout();
}
