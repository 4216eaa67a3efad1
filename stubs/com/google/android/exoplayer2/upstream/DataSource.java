// Stand-in for ExoPlayer 2.x's DataSource (not served here): holds the factory type media sources open their URIs with.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    interface Factory {

        /** Opens uri with this factory's user agent and request headers. */
        InputStream open(Uri uri) throws IOException;
    }
}
