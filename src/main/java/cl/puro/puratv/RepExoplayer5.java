/*
 * Plays a DASH stream protected by Widevine in full screen. onCreate reads the stream URL, a token
 * and a license URL from the intent extras, then builds an HTTP license callback that sends the
 * token as a header. It hands a DRM session manager, an adaptive track selector and a DASH source
 * to one SimpleExoPlayer shown in the layout's player view. A progress dialog stays up until the
 * player listener sees STATE_READY, and a player error sets its text to "Error" and releases the
 * player. Three buttons hide the controller, cycle the resize mode and offer an external cast app.
 * onStop finishes the activity, and onDestroy and back release the player through killPlayer.
 */
package cl.puro.puratv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.UUID;

/**
 * Of the interfaces it implements, only VideoRendererEventListener is registered with the player,
 * in onCreate; the click, preparer and visibility methods are empty.
 */
public class RepExoplayer5 extends Activity implements VideoRendererEventListener, View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {
    private static final String TAG = "RepExoplayerDA";
    private ImageView BtnAspect;
    private ImageView CastButton;
    /**
     * Sent as the X-ISP-TOKEN header on each key request the license callback makes.
     */
    String Token;
    /**
     * License server URL that the Widevine callback sends key requests to.
     */
    String URLlicencia;
    private ImageView ivHideControllerButton;
    /**
     * When creating it throws, onCreate finishes early and the player field stays null.
     */
    private FrameworkMediaDrm mediaDrm;
    ProgressDialog pDialog;
    /**
     * Built once in onCreate; null only when DRM setup failed, which is why killPlayer checks it.
     */
    private SimpleExoPlayer simpleExoPlayer;
    private SimpleExoPlayerView simpleExoPlayerView;
    /**
     * State of the resize-mode cycle, "1" to "4": each click on the aspect button applies the mode
     * for the current code and advances it, wrapping from "4" back to "1".
     */
    String CodeAspect = "1";
    String UrlStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title: it has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passed as both flag and mask, so only the status bar flag changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The display stays lit while the video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final View decorView = getWindow().getDecorView();
        // The hide button reapplies these flags because user interaction brings the bars back.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_rep_exo);
        // Each extra is read by key and cast to String, so an extra stored under another type
        // throws ClassCastException here.
        Bundle dataReceive = getIntent().getExtras();
        this.UrlStream = (String) dataReceive.get("Url");
        this.Token = (String) dataReceive.get("Token");
        this.URLlicencia = (String) dataReceive.get("Licencia");
        // Cancelable, so back closes only the dialog and playback continues; otherwise it is
        // dismissed on READY or in onDestroy.
        this.pDialog = new ProgressDialog(this);
        this.pDialog.setTitle("PuraTV");
        this.pDialog.setMessage("Cargando...");
        this.pDialog.setIndeterminate(true);
        this.pDialog.setCancelable(true);
        this.pDialog.show();
        this.ivHideControllerButton = findViewById(R.id.exo_hide);
        this.CastButton = findViewById(R.id.exo_cast);
        this.BtnAspect = findViewById(R.id.btnAspect);
        // The cast button starts hidden, so its click handler runs only if something shows it.
        this.CastButton.setVisibility(View.GONE);
        Log.d("CanalDash", this.UrlStream);
        Log.d("CanalDash", this.URLlicencia);
        // License requests use this user agent, while media requests use a separate factory built
        // with another one below, so changing one leaves the other alone.
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        DefaultHttpDataSourceFactory licenseDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(this.URLlicencia, licenseDataSourceFactory);
        drmCallback.setKeyRequestProperty("X-ISP-TOKEN", this.Token);
        // The same UUID goes to the framework DRM and to the session manager, so both refer to the
        // Widevine scheme.
        UUID drmSchemeUuid = Util.getDrmUuid("widevine");
        // On a device without Widevine support the channel cannot play: the user is told and the
        // screen closes.
        try {
            this.mediaDrm = FrameworkMediaDrm.newInstance(drmSchemeUuid);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
            Toast.makeText(this, "Este dispositivo no soporta la protección de este canal", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Joins the Widevine instance and the token-carrying callback; the player below gets this
        // manager, and through it the licenses for the protected tracks.
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager<>(drmSchemeUuid, this.mediaDrm, drmCallback, null, false);
        // One bandwidth meter feeds both the adaptive selection and the media data source, so
        // speeds measured while loading segments decide which video quality is picked.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        final SimpleExoPlayerView exoPlayerView = findViewById(R.id.player_view);
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "PuraTV"), bandwidthMeter);
        Uri uri = Uri.parse(this.UrlStream);
        // Manifest and segments are fetched through the same data source factory; the two trailing
        // nulls pass no event handler and no listener.
        DashMediaSource videoSource = new DashMediaSource(uri, mediaDataSourceFactory, new DefaultDashChunkSource.Factory(mediaDataSourceFactory), null, null);
        new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
        // The DRM session manager is passed in here; the default load control decides how much is
        // buffered before and during playback.
        this.simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, defaultLoadControl, drmSessionManager);
        // Loading begins now, but playback only starts once setPlayWhenReady(true) runs at the end
        // of onCreate.
        this.simpleExoPlayer.prepare(videoSource);
        exoPlayerView.setPlayer(this.simpleExoPlayer);
        // The listener drives the progress dialog; only the error, loading and state callbacks do
        // more than log.
        this.simpleExoPlayer.addListener(new Player.EventListener() {
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.v(RepExoplayer5.TAG, "Listener-onTimelineChanged...");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(RepExoplayer5.TAG, "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onSeekProcessed() {
            }

            public void onPositionDiscontinuity() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(RepExoplayer5.TAG, "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(RepExoplayer5.TAG, "Listener-onPlayerError...");
                Log.d(RepExoplayer5.TAG, "onPlayerError: " + error);
                // No other source is tried, and a released player cannot be prepared again, so
                // playback on this screen ends here.
                RepExoplayer5.this.pDialog.setMessage("Error");
                RepExoplayer5.this.killPlayer();
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(RepExoplayer5.TAG, "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(RepExoplayer5.TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
                // Each loading change, start or stop, sets this text, including changes after the
                // dialog has closed.
                RepExoplayer5.this.pDialog.setMessage("Preparando...");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(RepExoplayer5.TAG, "Listener-onPlayerStateChanged..." + playbackState);
                // Only READY is checked, so BUFFERING later in playback does not bring the dialog
                // back.
                if (playbackState == Player.STATE_READY) {
                    RepExoplayer5.this.pDialog.dismiss();
                }
            }
        });
        this.ivHideControllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player view's own controller is hidden first, then immersive mode is
                // restored.
                exoPlayerView.hideController();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
        this.BtnAspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycle trace from the initial "1": the first click sets zoom and "2", the second
                // fill and "3", the third fixed width and "4", the fourth fit and back to "1". A
                // value outside "1" to "4" would match no branch, and the button would do nothing.
                if (RepExoplayer5.this.CodeAspect.equals("1")) {
                    exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    RepExoplayer5.this.CodeAspect = "2";
                } else if (RepExoplayer5.this.CodeAspect.equals("2")) {
                    exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    RepExoplayer5.this.CodeAspect = "3";
                } else if (RepExoplayer5.this.CodeAspect.equals("3")) {
                    exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    RepExoplayer5.this.CodeAspect = "4";
                } else if (RepExoplayer5.this.CodeAspect.equals("4")) {
                    exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    RepExoplayer5.this.CodeAspect = "1";
                }
            }
        });
        this.CastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when the package is missing: it opens the store page, shows a toast,
                // releases the player and leaves the screen. When the package is installed, the
                // click does nothing.
                if (!RepExoplayer5.this.estaInstaladaAplicacion("com.instantbits.cast.webvideo", RepExoplayer5.this.getApplicationContext())) {
                    RepExoplayer5.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instantbits.cast.webvideo")));
                    Toast.makeText(RepExoplayer5.this.getApplicationContext(), "Web Video Caster No Instalado, Por Favor Instale Para Utilizar Esta Funcion", Toast.LENGTH_SHORT).show();
                    RepExoplayer5.this.killPlayer();
                    // onBackPressed finishes the activity and releases the player once more
                    // through its own override.
                    RepExoplayer5.this.onBackPressed();
                }
            }
        });
        // Playback starts on its own as soon as the player reaches READY.
        this.simpleExoPlayer.setPlayWhenReady(true);
        // Video renderer events now reach this activity, whose handlers for them are empty.
        this.simpleExoPlayer.setVideoDebugListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()...");
        // Finishing here means going home or switching apps ends playback for good, and onDestroy
        // then closes the dialog and releases the player.
        finish();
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
        // Finishing from onStop can happen while the dialog is still up, so it is closed here too.
        this.pDialog.dismiss();
        killPlayer();
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * The player, if onCreate built one, is released but the field keeps its reference, so
     * onDestroy calls release on the same instance again.
     */
    private void killPlayer() {
        if (this.simpleExoPlayer != null) {
            this.simpleExoPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity; releasing right after stops playback without
        // waiting for onDestroy.
        super.onBackPressed();
        killPlayer();
    }

    /**
     * Returns whether a package with the given name is installed. Only the presence or absence of
     * NameNotFoundException decides the result.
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
     * These video renderer callbacks do nothing; they exist so the activity can be registered with
     * the player in onCreate.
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

    /**
     * The buttons get their own listeners in onCreate, so this activity-level click handler is
     * empty.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void preparePlayback() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DPAD_UP is consumed and only logged, so it never reaches the controller. Every other key
        // goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            return super.onKeyDown(keyCode, event);
        }
        Log.d("DataControl", "" + keyCode);
        return true;
    }
}
