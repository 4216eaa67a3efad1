// Stand-in for ExoPlayer 2.x's SimpleExoPlayer (not served here): decodes nothing; it opens the prepared source's URI on a background thread and reports ready or the error to its listeners on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private boolean released;
    // Each prepare or release starts a new generation, so the result of an older open is dropped.
    private int generation;
    private boolean opening;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        generation++;
        opening = false;
        positionMs = 0;
        playbackState = STATE_BUFFERING;
        postStateChanged();
        maybeOpen();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            postStateChanged();
        }
        maybeOpen();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public void release() {
        released = true;
        generation++;
        playbackState = STATE_IDLE;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        // No video is decoded, so there is nothing to report to it.
    }

    // The media is opened once per prepare, as soon as the player is also set to play.
    private void maybeOpen() {
        if (released || opening || !playWhenReady || playbackState != STATE_BUFFERING) {
            return;
        }
        opening = true;
        final MediaSource source = mediaSource;
        final int openGeneration = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportLoadingChanged(true);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    source.open().close();
                } catch (Exception e) {
                    failure = e;
                }
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishOpen(openGeneration, error);
                    }
                });
            }
        }, "SimpleExoPlayer").start();
    }

    private void finishOpen(int openGeneration, Exception error) {
        if (released || openGeneration != generation) {
            return;
        }
        if (error == null) {
            playbackState = STATE_READY;
            reportLoadingChanged(false);
            reportStateChanged(playWhenReady, STATE_READY);
            return;
        }
        playbackState = STATE_IDLE;
        // A listener may prepare again or release from here; the events already due still follow
        // unless it released.
        boolean reportedPlayWhenReady = playWhenReady;
        ExoPlaybackException exception = new ExoPlaybackException(error);
        for (Player.EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onPlayerError(exception);
        }
        reportLoadingChanged(false);
        reportStateChanged(reportedPlayWhenReady, STATE_IDLE);
    }

    private void postStateChanged() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = playbackState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportStateChanged(reportedPlayWhenReady, reportedState);
            }
        });
    }

    private void reportStateChanged(boolean reportedPlayWhenReady, int reportedState) {
        for (Player.EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
        }
    }

    private void reportLoadingChanged(boolean isLoading) {
        for (Player.EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onLoadingChanged(isLoading);
        }
    }
}
