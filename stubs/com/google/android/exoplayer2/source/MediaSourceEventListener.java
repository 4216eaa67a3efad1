// Stand-in for ExoPlayer 2.x's MediaSourceEventListener (not served here): a parameter type of DashMediaSource.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
