// Stand-in for ExoPlayer 2.x's C (not served here): the one constant the app uses.
package com.google.android.exoplayer2;

public final class C {

    /** An unknown time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
