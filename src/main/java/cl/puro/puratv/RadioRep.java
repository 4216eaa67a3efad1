/*
 * Plays one radio stream, named by the Nombre, Logo and URL extras. onCreate shows the name and
 * logo, disables the play button and starts PlayerTask. PlayerTask sets the data source and
 * prepares the MediaPlayer away from the main thread, and onPostExecute then either enables the
 * button or reports the failure. The button switches between start and pause through the started
 * flag and posts or cancels a notification. The prepared flag, which is set on the worker thread,
 * decides whether onDestroy releases the player.
 */
package cl.puro.puratv;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class RadioRep extends AppCompatActivity {

    TextView nombre;
    Button b_play;
    ImageView logoRadio;
    NotificationManager notimanager;

    /**
     * Set only by PlayerTask after prepare returns. onDestroy reads it, and the task returns it as
     * its result.
     */
    boolean prepared = false; //Variable de verificacion de estado.
    /**
     * True after a click that started playback. onResume uses it to start playback again when the
     * user comes back.
     */
    boolean started = false;

    String NombreRadio="";
    String stream="";

    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_rep);

        //Recibir Intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extras are read with no null check, so this screen expects to be opened with all
        // three keys, as RadioAdapter does.
        NombreRadio = (String) extras.get( "Nombre" );
        String logoRadio = (String) extras.get( "Logo" );
        stream =(String) extras.get( "URL" );

        b_play= findViewById(R.id.b_play);
        this.logoRadio= findViewById(R.id.logoRadio);


        nombre= findViewById(R.id.nombreRadio);
        nombre.setText(NombreRadio);

        //Configuraciones del Botón Play/Pause
        b_play.setEnabled(false);
        // The button stays disabled until PlayerTask has prepared the stream, so start cannot be
        // reached on an unprepared player.
        b_play.setText("Cargando");

        mediaPlayer = new MediaPlayer();
        // The stream type is set before PlayerTask sets the data source and calls prepare, because
        // MediaPlayer needs it before preparing.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //Media Player Asycronico
        PlayerTask pT = new PlayerTask();
        pT.execute(stream);

        //Cargar Logo
        Picasso.get().load(logoRadio).into(this.logoRadio);

        //Notificaciones
        notimanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final RadioRep context = this;
        b_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // started holds the toggle state. If the last click started playback, this click
                // pauses it and removes the notification.
                if(started){
                    started = false;
                    mediaPlayer.pause();
                    b_play.setText("Reproducir");
                    notimanager.cancelAll();
                }else{
                    started = true;
                    mediaPlayer.start();
                    b_play.setText("Pausar");


                    //Lanzar Notificación
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon( R.mipmap.ic_launcher );
                    builder.setAutoCancel( true );
                    builder.setLargeIcon( BitmapFactory.decodeResource( getResources(), R.mipmap.ic_launcher ) );
                    builder.setContentTitle("PuraTV");
                    builder.setContentText("Reproduciendo Radio "+NombreRadio);
                    // Because the id is always 1, each start replaces the same notification
                    // instead of adding another one. cancelAll removes it on pause and in
                    // onDestroy.
                    notimanager.notify( 1,builder.build() );

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player the user never started is left alone. A player the user was playing is started
        // again.
        if (started) {
            mediaPlayer.start();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A player that is still preparing is not released here, because prepared is false until
        // prepare returns. onPostExecute handles that case.
        if (prepared) {
            mediaPlayer.release();
            notimanager.cancelAll();
        }
    }

    class PlayerTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                // params[0] is the stream URL passed to execute in onCreate. prepare blocks until
                // the stream is ready or fails, which is why it runs in doInBackground.
                mediaPlayer.setDataSource(params[0]);

                mediaPlayer.prepare();
                prepared = true;
            } catch (IOException e) {
            }
            // An IOException leaves prepared false; onPostExecute tells the user.
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute( result );
            // onDestroy releases only a prepared player, so one that failed, or whose screen
            // closed while it was preparing, is released here.
            if (!result || isDestroyed()) {
                mediaPlayer.release();
            }
            if (!result) {
                b_play.setText("Error");
                Toast.makeText(RadioRep.this, "No se pudo conectar con la radio, inténtelo mas tarde.", Toast.LENGTH_LONG).show();
                // Returning here keeps the button disabled, so its click handler never reaches
                // start on the player that was just released.
                return;
            }
            b_play.setEnabled( true );
            b_play.setText("Reproducir");
        }
    }

}
