// Stand-in for ExoPlayer 2.x's TrackSelector (not served here): a type the player factory accepts.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
