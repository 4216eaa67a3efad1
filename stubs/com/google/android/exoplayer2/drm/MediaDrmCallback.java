// Stand-in for ExoPlayer 2.x's MediaDrmCallback (not served here): the type of a licence callback.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
