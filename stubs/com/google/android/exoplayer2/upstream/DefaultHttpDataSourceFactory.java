// Stand-in for ExoPlayer 2.x's DefaultHttpDataSourceFactory (not served here): opens HTTP URIs with HttpURLConnection, its user agent and its default request headers.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int DEFAULT_TIMEOUT_MILLIS = 8000;
    private static final int MAX_REDIRECTS = 20;

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    /**
     * The listener is dropped, so no transfer is reported, unlike ExoPlayer, which hands it to
     * each data source it creates.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this(userAgent, listener, DEFAULT_TIMEOUT_MILLIS, DEFAULT_TIMEOUT_MILLIS, false);
    }

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener,
            int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    public synchronized void setDefaultRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    public synchronized void clearDefaultRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", userAgent);
        synchronized (this) {
            headers.putAll(requestProperties);
        }
        URL url = new URL(uri.toString());
        for (int redirects = 0; ; redirects++) {
            URLConnection opened = url.openConnection();
            if (!(opened instanceof HttpURLConnection)) {
                throw new IOException("Not an HTTP URI: " + url);
            }
            HttpURLConnection connection = (HttpURLConnection) opened;
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // HttpURLConnection follows redirects within one protocol; http/https switches come here.
            if (allowCrossProtocolRedirects && code >= 300 && code < 400 && location != null
                    && redirects < MAX_REDIRECTS) {
                connection.disconnect();
                url = new URL(url, location);
                continue;
            }
            // Only 4xx and 5xx fail here; ExoPlayer's HTTP data source fails on every non-2xx
            // code, so an unfollowed 3xx body is returned here instead.
            if (code >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " from " + url);
            }
            return connection.getInputStream();
        }
    }
}
