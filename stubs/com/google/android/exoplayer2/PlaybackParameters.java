// Stand-in for ExoPlayer 2.x's PlaybackParameters (not served here): a type in a listener signature.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
