/*
 * Robolectric tests of the anime section, run against the pages RemoteSites serves. They walk from
 * the main menu through the recent list, the search screen, a series page and its episode list to
 * the intent for an episode, and they check the blank, empty, failing and partial page cases.
 * Pages reach each screen's WebView client through Anfitrion.pagina, or as raw HTML through
 * fuente. Anfitrion.esperar then drains the main looper and background work before any assertion
 * reads a list. Rows are tapped with PeliculasTest.tocar.
 */
package cl.puro.puratv;

import static cl.puro.puratv.PeliculasTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubweb.RemoteSites;

@RunWith(RobolectricTestRunner.class)
public class AnimeTest {
    /**
     * RemoteSites.start runs before every test, so each screen's page load has the stub sites in
     * place.
     */
    @Before
    public void sitios() {
        RemoteSites.start();
    }

    @Test
    public void deRecientesAlCapitulo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnAnime).performClick();
        // Anime1 is built from the intent MainActivity actually started on the click, so the test
        // goes through the real button and its extras.
        Anime1 anime = Robolectric.buildActivity(Anime1.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Rendering the WebView's last page hands its resources and source to the screen's client;
        // esperar then lets parsing and image loads finish before the list size is read.
        Anfitrion.pagina(anime.findViewById(R.id.webview));
        Anfitrion.esperar();
        RecyclerView recientes = anime.findViewById(R.id.reciclador);
        assertEquals(4, recientes.getAdapter().getItemCount());

        ((EditText) anime.findViewById(R.id.BuscarSerie)).setText("bruja");
        // A non-blank search must open AnimeBuscador rather than filter in place.
        anime.findViewById(R.id.btnBusqserie).performClick();
        Intent buscar = shadowOf(anime).getNextStartedActivity();
        assertEquals(AnimeBuscador.class.getName(), buscar.getComponent().getClassName());
        AnimeBuscador buscador = Robolectric.buildActivity(AnimeBuscador.class, buscar).setup().get();
        Anfitrion.pagina(buscador.findViewById(R.id.webview));
        Anfitrion.esperar();
        RecyclerView hallados = buscador.findViewById(R.id.reciclador);
        assertEquals(1, hallados.getAdapter().getItemCount());
        // Tapping the single hit must pass the entry's full display name, with its kind in
        // brackets, as the Nombre extra.
        tocar(hallados, 0);
        assertEquals("Pequeña Bruja de Sal (OVA)", shadowOf(buscador).getNextStartedActivity().getStringExtra("Nombre"));

        // Back on the recent list, row 1 (the second row) leads to Anime2 with the name and a
        // path-only link, not a full address.
        tocar(recientes, 1);
        Intent serie = shadowOf(anime).getNextStartedActivity();
        assertEquals(Anime2.class.getName(), serie.getComponent().getClassName());
        assertEquals("Espadas de Ceniza (Anime)", serie.getStringExtra("Nombre"));
        assertEquals("/anime/espadas-de-ceniza", serie.getStringExtra("Link"));
        Anime2 ficha = Robolectric.buildActivity(Anime2.class, serie).setup().get();
        Anfitrion.pagina(ficha.findViewById(R.id.webview));
        Anfitrion.esperar();
        assertEquals("Un herrero sin fuego forja espadas con la ceniza de un volcán dormido.",
                ((TextView) ficha.findViewById(R.id.txtDescripcionS)).getText().toString());
        RecyclerView capitulos = ficha.findViewById(R.id.reciclador);
        // Row 0 maps to episode 1: the path /anime/espadas-de-ceniza becomes the full episode
        // address ending in /ver/espadas-de-ceniza-1, opened in Navegador8.
        assertEquals(8, capitulos.getAdapter().getItemCount());
        tocar(capitulos, 0);
        Intent episodio = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Navegador8.class.getName(), episodio.getComponent().getClassName());
        assertEquals("https://www3.animeflv.net/ver/espadas-de-ceniza-1", episodio.getStringExtra("URL"));
    }

    @Test
    public void unaPeliculaSeReproduceConUnBoton() throws Exception {
        // A title marked (Película) takes the one-button path: the episode list container is
        // hidden and btnReproAnim opens episode 1 directly.
        Intent pelicula = new Intent().putExtra("Nombre", "El Gato Astronauta (Película)").putExtra("Link", "/anime/el-gato-astronauta");
        Anime2 ficha = Robolectric.buildActivity(Anime2.class, pelicula).setup().get();
        Anfitrion.pagina(ficha.findViewById(R.id.webview));
        Anfitrion.esperar();
        assertEquals(View.GONE, ficha.findViewById(R.id.ContCap).getVisibility());
        ficha.findViewById(R.id.btnReproAnim).performClick();
        Intent episodio = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Navegador8.class.getName(), episodio.getComponent().getClassName());
        assertEquals("https://www3.animeflv.net/ver/el-gato-astronauta-1", episodio.getStringExtra("URL"));
    }

    @Test
    public void buscarSinTitulo() throws Exception {
        // Built without an intent, so no page is involved; a blank title must be rejected with a
        // toast and nothing started.
        Anime1 anime = Robolectric.buildActivity(Anime1.class).setup().get();
        ((EditText) anime.findViewById(R.id.BuscarSerie)).setText(" ");
        anime.findViewById(R.id.btnBusqserie).performClick();
        assertEquals("Ingresa el titulo del anime que deseas buscar.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(anime).getNextStartedActivity());
    }

    @Test
    public void sinArticulosOSinRedElDialogoSeCierra() throws Exception {
        Anime1 anime = Robolectric.buildActivity(Anime1.class).setup().get();
        // A page with no articles must still close the progress dialog; pDialog is read directly,
        // so the field has to stay reachable from the test package.
        fuente(anime.findViewById(R.id.webview), "<html><body><p>Sin resultados</p></body></html>");
        assertFalse(anime.pDialog.isShowing());

        AnimeBuscador buscador = Robolectric.buildActivity(AnimeBuscador.class, new Intent().putExtra("Busqueda", "bruja")).setup().get();
        WebView web = buscador.findViewById(R.id.webview);
        // A host-lookup failure reported through the client must also close the dialog, as it
        // would when there is no network.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://www3.animeflv.net/browse?q=bruja");
        Anfitrion.esperar();
        assertFalse(buscador.pDialog.isShowing());
    }

    @Test
    public void fichaIncompleta() throws Exception {
        // Sin fondo ni portada, la sinopsis se muestra igual.
        Anime2 ficha = ficha("Serie (Anime)", "<div class=\"Description\"><p>Sinopsis</p></div>"
                + "<script>var anime_info = [\"1\",\"Serie\",\"serie\"];var episodes = [[1,1]];var last_see = 0;</script>").get();
        assertEquals("Sinopsis", ((TextView) ficha.findViewById(R.id.txtDescripcionS)).getText().toString());
        // Sin los datos del anime: el nombre como título, nada del HTML, y ningún botón sin capítulo.
        ficha = ficha("Cine (Película)", "<div class=\"Description\"><p>Sinopsis</p></div>").get();
        assertEquals("Cine (Película)", ((TextView) ficha.findViewById(R.id.txtTituloAnim)).getText().toString());
        assertEquals("", ((TextView) ficha.findViewById(R.id.txtDescripcionS)).getText().toString());
        assertEquals(View.GONE, ficha.findViewById(R.id.btnReproAnim).getVisibility());
        // La página de control de bots no deja el diálogo abierto.
        ficha = ficha("Serie (Anime)", "<p>Verifica que no eres un bot</p>").get();
        // The looper's clock is moved on two seconds so that any delayed work the screen posted
        // for this page runs before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ficha.pDialog.isShowing());
    }

    @Test
    public void laFichaCerradaNoDejaHilos() throws Exception {
        // Picasso-Dispatcher threads are counted before the screen exists, so dispatchers left by
        // other tests in the same JVM are not held against this one.
        long antes = despachadores();
        ActivityController<Anime2> ficha = Robolectric.buildActivity(Anime2.class,
                new Intent().putExtra("Nombre", "Espadas de Ceniza (Anime)").putExtra("Link", "/anime/espadas-de-ceniza")).setup();
        Anfitrion.pagina(ficha.get().findViewById(R.id.webview));
        Anfitrion.esperar();
        // Full teardown order; the thread count can lag behind destroy, so it is polled for up to
        // 100 × 20 ms = 2 s before the exact comparison.
        ficha.pause().stop().destroy();
        for (int i = 0; i < 100 && despachadores() > antes; i++) {
            Thread.sleep(20);
        }
        assertEquals(antes, despachadores());
    }

    /**
     * Counts threads named exactly Picasso-Dispatcher; getAllStackTraces holds only live threads.
     */
    private static long despachadores() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    /** Hands the WebView's client the page's source, as the page script of the screen does. */
    private static void fuente(WebView web, String html) throws InterruptedException {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "source://" + Anfitrion.encodeURI(html));
        Anfitrion.esperar();
    }

    /**
     * Builds Anime2 for a name and a fixed path, then feeds it the HTML; the controller is
     * returned so the caller reads the activity after the source has been handled.
     */
    private static ActivityController<Anime2> ficha(String nombre, String html) throws InterruptedException {
        ActivityController<Anime2> ficha = Robolectric.buildActivity(Anime2.class,
                new Intent().putExtra("Nombre", nombre).putExtra("Link", "/anime/x")).setup();
        fuente(ficha.get().findViewById(R.id.webview), html);
        return ficha;
    }
}
