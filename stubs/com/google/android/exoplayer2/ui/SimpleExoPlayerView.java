// Stand-in for ExoPlayer 2.x's SimpleExoPlayerView (not served here): an empty frame for layouts; no video or controller is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Nothing is drawn, so the controller, resize mode and player have no effect here.

    public void setUseController(boolean useController) {
    }

    public void setResizeMode(int resizeMode) {
    }

    public void setPlayer(Player player) {
    }

    public void hideController() {
    }
}
