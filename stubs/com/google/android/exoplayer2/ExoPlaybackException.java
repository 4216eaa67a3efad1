// Stand-in for ExoPlayer 2.x's ExoPlaybackException (not served here): the failure the stand-in player reports when its media cannot be opened.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Exception cause) {
        super(cause);
    }
}
