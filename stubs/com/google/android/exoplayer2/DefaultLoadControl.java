// Stand-in for ExoPlayer 2.x's DefaultLoadControl (not served here): the stand-in player buffers nothing, so it holds no settings.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
