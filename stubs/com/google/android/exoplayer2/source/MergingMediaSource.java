// Stand-in for ExoPlayer 2.x's MergingMediaSource (not served here): holds sources played together; the first one (the video) is opened.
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
        return mediaSources[0].open();
    }
}
