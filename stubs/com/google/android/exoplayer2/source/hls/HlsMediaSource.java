// Stand-in for ExoPlayer 2.x's HlsMediaSource (not served here): an HLS playlist URI and the factory that opens it; no playlist is parsed.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only the playlist URI is opened; ExoPlayer also loads the media playlists and segments it lists.
 */
public final class HlsMediaSource implements MediaSource {

    private final Uri playlistUri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri playlistUri, DataSource.Factory dataSourceFactory) {
        this.playlistUri = playlistUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public InputStream open() throws IOException {
        return dataSourceFactory.open(playlistUri);
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory);
        }
    }
}
