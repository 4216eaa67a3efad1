// Stand-in for ExoPlayer 2.x's TrackSelection (not served here): the type of a track selection factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
