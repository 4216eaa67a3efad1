/*
 * Plays an internet radio stream whose URL, name and logo arrive as intent extras. PlayerTask
 * prepares the MediaPlayer off the UI thread and enables the play button only after prepare
 * succeeds. The button then toggles start and pause, and posts or clears a notification. started
 * drives the toggle and onResume, while prepared decides whether onDestroy releases the player.
 */
package norrovan.puro.puratv;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class RadioRep extends AppCompatActivity {
    MediaPlayer mediaPlayer;
    Button b_play;
    ImageView logoRadio;
    TextView nombre;
    boolean prepared = false;
    boolean started = false;
    String NombreRadio = "";
    String stream = "";
    NotificationManager notimanager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_rep);

        Bundle bundle = this.getIntent().getExtras();
        // These extras are the ones RadioAdapter puts on the intent.
        NombreRadio = (String) bundle.get("Nombre");
        String logo = (String) bundle.get("Logo");
        stream = (String) bundle.get("URL");
        b_play = findViewById(R.id.b_play);
        logoRadio = findViewById(R.id.logoRadio);
        nombre = findViewById(R.id.nombreRadio);
        nombre.setText(NombreRadio);

        // The button stays disabled until PlayerTask has prepared the stream, so start() is not
        // reachable on an unprepared player.
        b_play.setEnabled(false);
        b_play.setText("Cargando");

        mediaPlayer= new MediaPlayer();
        // The stream type is set before PlayerTask calls setDataSource and prepare, because
        // MediaPlayer applies it only before preparation.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The stream URL reaches doInBackground as params[0].
        new PlayerTask().execute(stream);

        Picasso.get().load(logo).into(logoRadio);

        notimanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The context is captured here because inside the listener, this refers to the listener.
        final Context context = this;
        b_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (started) {
                    started = false;
                    mediaPlayer.pause();
                    b_play.setText("Reproducir");
                    // cancelAll removes the playback notification along with any other
                    // notification from this app.
                    notimanager.cancelAll();
                } else {
                    started = true;
                    mediaPlayer.start();
                    b_play.setText("Pausar");
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setAutoCancel(true);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    builder.setContentTitle("PuraTV");
                    builder.setContentText("Reproduciendo Radio "+ NombreRadio);
                    // Reusing id 1 replaces any notification this app already shows under that id,
                    // such as the one Peliculas may post.
                    notimanager.notify(1,builder.build());
                }
            }
        });

    }




    class PlayerTask extends AsyncTask<String,Void,Boolean>{
        @Override
        protected Boolean doInBackground(String... params) {
            try{
                // setDataSource and a synchronous prepare block this worker thread until the
                // stream answers or fails.
                mediaPlayer.setDataSource(params[0]);
                mediaPlayer.prepare();
                // Set only after prepare() returns without an IOException. onDestroy uses it to
                // decide whether to release; onPostExecute releases the others.
                prepared = true;

            } catch (final IOException ex) {

            }
            // The result is handed to onPostExecute on the UI thread.
            return prepared;

        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread, which is why the button is touched here rather than in
            // doInBackground. A player that failed, or whose screen closed while it was
            // preparing, is released here.
            if (!aBoolean || isDestroyed()) {
                mediaPlayer.release();
            }
            // On failure the button keeps its disabled state, shows "Error", and returns before
            // the enabling lines.
            if (!aBoolean) {
                b_play.setText("Error");
                Toast.makeText(RadioRep.this, "No se pudo conectar con la radio, inténtelo mas tarde.", Toast.LENGTH_LONG).show();
                return;
            }
            b_play.setEnabled(true);
            b_play.setText("Reproducir");
        }
    }
    /**
     * Restarts playback on return only if the user last pressed play.
     */
    protected void onResume(){
        super.onResume();
        if (started){
            mediaPlayer.start();
        }
    }


    /**
     * An unprepared player was already released in onPostExecute, so the release here is limited
     * to prepared players. Notifications are cleared only in that same case.
     */
    protected void onDestroy(){
        super.onDestroy();
        if (prepared){
            mediaPlayer.release();
            notimanager.cancelAll();
        }
    }
}
