// Stand-in for ExoPlayer 2.x's LoopingMediaSource (not served here): wraps the source it repeats and opens that source.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public InputStream open() throws IOException {
        return childSource.open();
    }
}
