// Stand-in for ExoPlayer 2.x's DrmInitData (not served here): a parameter type of Format's factory.
package com.google.android.exoplayer2.drm;

public final class DrmInitData {
}
