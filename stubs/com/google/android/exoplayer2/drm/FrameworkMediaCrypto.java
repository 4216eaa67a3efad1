// Stand-in for ExoPlayer 2.x's FrameworkMediaCrypto (not served here): a type argument of the DRM classes.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
