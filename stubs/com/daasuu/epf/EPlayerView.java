// Stand-in for EPlayerView's EPlayerView (not served here): a GLSurfaceView for layouts with no renderer and no GL thread; it draws nothing.
package com.daasuu.epf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.daasuu.epf.filter.GlFilter;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class EPlayerView extends GLSurfaceView {

    public EPlayerView(Context context) {
        this(context, null);
    }

    public EPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a renderer there is no GL thread to take the surface callbacks.
        getHolder().removeCallback(this);
    }

    public EPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        // Nothing is rendered, so the player's frames are not taken.
        return this;
    }

    public void setGlFilter(GlFilter glFilter) {
    }

    @Override
    public void onResume() {
        // No GL thread to resume.
    }

    @Override
    public void onPause() {
        // No GL thread to pause.
    }
}
