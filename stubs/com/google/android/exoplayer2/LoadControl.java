// Stand-in for ExoPlayer 2.x's LoadControl (not served here): a type the player factory accepts.
package com.google.android.exoplayer2;

public interface LoadControl {
}
