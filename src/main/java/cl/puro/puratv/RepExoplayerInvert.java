/*
 * Plays a stream through an EPlayerView with a GlInvertFilter, without DRM. onCreate reads the
 * URL, a comma-separated header list and a user agent from the extras, sets those headers on one
 * HTTP data source factory, and prepares a looping HLS source in a SimpleExoPlayer. A player error
 * while ErrorCde is still false prepares the same URI again as a progressive ExtractorMediaSource
 * through the same factory; ErrorCde turns true once loading first stops. mostrar then hands the
 * player to the GL view and to a separate PlayerControlView toggled by touch. The dialog closes on
 * READY, onStop finishes the activity and onDestroy releases the player.
 */
package cl.puro.puratv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daasuu.epf.EPlayerView;
import com.daasuu.epf.filter.GlInvertFilter;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class RepExoplayerInvert extends Activity implements VideoRendererEventListener {
    private static final String TAG = "RepExoplayerDA";
    /**
     * Header names sit at even indexes, with each value at the next odd index, as split from the
     * "headers" extra.
     */
    String[] ArrayDatos;
    private ImageView BtnAspect;
    private ImageView CastButton;
    private ImageView ivHideControllerButton;
    SimpleExoPlayer player;
    SimpleExoPlayerView simpleExoPlayerView;
    SharedPreferences.Editor editor;
    ProgressDialog pDialog;
    String CodeAspect = "1";
    String UrlStream;
    /**
     * Becomes true the first time loading stops and never goes back; from then on, player errors
     * are only logged and the fallback source is not tried.
     */
    boolean ErrorCde = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The layout comes from layout(), so a subclass in this package can supply another screen
        // that keeps the same view ids.
        setContentView(layout());
        Bundle dataReceive = getIntent().getExtras();
        // Extras use the upper-case "URL" key plus "headers" and "userAgent", unlike the DASH
        // screen's keys.
        this.UrlStream = (String) dataReceive.get("URL");
        String cabeceras = (String) dataReceive.get("headers");
        String userAgent = (String) dataReceive.get("userAgent");
        this.pDialog = new ProgressDialog(this);
        this.pDialog.setTitle("PuraTV");
        this.pDialog.setMessage("Cargando...");
        this.pDialog.setIndeterminate(true);
        this.pDialog.setCancelable(true);
        this.pDialog.show();
        this.ivHideControllerButton = findViewById(R.id.exo_hide);
        this.CastButton = findViewById(R.id.exo_cast);
        this.BtnAspect = findViewById(R.id.btnAspect);
        // This screen has no resize cycle, so the aspect button is hidden and gets no listener.
        this.BtnAspect.setVisibility(View.GONE);
        final Uri videoUri = Uri.parse(this.UrlStream);
        this.ivHideControllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the separate control view before immersive mode is restored.
                RepExoplayerInvert.this.ocultarControles();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // split drops trailing empty strings, so "A,1," gives two entries and one header.
        this.ArrayDatos = cabeceras.split(",");
        // The caller's user agent is used, and this one factory serves the HLS source and the
        // fallback source alike.
        final DefaultHttpDataSourceFactory dtSource = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
        int i = 0;
        // Headers arrive as a flat "name,value,name,value" list
        try {
            // Trace with "A,1,B,2,C": five entries; i=0 sets A to 1, i=2 sets B to 2, and at i=4
            // the test 5 >= 5 stops the loop, so the unpaired C is dropped.
            while (true) {
                if (i + 1 >= this.ArrayDatos.length) {
                    break;
                }
                dtSource.setDefaultRequestProperty(this.ArrayDatos[i], this.ArrayDatos[i + 1]);
                i += 2;
            }
            // Inside the try, so if the loop throws NullPointerException this line is skipped and
            // the cast button keeps its layout visibility.
            this.CastButton.setVisibility(View.GONE);
        } catch (NullPointerException e) {
        }
        // Built here only so the fallback in onPlayerError can use it.
        final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The URI is first treated as an HLS playlist.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dtSource).createMediaSource(videoUri);
        // Looping restarts the source when it ends, so a finite playlist repeats instead of
        // reaching ENDED.
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
        // No DRM session manager is passed here, unlike the DASH screen.
        this.player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, defaultLoadControl);
        this.player.prepare(loopingMediaSource);
        this.player.setPlayWhenReady(true);
        // Besides logging, the listener changes the dialog text, sets ErrorCde and runs the
        // fallback.
        this.player.addListener(new Player.EventListener() {
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.v(RepExoplayerInvert.TAG, "Listener-onTimelineChanged...");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(RepExoplayerInvert.TAG, "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onSeekProcessed() {
            }

            public void onPositionDiscontinuity() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(RepExoplayerInvert.TAG, "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(RepExoplayerInvert.TAG, "Listener-onPlayerError...");
                Log.d(RepExoplayerInvert.TAG, "onPlayerError: " + error);
                // Once loading has stopped, an error is only logged; the player stays IDLE and the
                // state callback shows "Error".
                if (RepExoplayerInvert.this.ErrorCde) {
                    Log.v(RepExoplayerInvert.TAG, "Listener-onPlayerError Entro");
                    return;
                }
                // The fallback reads the same URI as a plain media file with the default
                // extractors; it is not wrapped in LoopingMediaSource, and the nulls pass no event
                // handler or listener.
                ExtractorMediaSource mediaSource2 = new ExtractorMediaSource(videoUri, dtSource, extractorsFactory, null, null);
                // playWhenReady is still true from onCreate, so the new source plays once it is
                // ready. ErrorCde is not set here, so an error that comes before loading ever
                // stops can run this again.
                RepExoplayerInvert.this.player.prepare(mediaSource2);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(RepExoplayerInvert.TAG, "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(RepExoplayerInvert.TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
                // Any stop, including the normal pause once the buffer is full, disables the
                // fallback.
                if (!isLoading) {
                    RepExoplayerInvert.this.ErrorCde = true;
                }
                RepExoplayerInvert.this.pDialog.setMessage("Preparando...");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(RepExoplayerInvert.TAG, "Listener-onPlayerStateChanged..." + playbackState);
                // READY closes the dialog. IDLE, reached after an error, shows "Error", but the
                // change is only visible while the dialog is still open.
                if (playbackState == Player.STATE_READY) {
                    RepExoplayerInvert.this.pDialog.dismiss();
                } else if (playbackState == Player.STATE_IDLE) {
                    RepExoplayerInvert.this.pDialog.setMessage("Error");
                }
            }
        });
        // Must follow player creation, since it hands this.player to the views.
        mostrar();
    }

    int layout() {
        return R.layout.activity_rep_exo2;
    }

    /** Shows the player on the screen's view. */
    void mostrar() {
        EPlayerView ePlayerView = findViewById(R.id.eplayercont);
        ePlayerView.setSimpleExoPlayer(this.player);
        ePlayerView.setGlFilter(new GlInvertFilter());
        // Starts the view's rendering here; the activity's own onResume does not call it again.
        ePlayerView.onResume();
        final PlayerControlView controls = findViewById(R.id.controls);
        controls.setPlayer(this.player);
        // Each touch event delivered flips the controls between shown and hidden; returning false
        // leaves the event unconsumed.
        ePlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (controls.isVisible()) {
                    controls.hide();
                    return false;
                }
                controls.show();
                return false;
            }
        });
    }

    /** Hides the controls of the screen's view. */
    void ocultarControles() {
        ((PlayerControlView) findViewById(R.id.controls)).hide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving the screen ends playback, and onDestroy closes the
        // dialog and releases the player.
        finish();
        Log.v(TAG, "onStop()...");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        // Finishing from onStop can leave the dialog up, so it is closed here.
        this.pDialog.dismiss();
        this.player.release();
    }

    /**
     * Releases only if the player exists; the field is null until onCreate creates it.
     */
    private void killPlayer() {
        if (this.player != null) {
            this.player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity, and the player is released right away instead of
        // only in onDestroy.
        super.onBackPressed();
        killPlayer();
    }

    /**
     * True when getPackageInfo finds the package, false when it throws NameNotFoundException.
     */
    private boolean estaInstaladaAplicacion(String paquete, Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(paquete, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only playWhenReady changes: the buffer and position stay, so startPlayer resumes from the
     * same point.
     */
    private void pausePlayer() {
        this.player.setPlayWhenReady(false);
        this.player.getPlaybackState();
    }

    private void startPlayer() {
        this.player.setPlayWhenReady(true);
        this.player.getPlaybackState();
    }

    /**
     * These video renderer callbacks are empty.
     */
    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }
}
