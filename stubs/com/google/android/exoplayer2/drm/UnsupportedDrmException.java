// Stand-in for ExoPlayer 2.x's UnsupportedDrmException (not served here): the checked exception FrameworkMediaDrm.newInstance declares.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
}
