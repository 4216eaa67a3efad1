// Stand-in for ExoPlayer 2.x's ExoMediaDrm (not served here): the type of a DRM handle.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T> {
}
