// Stand-in for ExoPlayer 2.x's TrackSelectionArray (not served here): a type in a listener signature.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
