/*
 * Robolectric tests of the series screens, driven as a user would drive them: a test clicks a
 * view, reads the Intent that the click started, and builds the next activity from that Intent.
 * This lets one test walk from the main screen through search and the season list to an episode.
 * Most setups and clicks are followed by Anfitrion.esperar before any view is read.
 * getNextStartedActivity hands out started intents one at a time, so each check reads the intent
 * of the click just before it. The last two tests run the norrovan package's screens.
 */
package cl.puro.puratv;

import static cl.puro.puratv.PeliculasTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cl.puro.puratv.Objetos.Capitulos;
import cl.puro.puratv.Objetos.GlobalVar;
import cl.puro.puratv.Objetos.Pelicula;
import stubweb.RemoteSites;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    /**
     * Runs before every test, so RemoteSites is started even for tests that build an activity
     * directly without going through MainActivity.
     */
    @Before
    public void sitios() {
        RemoteSites.start();
    }

    @Test
    public void dePopularesAlCapituloYLoRecuerda() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSeries).performClick();
        // The Series1 activity is built from the intent that the btnSeries click started, so this
        // step also checks that the click opens Series1.
        Series1 series = Robolectric.buildActivity(Series1.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Anfitrion.esperar();
        RecyclerView populares = series.findViewById(R.id.reciclador);
        // The popular list is expected to hold three entries once loading has finished.
        assertEquals(3, populares.getAdapter().getItemCount());
        ((EditText) series.findViewById(R.id.BuscarSerie)).setText("faro");
        series.findViewById(R.id.btnBusqserie).performClick();
        // The typed text is passed unchanged as the Busqueda extra. Reading it here also consumes
        // that intent, so the next read gets the intent from the tap below.
        assertEquals("faro", shadowOf(series).getNextStartedActivity().getStringExtra("Busqueda"));

        tocar(populares, 0);
        Intent buscar = shadowOf(series).getNextStartedActivity();
        assertEquals(SeriesBuscador.class.getName(), buscar.getComponent().getClassName());
        // Tapping a popular entry searches by its full title rather than opening it directly.
        assertEquals("Los Vecinos del Faro", buscar.getStringExtra("Busqueda"));
        SeriesBuscador buscador = Robolectric.buildActivity(SeriesBuscador.class, buscar).setup().get();
        Anfitrion.esperar();
        for (int fila : new int[]{R.id.Cont1Ser, R.id.Cont2Ser, R.id.Cont3Ser}) {
            // All three result rows (Cont1Ser, Cont2Ser and Cont3Ser) must show for this title.
            assertEquals(View.VISIBLE, buscador.findViewById(fila).getVisibility());
        }
        tocar(buscador.findViewById(R.id.reciclador3), 0);
        Intent serie = shadowOf(buscador).getNextStartedActivity();
        assertEquals(Series2.class.getName(), serie.getComponent().getClassName());
        assertEquals("Los Vecinos del Faro", serie.getStringExtra("Nombre"));
        assertEquals("https://cuevana3.io/serie/los-vecinos-del-faro", serie.getStringExtra("Link"));

        Series2 ficha = Robolectric.buildActivity(Series2.class, serie).setup().get();
        Anfitrion.esperar();
        // On this page, spinner position 1 is the second season; the card below reads Temporada 2.
        RecyclerView capitulos = elegirTemporada(ficha, 1);
        tocar(capitulos, 0);
        Anfitrion.esperar();
        // After the wait, the card at position 0 shows the episode's own name and season, filled
        // in from its loaded data.
        Series2Adapter.Series2ViewHolder tarjeta = (Series2Adapter.Series2ViewHolder) capitulos.findViewHolderForAdapterPosition(0);
        assertEquals("Tormenta", tarjeta.nombre.getText().toString());
        assertEquals("Temporada 2", tarjeta.Temp.getText().toString());
        tarjeta.itemView.performClick();
        Intent episodio = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Navegador8.class.getName(), episodio.getComponent().getClassName());
        // The episode URL for season 2, episode 1 ends in 2x1, matching the season picked at
        // position 1 and the episode tapped at position 0.
        assertEquals("https://cuevana3.io/episodio/los-vecinos-del-faro-2x1", episodio.getStringExtra("URL"));

        // A fresh Series2 is built with the same intent and is read without waiting, so the last
        // played episode must already be shown when setup ends.
        Series2 otraVez = Robolectric.buildActivity(Series2.class, serie).setup().get();
        TextView ultimo = otraVez.findViewById(R.id.txtUltimoCap);
        assertEquals(View.VISIBLE, ultimo.getVisibility());
        assertEquals("Ultimo reproducido Temporada 2 Capitulo 1", ultimo.getText().toString());
    }

    @Test
    public void cadaSitioDaLasTemporadasYSusCapitulos() throws Exception {
        // The activity is built straight from an intent holding only the Busqueda extra, skipping
        // the screens before it.
        Intent buscar = new Intent().putExtra("Busqueda", "Los Vecinos del Faro");
        SeriesBuscador buscador = Robolectric.buildActivity(SeriesBuscador.class, buscar).setup().get();
        Anfitrion.esperar();
        // Each row holds a site's series link and its episode link for season 1, episode 3, in the
        // same order as filas.
        String[][] esperados = {
                {"https://seriesflix.to/series/los-vecinos-del-faro/", "https://seriesflix.to/episodio/los-vecinos-del-faro-1x3/"},
                {"https://entrepeliculasyseries.com/serie/los-vecinos-del-faro/",
                        "https://entrepeliculasyseries.com/episodio/los-vecinos-del-faro-temporada-1-capitulo-3/"}};
        int[] filas = {R.id.reciclador, R.id.reciclador2};
        for (int i = 0; i < filas.length; i++) {
            tocar(buscador.findViewById(filas[i]), 0);
            Intent serie = shadowOf(buscador).getNextStartedActivity();
            assertEquals(esperados[i][0], serie.getStringExtra("Link"));
            Series2 ficha = Robolectric.buildActivity(Series2.class, serie).setup().get();
            Anfitrion.esperar();
            assertEquals(2, ((Spinner) ficha.findViewById(R.id.selectTemp)).getAdapter().getCount());
            RecyclerView capitulos = elegirTemporada(ficha, 0);
            assertEquals(3, capitulos.getAdapter().getItemCount());
            // Position 2 is the third episode, so both expected URLs end in episode 3 of season 1
            // (1x3, or temporada-1-capitulo-3).
            tocar(capitulos, 2);
            assertEquals(esperados[i][1], shadowOf(ficha).getNextStartedActivity().getStringExtra("URL"));
        }
    }

    @Test
    public void buscarSinTitulo() throws Exception {
        Series1 series = Robolectric.buildActivity(Series1.class).setup().get();
        Anfitrion.esperar();
        ((EditText) series.findViewById(R.id.BuscarSerie)).setText("   ");
        series.findViewById(R.id.btnBusqserie).performClick();
        // Input of only spaces counts as no title: a toast is shown and no activity starts.
        assertEquals("Ingresa el titulo de la serie que deseas buscar.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(series).getNextStartedActivity());
    }

    @Test
    public void cerrarMientrasCargaNoMuestraElAviso() throws Exception {
        CountDownLatch cerrada = new CountDownLatch(1);
        // This task holds AsyncTask.SERIAL_EXECUTOR until the latch opens. Any AsyncTask that
        // Series1 starts during setup therefore cannot run until the activity has been destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                cerrada.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        Series1 series = Robolectric.buildActivity(Series1.class).setup().destroy().get();
        // The queued work is released only after destroy, so it runs against a closed activity.
        cerrada.countDown();
        Anfitrion.esperar();
        // The latest dialog is still the activity's own pDialog, so no dialog was opened after the
        // activity closed.
        assertSame(series.pDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void temporadasListadasDeMayorAMenor() throws Exception {
        Series2 ficha = Robolectric.buildActivity(Series2.class, new Intent().putExtra("Nombre", "Los Vecinos del Faro")
                .putExtra("Link", "https://cuevana3.io/serie/los-vecinos-del-faro")).setup().get();
        Anfitrion.esperar();
        // The spinner a page listing the newest season first gives.
        ficha.selectTemp.setAdapter(new ArrayAdapter<>(ficha, R.layout.custom_spinntertemp, Arrays.asList("2", "1")));
        // Position 0 now holds the label 2, and the test expects two episodes, the count it gives
        // for the season labelled 2.
        assertEquals(2, elegirTemporada(ficha, 0).getAdapter().getItemCount());
    }

    @Test
    public void tarjetaRecicladaMuestraSuCapitulo() throws Exception {
        ((GlobalVar) RuntimeEnvironment.getApplication()).setSerieActiva("52001");
        Series2Adapter adapter = new Series2Adapter(Arrays.asList(
                new Capitulos("Capitulo 1x1(Faro)", "uno"), new Capitulos("Capitulo 9x9(Faro)", "nueve")));
        Series2Adapter.Series2ViewHolder tarjeta = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(tarjeta, 0);
        // Polls for up to 5 seconds (500 checks, 10 ms apart) until position 0's data has posted a
        // task to the main looper.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until 1x1's data is queued
        }
        adapter.bindViewHolder(tarjeta, 1);
        // Runs the stale result for 1x1 after the holder has been rebound to 9x9. The name must
        // still read 9x9, so a recycled card never takes an older episode's data.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("Capitulo 9x9", tarjeta.nombre.getText().toString());
        Anfitrion.esperar(); // 9x9 has no data: its season and description rows hide
        adapter.bindViewHolder(tarjeta, 0);
        Anfitrion.esperar();
        // Binding back to position 0 shows that episode's loaded name, and the season and
        // description rows that 9x9 had hidden show again.
        assertEquals("La barca", tarjeta.nombre.getText().toString());
        assertEquals(View.VISIBLE, tarjeta.Temp.getVisibility());
        assertEquals(View.VISIBLE, tarjeta.Descrip.getVisibility());
    }

    @Test
    public void otraVersionSinRespuestaNoAbreNada() throws Exception {
        Series1 series = Robolectric.buildActivity(Series1.class).setup().get();
        norrovan.puro.puratv.Series1Adapter adapter = new norrovan.puro.puratv.Series1Adapter(Arrays.asList(
                new Pelicula("Faro", "https://cuevana3.io/no-existe", "https://image.tmdb.org/t/p/faro.jpg", "")));
        norrovan.puro.puratv.Series1Adapter.Series1ViewHolder tarjeta = adapter.createViewHolder(new FrameLayout(series), 0);
        adapter.bindViewHolder(tarjeta, 0);
        tarjeta.itemView.performClick();
        Anfitrion.esperar();
        assertNull(shadowOf(series).getNextStartedActivity());
    }

    @Test
    public void otraVersionConCapituloSinEnlace() {
        norrovan.puro.puratv.Series2 ficha = Robolectric.buildActivity(norrovan.puro.puratv.Series2.class,
                new Intent().putExtra("DATA", new String[]{"Capitulo 1", "https://a.example/1", "Capitulo 2"})).setup().get();
        assertEquals(1, ((RecyclerView) ficha.findViewById(R.id.reciclador)).getAdapter().getItemCount());
    }

    /** Picks a season in the spinner, as the user does, and returns the episode list. */
    private static RecyclerView elegirTemporada(Series2 ficha, int posicion) {
        Spinner temporadas = ficha.findViewById(R.id.selectTemp);
        temporadas.setSelection(posicion);
        // A Spinner reports a new selection only once it has been laid out, so the test measures
        // it and lays it out by hand.
        temporadas.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        temporadas.layout(0, 0, temporadas.getMeasuredWidth(), temporadas.getMeasuredHeight());
        // Idling the main looper runs the posted selection callback and any work it queues, before
        // the episode list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ficha.findViewById(R.id.reciclador);
    }
}
