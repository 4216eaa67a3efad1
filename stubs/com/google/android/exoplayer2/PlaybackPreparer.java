// Stand-in for ExoPlayer 2.x's PlaybackPreparer (not served here): the interface an activity implements.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {

    void preparePlayback();
}
