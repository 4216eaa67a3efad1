/*
 * Plays an HLS video full screen with ExoPlayer, set up from intent extras: the stream URL, a user
 * agent, an optional subtitle link, referer settings, a cast-button flag and a resume key.
 * onCreate builds the player and adds request headers chosen from the URL and the extras. It
 * merges in a subtitle track when the subtitle link names srt or vtt, and playback begins once the
 * player is ready. When the key contains "sihay", the position is saved under the rest of the key
 * when the user presses back or when the screen stops without finishing, and the first ready state
 * offers to seek back to it.
 */
package cl.puro.puratv;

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
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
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
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class RepExoplayer extends Activity implements VideoRendererEventListener{

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayerView simpleExoPlayerView;
    private ImageView ivHideControllerButton;
    private ImageView CastButton;
    private ImageView BtnAspect;

    String UrlStream;
    String LinkReferer,peliClave;
    /**
     * The resize-mode step, from 1 to 4, cycled by BtnAspect. Step 1 matches the FIT mode set in
     * onCreate.
     */
    String CodeAspect="1";
    /**
     * A subtitle link. Its format is chosen by whether it contains srt or vtt.
     */
    String Subs=null;

    /**
     * Shown from the start of onCreate until the first ready state, or until onDestroy.
     */
    ProgressDialog pDialog;
    //Variables para reanudar videos
    SharedPreferences.Editor editor;
    /**
     * The saved position in milliseconds, read in onCreate under the same "sihay" check. It is 0
     * when nothing was stored for the key, and then the resume prompt is skipped.
     */
    Long seekTime;
    /**
     * Set to 1 once the resume prompt has been shown, so later ready states, such as the one after
     * the seek, do not ask again.
     */
    int msgseekBan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, and here it is.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on during playback, even without touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final View decorView = getWindow().getDecorView();

        // Immersive sticky mode hides the status and navigation bars. A swipe shows them only for
        // a short time, and the hide button sets these same flags again.
        decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_rep_exo);

        //Variables pasadas del usuario
        Intent intent=getIntent();
        Bundle extras = intent.getExtras();
        // The key p turns on resume support. Subs, URL, userAgent, castBTN, refererLINK and
        // referer set up the player and the headers below.
        peliClave =(String) extras.get( "p" );
        Subs=(String) extras.get( "Subs" );
        UrlStream =(String) extras.get( "URL" );
        String userAgent =(String) extras.get( "userAgent" );
        String castBTN =(String) extras.get( "castBTN" );
        LinkReferer =(String) extras.get( "refererLINK" );
        String Referer =(String) extras.get( "referer" );

        pDialog=new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando...");
        pDialog.setIndeterminate(true);
        // The dialog is cancelable so the user can close it. Otherwise it is dismissed when the
        // player first reaches the ready state, or at the latest in onDestroy.
        pDialog.setCancelable(true);
        pDialog.show();

        //Vincular vista con variable del reproductor
        ivHideControllerButton = this.findViewById(R.id.exo_hide);
        CastButton=this.findViewById(R.id.exo_cast);
        BtnAspect=this.findViewById(R.id.btnAspect);

        msgseekBan=0;

        // Setting a default of "no" means that every later contains call on peliClave runs on a
        // non-null string.
        if (peliClave==null){
            peliClave="no";
        }
        //Si la Opción seeK está disponible Activarla
        if(peliClave.contains("sihay")){

            // replace removes every "sihay+", so p = "sihay+abc" gives the key "abc". onStop and
            // onBackPressed build the key the same way, so the key that is read matches the key
            // that is saved.
            String clave = peliClave.replace("sihay+", "");
            SharedPreferences preferencias=getPreferences(MODE_PRIVATE);
            editor=preferencias.edit();
            seekTime=preferencias.getLong(clave, 0);

        }

        //configuracion del reproductor
        final Handler mainHandler = new Handler();

        // The same meter feeds adaptive track selection and the HTTP data source, so track choice
        // follows the measured download speed.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        //Selector de Pistas
        trackSelector=new DefaultTrackSelector( videoTrackSelectionFactory );
        DefaultLoadControl loadControl=new DefaultLoadControl();

        // The track selector and load control are passed in here, so the player uses adaptive
        // selection and default buffering.
        player=  ExoPlayerFactory.newSimpleInstance( this,trackSelector,loadControl );
        simpleExoPlayerView=new SimpleExoPlayerView( this );
        simpleExoPlayerView= findViewById(R.id.player_view);

        simpleExoPlayerView.setUseController(true); //habilitar controles predeterminados

        // Giving focus to the view lets key events from a remote reach the player view and its
        // controls.
        simpleExoPlayerView.requestFocus();

        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        simpleExoPlayerView.setPlayer( player );
        Uri videoURI=Uri.parse(UrlStream);

        // Connect and read timeouts are both 8000 ms. The last argument allows redirects between
        // http and https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory( userAgent, bandwidthMeter, 8000, 8000, true );

        // If UrlStream is null, its first contains call throws inside this try, and the header and
        // cast-button steps below are all skipped.
        try {
            if(UrlStream.contains(".cfeucdn.")) {
                // Some hosts get a fixed Origin or Referer header, picked by a substring of the
                // stream URL.
                httpDataSourceFactory.setDefaultRequestProperty("Origin", "https://hqq.to");
            }
            if(UrlStream.contains("upstreamcdn")) {
                httpDataSourceFactory.setDefaultRequestProperty("Referer", "https://upstream.to/");
            }
            // When referer is "si", the refererLINK extra is sent as the referer and the cast
            // button is hidden, because the cast intent passes on only an Origin header. When it
            // is "no", the default referer is cleared.
            if("si".equals(Referer)) {
                httpDataSourceFactory.setDefaultRequestProperty("referer", LinkReferer);
                CastButton.setVisibility(View.GONE);
            }else if("no".equals(Referer)){
                httpDataSourceFactory.clearDefaultRequestProperty("referer");
            }
            // Any castBTN value other than null hides the cast button, whatever the text.
            if(castBTN!=null) {
                CastButton.setVisibility(View.GONE);
            }
        }catch (NullPointerException e){

        }

        //Prepara la extracción del video especificado en el URI.
        ExtractorsFactory[] eF=new ExtractorsFactory[1];
        eF[0]=new DefaultExtractorsFactory();
        // The stream is always treated as HLS, whatever the URL ends with.
        MediaSource vS=new HlsMediaSource.Factory( httpDataSourceFactory ).createMediaSource( videoURI );
        LoopingMediaSource loopingSource = new LoopingMediaSource(vS);

        //Subtítulos: si hay ambos formatos se usa el que aparece primero en el enlace
        try{
            // If the link names both formats, the earlier one wins. For example,
            // "subs.srt?fmt=vtt" has srt before vtt, so it is loaded as SubRip.
            if(Subs.contains("srt") && Subs.contains("vtt")){
                if (Subs.indexOf("srt") < Subs.indexOf("vtt")){

                    Uri driveUri = Uri.parse(Subs);
                    // The text track is marked with language "es". C.TIME_UNSET below leaves its
                    // duration unknown, so the subtitle file is read as one sample.
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, null, Format.NO_VALUE, Format.NO_VALUE, "es",null, Format.OFFSET_SAMPLE_RELATIVE);
                    MediaSource textMediaSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory).createMediaSource( driveUri, textFormat, C.TIME_UNSET );
                    // The merged source plays the video and the subtitle file side by side, so the
                    // subtitles become a text track of the same playback.
                    MediaSource mediaSource = new MergingMediaSource(vS, textMediaSource);
                    player.prepare(mediaSource);

                }else{
                    Uri driveUri = Uri.parse(Subs);
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, null, Format.NO_VALUE, Format.NO_VALUE, "es",null, Format.OFFSET_SAMPLE_RELATIVE);
                    MediaSource textMediaSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory).createMediaSource( driveUri, textFormat, C.TIME_UNSET );
                    MediaSource mediaSource = new MergingMediaSource(vS, textMediaSource);
                    player.prepare(mediaSource);
                }

            }else{
                // These checks need the dot, unlike the check for both formats above. A link that
                // contains "srt" but not ".srt" gets no subtitles.
                if(Subs.contains(".srt")){
                    Uri driveUri = Uri.parse(Subs);
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, null, Format.NO_VALUE, Format.NO_VALUE, "es",null, Format.OFFSET_SAMPLE_RELATIVE);
                    MediaSource textMediaSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory).createMediaSource( driveUri, textFormat, C.TIME_UNSET );
                    MediaSource mediaSource = new MergingMediaSource(vS, textMediaSource);
                    player.prepare(mediaSource);
                }else if(Subs.contains(".vtt")){
                    Uri driveUri = Uri.parse(Subs);
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, null, Format.NO_VALUE, Format.NO_VALUE, "es",null, Format.OFFSET_SAMPLE_RELATIVE);
                    MediaSource textMediaSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory).createMediaSource( driveUri, textFormat, C.TIME_UNSET );
                    MediaSource mediaSource = new MergingMediaSource(vS, textMediaSource);
                    player.prepare(mediaSource);
                }else{
                    player.prepare(vS);//Prepara el origen multimedia que se va a reproducir.
                }
            }

        }catch (Exception e){
            player.prepare(vS);
        }

        player.addListener(new Player.EventListener() {
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.v("RepExoplayerDA", "Listener-onTimelineChanged...");

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("RepExoplayerDA", "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v("RepExoplayerDA", "Listener-onLoadingChanged...isLoading:"+isLoading);
                // The dialog text changes from "Cargando..." to "Preparando..." on the first
                // change in loading state.
                pDialog.setMessage("Preparando...");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v("RepExoplayerDA", "Listener-onPlayerStateChanged..." + playbackState);
                // STATE_READY can come more than once, for example after buffering or a seek. The
                // dialog is dismissed each time, and msgseekBan limits the prompt to the first
                // time.
                if(playbackState==Player.STATE_READY){

                    pDialog.dismiss();
                    if (peliClave.contains("sihay") && msgseekBan==0) {
                        // seekTime was read in onCreate under the same "sihay" condition, so it is
                        // set here.
                        if(seekTime>0) {
                          // Playback pauses until the user answers, and both buttons start it
                          // again.
                          pausePlayer();
                          msgseekBan=1;//Activar Ban para evitar repetir mensaje
                          new AlertDialog.Builder(RepExoplayer.this)
                                   .setTitle("PuraTV")
                                   .setMessage("¿Desea reproducir desde donde terminó la última vez?")
                                   .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int whichButton) {
                                           // seekTo takes milliseconds, the same unit
                                           // getCurrentPosition gave when the position was saved.
                                           player.seekTo(seekTime);
                                           startPlayer();
                                       }
                                   })
                                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int whichButton) {
                                           startPlayer();
                                       }
                                   }).show();
                        }
                    }
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v("RepExoplayerDA", "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Log.v("RepExoplayerDA", "Listener-onPlayerError...");
                Log.d("RepExoplayerDA", "onPlayerError: " + e);
                // The text shows only if the dialog has not already been dismissed or cancelled.
                // The player is released, but the screen stays open.
                pDialog.setMessage("Error");
                killPlayer();
            }

            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("RepExoplayerDA", "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onSeekProcessed() {

            }
        });

        ivHideControllerButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides hiding the controls, this sets the immersive flags again in case a swipe
                // brought the system bars back.
                simpleExoPlayerView.hideController();
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                // Set the content to appear under the system bars so that the
                                // content doesn't resize when the system bars hide and show.
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } );

        // Each click moves to the next mode in the cycle FIT, ZOOM, FILL, FIXED_WIDTH. Starting
        // from 1, three clicks reach FIXED_WIDTH at step 4, and a fourth click goes back to FIT at
        // step 1.
        BtnAspect.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CodeAspect.equals("1")){
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    CodeAspect="2";
                }else if(CodeAspect.equals("2")){
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    CodeAspect="3";
                }else if(CodeAspect.equals("3")){
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    CodeAspect="4";
                }else if(CodeAspect.equals("4")){
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    CodeAspect="1";
                }
            }
        } );

        CastButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    //Verificar descarga app compañera y enviar intent
                boolean appInstalled = estaInstaladaAplicacion( "com.instantbits.cast.webvideo", getApplicationContext() );
                if(appInstalled){
                    Intent intentCast = new Intent(Intent.ACTION_VIEW);
                    // Only the fixed Origin header goes with the cast intent. A referer set from
                    // the extras does not, which is why referer "si" hides this button.
                    if(UrlStream.contains(".cfeucdn.")){
                        Bundle bundle = new Bundle();
                        bundle.putString("Origin",  "https://hqq.to");
                        intentCast.putExtra("android.media.intent.extra.HTTP_HEADERS", bundle);
                    }
                    intentCast.setDataAndType(Uri.parse(UrlStream), "video/*");
                    intentCast.putExtra( "secure_uri", true );
                    intentCast.setPackage( "com.instantbits.cast.webvideo" );
                    startActivity(intentCast);//mandar app

                    killPlayer();
                    onBackPressed();

                }else{
                    final String appPackageName = "com.instantbits.cast.webvideo";

                    //mandar a descargar Cast app
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    Toast.makeText(getApplicationContext(),"Web Video Caster no instalado, Por favor instale para utilizar esta función",Toast.LENGTH_SHORT).show();
                    //Finaliza la actividad
                    killPlayer();
                    onBackPressed();
                }
            }
        } );

        //Preparar el reproductor
        player.setPlayWhenReady(true);
        // This activity is registered as the video debug listener, and each of its video callbacks
        // does nothing.
        player.setVideoDebugListener( this );
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Calling finish in onStop means leaving the screen ends this activity, whether by going
        // home, switching apps or handing off to cast. The activity is not kept to return to, so
        // the position is stored here as onBackPressed does, unless that already finished it.
        if(!isFinishing() && peliClave.contains("sihay")){
            // The key is built the same way as in onCreate, so the next launch with this key finds
            // this position.
            editor.putLong( peliClave.replace( "sihay+", "" ),  player.getCurrentPosition() );
            editor.commit();
        }
        finish();
        Log.v( "RepExoplayerDA", "onStop()..." );
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.v( "RepExoplayerDA", "onStart()..." );
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.v( "RepExoplayerDA", "onResume()..." );
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.v("RepExoplayerDA", "onPause()...");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy(  );
        Log.v( "RepExoplayerDA", "onDestroy()..." );
        // Dismissing here closes a dialog that is still showing, for example when the video never
        // reached the ready state.
        pDialog.dismiss();
        player.release();
    }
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
    public void onVideoDisabled(DecoderCounters counters) {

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
    /**
     * The player field is not cleared after release, so a later call releases the same instance
     * again.
     */
    private void killPlayer(){
        if(player!=null)
            player.release();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so the onStop that follows sees isFinishing
        // and does not save the position a second time.
        super.onBackPressed();
        killPlayer();
        if(peliClave.contains("sihay")){
            String clave = peliClave.replace( "sihay+", "" );
            editor.putLong( clave,  player.getCurrentPosition() );
            // commit writes synchronously, so the position is stored before this method returns.
            editor.commit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad up is used up here and only logged, so it never reaches the player view or its
        // controls.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d( "DataControl", ""+keyCode );
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //Verificar si la app compañera está instalada
    private boolean estaInstaladaAplicacion(String paquete, Context context) {
        // Returns true only if the package manager finds the package, and false when it throws
        // NameNotFoundException. GET_ACTIVITIES changes only what is returned, not that check.
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;
        try {
            pm.getPackageInfo(paquete, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }
    private void pausePlayer() {
        // Clearing playWhenReady pauses playback without releasing the player or dropping the
        // buffered media.
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }
    private void startPlayer() {
        // Setting playWhenReady again resumes from the current position, or from seekTime after
        // the seek done by the Si button.
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }
}
