// Stand-in for ExoPlayer 2.x's DashChunkSource (not served here): the type of the chunk source factory DashMediaSource accepts.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
