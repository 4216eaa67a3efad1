// Stand-in for ExoPlayer 2.x's DefaultDataSourceFactory (not served here): opens HTTP URIs with its user agent and other URIs through the content resolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DefaultHttpDataSourceFactory httpDataSourceFactory;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context;
        this.httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return httpDataSourceFactory.open(uri);
        }
        // file, content and android.resource URIs
        return context.getContentResolver().openInputStream(uri);
    }
}
