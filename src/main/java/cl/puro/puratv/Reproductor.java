/*
 * Plays a URL with the platform VideoView and a MediaController, in landscape and full screen.
 * onCreate reads the URL from the extras, shows a cancelable progress dialog and sets the video
 * URI; the prepared listener then closes the dialog and starts playback.
 */
package cl.puro.puratv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class Reproductor extends Activity {
    ProgressDialog pDialog;
    VideoView videoview;
    /**
     * Empty until onCreate copies the URL extra into it.
     */
    String VideoURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fixed regardless of how the device is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reproductor);
        Bundle dataReceive = getIntent().getExtras();
        String Token = (String) dataReceive.get("TOKEN");
        String TokenTV = (String) dataReceive.get("TOKENTV");
        String Url = (String) dataReceive.get("URL");
        this.videoview = findViewById(R.id.VideoView);
        this.pDialog = new ProgressDialog(this);
        this.pDialog.setTitle("PuraTV");
        this.pDialog.setMessage("Cargando...");
        this.pDialog.setIndeterminate(true);
        this.pDialog.setCancelable(true);
        this.pDialog.show();
        // An exception while attaching the controller or the URI is logged, and the screen stays
        // with the dialog showing.
        try {
            MediaController mediaController = new MediaController(this);
            // The controller is anchored to the video view so that its bar is placed over it.
            mediaController.setAnchorView(this.videoview);
            this.VideoURL = Url;
            Log.d("LinkPrueba", Url);
            Uri video = Uri.parse(this.VideoURL);
            this.videoview.setMediaController(mediaController);
            this.videoview.setVideoURI(video);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        this.videoview.requestFocus();
        // Playback only starts from this callback; a source that never prepares leaves the dialog
        // up until the user cancels it.
        this.videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Reproductor.this.pDialog.dismiss();
                Reproductor.this.videoview.start();
            }
        });
    }
}
