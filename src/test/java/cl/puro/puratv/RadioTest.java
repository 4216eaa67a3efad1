/*
 * Drives the radio screens under Robolectric, from MainActivity's radio button to the Radio
 * station list and then into RadioRep for one station. The tests cover play and pause toggling
 * with its notification, a stream whose prepare fails, and a screen destroyed while its prepare is
 * still queued. abrir is the shared path: it clicks a list row, passes the started intent to
 * Anfitrion.medios and builds RadioRep from it. estado reads the private mediaPlayer field by
 * reflection, so the same check works on RadioRep and on the norrovan package's RadioRep.
 */
package cl.puro.puratv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;


@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    /**
     * Runs before every test, so RemoteSites is started before any screen is built.
     */
    @Before
    public void preparar() {
        stubweb.RemoteSites.start();
    }

    @Test
    public void reproduceYPausaLaEmisora() throws Exception {
        // Going through MainActivity makes Radio receive the intent the radio button actually
        // builds, not a hand-made one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnRadio).performClick();
        // getNextStartedActivity takes the intent MainActivity started, and Radio is built from
        // it, which is how the click is followed.
        Radio radio = Robolectric.buildActivity(Radio.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView lista = radio.findViewById(R.id.reciclador);
        // Three rows are expected, and row 0 must be the station named Radio Uno.
        assertEquals(3, lista.getAdapter().getItemCount());
        RadioRep rep = abrir(radio, 0);
        assertEquals("Radio Uno", ((TextView) rep.findViewById(R.id.nombreRadio)).getText().toString());
        Button boton = rep.findViewById(R.id.b_play);
        assertTrue(boton.isEnabled());
        assertEquals("Reproducir", boton.getText().toString());

        // The first click starts playback: the player reports playing, the label switches to
        // Pausar, and notification id 1 names the station.
        boton.performClick();
        assertTrue(rep.mediaPlayer.isPlaying());
        assertEquals("Pausar", boton.getText().toString());
        ShadowNotificationManager avisos = shadowOf((NotificationManager) rep.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification aviso = avisos.getNotification(1);
        assertEquals("Reproduciendo Radio Radio Uno", aviso.extras.getString(Notification.EXTRA_TEXT));

        // The second click pauses and restores the label, and an empty notification manager shows
        // the notification is removed on pause.
        boton.performClick();
        assertFalse(rep.mediaPlayer.isPlaying());
        assertEquals("Reproducir", boton.getText().toString());
        assertEquals(0, avisos.size());
    }

    @Test
    public void emisoraQueNoResponde() throws Exception {
        Intent intent = new Intent();
        // Hand-built Radio intent: MX and CASTT at 0, and DATA as a triple of stream URL, station
        // name and logo, for a station whose prepare is expected to fail.
        intent.putExtra("MX", 0);
        intent.putExtra("CASTT", 0);
        intent.putExtra("DATA", new String[]{"https://radio.example/stream/nada.mp3", "Radio Nada", "logo.png"});
        Radio radio = Robolectric.buildActivity(Radio.class, intent).setup().get();
        RadioRep rep = abrir(radio, 0);
        // prepared stays false after abrir and esperar, so the prepare did not succeed.
        assertFalse(rep.prepared);
        // The failed prepare keeps the button off, tells the user and releases the player; the
        // other version's screen alike.
        for (Class<? extends Activity> clase : List.of(RadioRep.class, norrovan.puro.puratv.RadioRep.class)) {
            // The first pass reuses the RadioRep from abrir, and the second builds the norrovan
            // RadioRep from the same intent.
            Activity pantalla = clase == RadioRep.class ? rep : Robolectric.buildActivity(clase, rep.getIntent()).setup().get();
            // Any pending background work is waited on before the button, toast and player state
            // are read.
            Anfitrion.esperar();
            Button boton = pantalla.findViewById(R.id.b_play);
            assertFalse(boton.isEnabled());
            assertEquals("Error", boton.getText().toString());
            assertEquals("No se pudo conectar con la radio, inténtelo mas tarde.", ShadowToast.getTextOfLatestToast());
            assertEquals(ShadowMediaPlayer.State.END, estado(pantalla));
            // Resetting the toast record makes the second pass find its own toast rather than the
            // first pass's.
            ShadowToast.reset();
        }
    }

    @Test
    public void salirMientrasCarga() throws Exception {
        // The screen closes while its stream is still preparing (the task waits behind another):
        // the player is released once the prepare returns.
        Intent intent = new Intent().putExtra("Nombre", "Radio Uno").putExtra("Logo", "logo.png")
                .putExtra("URL", "https://radio.example/stream/uno.mp3");
        // The intent goes through Anfitrion.medios once, outside the loop, and both classes are
        // built from it.
        Anfitrion.medios(intent);
        for (Class<? extends Activity> clase : List.of(RadioRep.class, norrovan.puro.puratv.RadioRep.class)) {
            // SERIAL_EXECUTOR runs one task at a time, so this waiting task holds back whatever
            // the screen queues after it until the latch opens.
            CountDownLatch espera = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    espera.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            // The whole lifecycle through destroy runs while the executor is still blocked, so the
            // prepare has not started yet.
            Activity rep = Robolectric.buildActivity(clase, intent).setup().pause().stop().destroy().get();
            // Opening the latch lets the queued prepare run after the activity is destroyed; END
            // afterwards shows the player was released anyway.
            espera.countDown();
            Anfitrion.esperar();
            assertEquals(ShadowMediaPlayer.State.END, estado(rep));
        }
    }

    /** The state of the screen's player (either version's RadioRep). */
    private static ShadowMediaPlayer.State estado(Activity rep) throws Exception {
        // getDeclaredField looks only at the runtime class's own fields, so each RadioRep class
        // must declare mediaPlayer itself; setAccessible allows reading it if it is private.
        Field reproductor = rep.getClass().getDeclaredField("mediaPlayer");
        reproductor.setAccessible(true);
        return shadowOf((MediaPlayer) reproductor.get(rep)).getState();
    }

    /** Taps station i in the list and opens the RadioRep it starts, with its stream served. */
    private static RadioRep abrir(Radio radio, int i) throws Exception {
        // PeliculasTest.tocar clicks row i; the intent the click started is taken next.
        PeliculasTest.tocar(radio.findViewById(R.id.reciclador), i);
        Intent intent = shadowOf(radio).getNextStartedActivity();
        Anfitrion.medios(intent);
        RadioRep rep = Robolectric.buildActivity(RadioRep.class, intent).setup().get();
        // Waiting after setup lets background prepare work finish before callers assert on the
        // player or the button.
        Anfitrion.esperar();
        return rep;
    }
}
