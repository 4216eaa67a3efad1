/*
 * Drives the main menu under Robolectric. The first test clicks each of the six section buttons.
 * For each one it checks the label and the target class of the queued intent, then builds that
 * screen from the intent so its onCreate reads the extras. Afterwards it checks the extras carried
 * by the TV, radio and movies intents. The second test opens the about screen and checks that its
 * two buttons start VIEW intents for fixed web addresses.
 */
package cl.puro.puratv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void abreCadaSeccion() throws Exception {
        // Started before any screen is built, so every section screen launched in the loop runs
        // after it.
        stubweb.RemoteSites.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three arrays are parallel: index i pairs a button id, its expected label and the
        // activity it must start. A new section needs an entry in each array at the same position.
        int[] botones = {R.id.btnTv, R.id.btnRadio, R.id.btnPeliculas, R.id.btnSeries, R.id.btnAnime, R.id.btnAcerca};
        String[] textos = {"TV", "Radio", "Películas", "Series", "Anime", "Acerca"};
        Class<?>[] pantallas = {Cine.class, Radio.class, Peliculas.class, Series1.class, Anime1.class, Acerca.class};
        // Each intent is kept so its extras can be checked after every screen has been started.
        Intent[] intents = new Intent[botones.length];
        for (int i = 0; i < botones.length; i++) {
            Button boton = main.findViewById(botones[i]);
            assertEquals(View.VISIBLE, boton.getVisibility());
            assertEquals(textos[i], boton.getText().toString());
            boton.performClick();
            // Reading the queued start right after each click ties every intent to the button that
            // produced it.
            intents[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), intents[i].getComponent().getClassName());
            // Each screen reads its extras in onCreate; a missing one stops it there.
            Robolectric.buildActivity(pantallas[i].asSubclass(Activity.class), intents[i]).setup();
            Anfitrion.esperar();
        }
        Intent tv = intents[0];
        // The default of -1 separates a missing extra from one that is present with the value 0.
        assertEquals(0, tv.getIntExtra("MX", -1));
        assertEquals(0, tv.getIntExtra("CASTT", -1));
        assertEquals("demo", tv.getStringExtra("TOKEN"));
        // DATA must equal the string-array resource element by element and in order.
        assertArrayEquals(main.getResources().getStringArray(R.array.canales), tv.getStringArrayExtra("DATA"));
        assertArrayEquals(main.getResources().getStringArray(R.array.radios), intents[1].getStringArrayExtra("DATA"));
        assertEquals(0, intents[2].getIntExtra("MX", -1));
    }

    @Test
    public void acercaAbreSusDirecciones() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnAcerca).performClick();
        Acerca acerca = Robolectric.buildActivity(Acerca.class, shadowOf(main).getNextStartedActivity()).setup().get();
        acerca.findViewById(R.id.btnact).performClick();
        // Intents started from the about screen are queued on that activity's shadow, not on the
        // main one's.
        Intent web = shadowOf(acerca).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.tvapp.example", web.getDataString());
        acerca.findViewById(R.id.btndonacion).performClick();
        Intent donar = shadowOf(acerca).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donar.getAction());
        assertEquals("http://www.flow.cl/btn.php?token=YOUR_FLOW_TOKEN", donar.getDataString());
    }
}
