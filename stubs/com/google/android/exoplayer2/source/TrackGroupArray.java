// Stand-in for ExoPlayer 2.x's TrackGroupArray (not served here): a type in a listener signature.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
