/*
 * Full-screen activity that plays one video URL from the launching intent with ExoPlayer,
 * optionally merged with a side-loaded subtitle file, and can hand the stream to an external
 * casting app. onCreate reads the intent extras and any saved position. The player is built in
 * initializePlayer and torn down in releasePlayer, at lifecycle points that depend on the API
 * level. When the "p" extra contains "sihay", a saved position is read from the activity's private
 * preferences, offered as a resume point at the first READY state, and written back on back press.
 * A progress dialog covers loading until READY, and a button cycles four resize modes.
 */
package cl.puro.puratv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

public class RepExoplayer2 extends Activity {

    /**
     * Value of the "p" extra, or "no" when absent. When it contains "sihay", removing "sihay+"
     * gives the preferences key of the saved position, e.g. "sihay+abc" gives key "abc".
     */
    String peliClave;
    /**
     * Media URL from the "URL" extra; it is also matched by substring to choose extra request
     * headers, both for playback and for the cast intent.
     */
    String UrlStream;
    /**
     * Subtitle URL from the "Subs" extra; its text decides whether a SubRip or WebVTT track is
     * merged in, and it may be null.
     */
    String Subs = null;
    /**
     * Resize code for the aspect button: "1" FIT, "2" ZOOM, "3" FILL, "4" FIXED_WIDTH. It starts
     * at "1" to match the FIT mode set in initializePlayer.
     */
    String CodeAspect="1";

    /**
     * Resume-prompt flag, 0 or 1, reset only in onCreate, so rebuilding the player does not re-arm
     * the prompt.
     */
    int msgseekBan;

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;

    /**
     * Editor for the activity's private preferences, assigned only in the "sihay" branch of
     * onCreate and used only behind the same check in onBackPressed.
     */
    SharedPreferences.Editor editor;
    /**
     * Saved position in milliseconds, 0 when the key is absent; set only for "sihay" keys, and the
     * READY handler reads it only under that same check.
     */
    Long seekTime;
    ProgressDialog pDialog;
    View decorView;
    /**
     * Play-when-ready state carried across player rebuilds: true at first, then whatever the
     * released player had, so a paused video stays paused when recreated.
     */
    private boolean shouldAutoPlay;
    /**
     * Shared by the adaptive track selector and the HTTP data source, which reports its transfers
     * to it.
     */
    private BandwidthMeter bandwidthMeter;
    private Timeline.Window window;
    private SimpleExoPlayerView simpleExoPlayerView;
    private ImageView ivHideControllerButton;
    private ImageView CastButton;
    private ImageView BtnAspect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen awake while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars; a swipe reveals them only
        // briefly. The hide button reapplies the same flags.
        decorView
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        setContentView(R.layout.activity_rep_exo);

        // A key missing from the bundle reads as null, and each cast turns that null into a null
        // String.
        Bundle extras = getIntent().getExtras();
        peliClave = (String) extras.get("p");
        Subs = (String) extras.get("Subs");
        UrlStream = (String) extras.get("URL");

        shouldAutoPlay = true;

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando...");
        pDialog.setIndeterminate(true);
        // Cancelable, so back can dismiss it without stopping loading; otherwise it goes away at
        // READY.
        pDialog.setCancelable(true);
        pDialog.show();

        bandwidthMeter = new DefaultBandwidthMeter();
        window = new Timeline.Window();
        ivHideControllerButton = findViewById(R.id.exo_hide);
        CastButton = findViewById(R.id.exo_cast);
        // the resume prompt has not been shown yet
        msgseekBan = 0;

        // The default keeps the later contains checks on peliClave from failing on null.
        if (peliClave == null) {
            peliClave = "no";
        }

        if (peliClave.contains("sihay")) {
            Log.d("LinkEntrando", peliClave);
            String clave = peliClave.replace("sihay+", "");
            // getPreferences uses one file private to this activity class, so positions saved here
            // are not shared with other activities.
            SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
            editor = sharedPref.edit();
            seekTime = sharedPref.getLong(clave, 0);
        }
        BtnAspect = findViewById(R.id.btnAspect);


    }

    /**
     * Builds a fresh player for UrlStream and Subs, attaches it to the view, and wires the
     * listener and three buttons. The lifecycle callbacks call it after releasePlayer has cleared
     * the previous player.
     */
    private void initializePlayer() {
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Adaptive selection picks among video tracks using the shared meter's bandwidth
        // estimates.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        simpleExoPlayerView.setPlayer(player);
        // True on first creation; after a rebuild it restores the state saved by releasePlayer.
        player.setPlayWhenReady(shouldAutoPlay);

        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        // Every request from this factory, subtitles included, sends this fixed desktop browser
        // user-agent, times out after 8000 ms to connect or read, and follows redirects between
        // http and https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:86.0) Gecko/20100101 Firefox/86.0",
                (TransferListener) bandwidthMeter /* listener */,
                8000 /* connectTimeoutMillis */,
                8000 /* read timeout */,
                true /* allowCrossProtocolRedirects */
        );

        // Hosts are matched by substring; a matching URL gets this Origin on every request from
        // the factory.
        if (UrlStream.contains(".cfeucdn.")) {
            httpDataSourceFactory.setDefaultRequestProperty("Origin", "https://hqq.to");
        }

        // Likewise a Referer is added for this pattern; if both patterns match, both headers are
        // sent.
        if (UrlStream.contains(".upstreamcdn.")) {
            httpDataSourceFactory.setDefaultRequestProperty("Referer", "https://upstream.to/");

        }

        // The default extractors detect the container from the stream bytes; the null handler and
        // listener mean no load events are reported.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(UrlStream),
                httpDataSourceFactory, defaultExtractorsFactory, null, null);

        // This is the MediaSource representing the media to be played.

        try{
            // The mixed case checks without dots; when both substrings occur, the earlier one
            // picks the format, e.g. ".../a.srt?f=vtt" loads SubRip. A null Subs throws here and
            // lands in the catch below.
            if (Subs.contains("srt") && (Subs).contains("vtt")) {
                if (Subs.indexOf("srt") < Subs.indexOf("vtt")) {

                    Uri subtitleUri = Uri.parse(Subs);

                    // Text sample format with no id, codecs or bitrate, tagged with language "es".
                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.APPLICATION_SUBRIP, null,
                            Format.NO_VALUE,
                            Format.NO_VALUE, "es", null, Format.OFFSET_SAMPLE_RELATIVE);


                    // TIME_UNSET leaves the subtitle duration unknown; the merging source plays
                    // both together, so the subtitle appears as an extra text track.
                    MediaSource subtitleSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory)
                            .createMediaSource(subtitleUri, subtitleFormat, C.TIME_UNSET);
                    MediaSource mergedSource =
                            new MergingMediaSource(videoSource, subtitleSource);
                    player.prepare(mergedSource);
                } else {

                    Uri subtitleUri = Uri.parse(Subs);

                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.TEXT_VTT, null,
                            Format.NO_VALUE,
                            Format.NO_VALUE, "es", null, Format.OFFSET_SAMPLE_RELATIVE);

                    MediaSource subtitleSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory)
                            .createMediaSource(subtitleUri, subtitleFormat, C.TIME_UNSET);

                    MediaSource mergedSource =
                            new MergingMediaSource(videoSource, subtitleSource);
                    player.prepare(mergedSource);
                }

            } else if (Subs.contains(".srt")) {
                Uri subtitleUri = Uri.parse(Subs);

                Format subtitleFormat = Format.createTextSampleFormat(
                        null, MimeTypes.APPLICATION_SUBRIP, null,
                        Format.NO_VALUE,
                        Format.NO_VALUE, "es", null, Format.OFFSET_SAMPLE_RELATIVE);


                MediaSource subtitleSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory)
                        .createMediaSource(subtitleUri, subtitleFormat, C.TIME_UNSET);
                MediaSource mergedSource =
                        new MergingMediaSource(videoSource, subtitleSource);
                player.prepare(mergedSource);

            } else if (Subs.contains(".vtt")) {

                Uri subtitleUri = Uri.parse(Subs);

                Format subtitleFormat = Format.createTextSampleFormat(
                        null, MimeTypes.TEXT_VTT, null,
                        Format.NO_VALUE,
                        Format.NO_VALUE, "es", null, Format.OFFSET_SAMPLE_RELATIVE);

                MediaSource subtitleSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory)
                        .createMediaSource(subtitleUri, subtitleFormat, C.TIME_UNSET);

                MediaSource mergedSource =
                        new MergingMediaSource(videoSource, subtitleSource);
                player.prepare(mergedSource);

            } else {
                player.prepare(videoSource);
            }
        } catch (Exception e){
            // Any exception while building sources, including a null Subs, still prepares the bare
            // video so playback can start.
            player.prepare(videoSource);
        }

        player.addListener(new Player.EventListener() {
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Runs each time loading starts or stops, so the message may be set several times
                // before READY closes the dialog.
                pDialog.setMessage("Preparando...");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("ExoplayerDa", "" + playbackState);
                // The resume prompt is shown at most once per activity
                // instance, because a seek makes the player report READY again. Playback stays
                // paused until the user picks an answer. If seekTime is 0, no prompt is ever
                // shown.
                if (playbackState == Player.STATE_READY) {
                    // Every READY state, including those after rebuffering, dismisses the loading
                    // dialog.
                    pDialog.dismiss();
                    if (peliClave.contains("sihay")) {
                        if (msgseekBan == 0) {
                            if (seekTime > 0) {
                                pausePlayer();
                                msgseekBan = 1;
                                new AlertDialog.Builder(RepExoplayer2.this)
                                        .setTitle("PuraTV")
                                        .setMessage("¿Desea reproducir desde donde terminó la última vez?")
                                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // seekTo takes milliseconds, the same unit
                                                // getCurrentPosition saves in onBackPressed, e.g.
                                                // 754000 resumes at 12:34.
                                                player.seekTo(seekTime);
                                                startPlayer();
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                startPlayer();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Errors are only logged and shown in a toast; the activity stays open on the
                // failed player.
                Log.d("ExoplayerDa", "" + e);
                Toast.makeText(RepExoplayer2.this, "Lo sentimos se ha producido un error inténtelo mas tarde.",
                        Toast.LENGTH_LONG).show();
            }

            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // Hides the playback controls and reapplies the immersive flags, since the bars may have
        // been revealed.
        ivHideControllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                simpleExoPlayerView.hideController();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            }
        });

        // Each tap moves one step through FIT, ZOOM, FILL, FIXED_WIDTH and back, e.g. from "4" the
        // view returns to FIT and the code to "1".
        BtnAspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CodeAspect.equals("1")){
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    CodeAspect="2";
                }
                else if(CodeAspect.equals("2")){
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    CodeAspect="3";
                }
                else if(CodeAspect.equals("3")){
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    CodeAspect="4";
                }
                else if(CodeAspect.equals("4")){
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    CodeAspect="1";
                }

            }
        });
        // Hands the stream to an external casting app when it is installed, otherwise opens its
        // store page. Either way the player is released and the activity leaves.
        CastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (estaInstaladaAplicacion("com.instantbits.cast.webvideo",getApplicationContext())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(UrlStream), "video/*");

                    intent.putExtra("secure_uri", true);

                    // Subtitles are passed as a one-element Uri array.
                    if (Subs != null){
                        intent.putExtra("subs", new Uri[]{Uri.parse(Subs)});
                    }

                    if (UrlStream.contains(".cfeucdn."))
                    {
                        Bundle cabeceras = new Bundle();
                        cabeceras.putString("Origin", "https://hqq.to");

                        // Headers travel as a Bundle under the HTTP_HEADERS extra, the same ones
                        // given to the data source.
                        intent.putExtra("android.media.intent.extra.HTTP_HEADERS", cabeceras);
                    }

                    if (UrlStream.contains(".upstreamcdn."))
                    {
                        Bundle cabeceras = new Bundle();
                        cabeceras.putString("Referer", "https://upstream.to/");

                        // Same extra key, so if both host patterns match, this Bundle replaces the
                        // Origin one.
                        intent.putExtra("android.media.intent.extra.HTTP_HEADERS", cabeceras);
                    }

                    intent.setPackage("com.instantbits.cast.webvideo");
                    startActivity(intent);
                    // Playback stops here; onBackPressed then releases again and, for "sihay"
                    // keys, saves the position.
                    killPlayer();
                    onBackPressed();
                } else {
                    // Opens the store listing for the casting app's package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instantbits.cast.webvideo")));
                    Toast.makeText(getApplicationContext(), "Web Video Caster No Instalado, Por Favor Instale Para Utilizar Esta Funcion",
                            Toast.LENGTH_SHORT).show();
                    killPlayer();
                    onBackPressed();
                }

            }
        });

    }

    /**
     * The annotation applies to releasePlayer below.
     */
    @SuppressLint("InlinedApi")

    private void releasePlayer() {
        // The null check makes repeated calls harmless, since the field is cleared after release.
        if (player != null) {
            // Read before release so the next initializePlayer restores the same play state.
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * From API 24 the player lives from onStart to onStop, so it keeps playing while paused but
     * still visible, e.g. in multi-window. Up to API 23 it lives from onResume to onPause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24+ onStart has normally built the player already, so this acts only while the
        // field is still null.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        // finish runs on every stop, so sending the activity to the background ends it instead of
        // letting it resume later.
        finish();
    }

    /**
     * Unlike releasePlayer, this keeps the field pointing at the released player and leaves
     * shouldAutoPlay unchanged.
     */
    private void killPlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * super.onBackPressed finishes the activity. For "sihay" keys, the position is then stored
     * under the same key onCreate read, so the next launch with that key can offer to resume.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        killPlayer();
        if (peliClave.contains("sihay")) {
            Log.d("ErrorCarga", peliClave);
            String clave = peliClave.replace("sihay+", "");
            editor.putLong(clave, player.getCurrentPosition());
            // commit writes to storage synchronously before the method returns.
            editor.commit();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DPAD_UP is consumed here, so it never reaches the player view.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            Log.d("DataControl",""+keyCode);
            return true;
        }
        // Any key other than DPAD_UP gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for an
     * unknown name, which maps to false.
     */
    private boolean estaInstaladaAplicacion(String idpackage, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(idpackage, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Pauses by clearing play-when-ready, keeping the loaded position and buffer; startPlayer sets
     * it back to resume.
     */
    private void pausePlayer() {
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    private void startPlayer() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

}
