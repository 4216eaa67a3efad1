// Stand-in for ExoPlayer 2.x's MergingMediaSource (not served here): holds sources played together; each is loaded, and the first one (the video) is opened.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public InputStream open() throws IOException {
        InputStream video = mediaSources[0].open();
        try {
            // The player prepares every merged source, so a side track (subtitles) that fails fails the playback.
            for (int i = 1; i < mediaSources.length; i++) {
                mediaSources[i].open().close();
            }
        } catch (IOException e) {
            video.close();
            throw e;
        }
        return video;
    }
}
