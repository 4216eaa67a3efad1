// Stand-in for ExoPlayer 2.x's Timeline (not served here): a type in a listener signature, with its Window holder.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static class Window {
    }
}
