/*
 * Walks the movie screens under Robolectric, with RemoteSites started before each test. One test
 * goes from the popular list through search and detail to the player page. Another follows a
 * torrent card through subtitle download and conversion to an external-player intent. Others cover
 * names that are unknown, that carry no id, or that have an unpaired brace, plus a card falling
 * back to a poster. The helper tocar lays a RecyclerView out at a fixed size and clicks a row;
 * tocarTarjeta wraps one Pelicula in a single-item list and returns the intent its card starts.
 */
package cl.puro.puratv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Pelicula;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubweb.RemoteSites;

@RunWith(RobolectricTestRunner.class)
public class PeliculasTest {
    @Before
    public void sitios() {
        // Runs before every test through @Before, so each test starts from the same remote
        // content.
        RemoteSites.start();
    }

    @Test
    public void dePopularesAlBuscadorAlDetalleYAlReproductor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPeliculas).performClick();
        Peliculas peliculas = Robolectric.buildActivity(Peliculas.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Anfitrion.esperar();
        RecyclerView populares = peliculas.findViewById(R.id.reciclador);
        // Seven popular movies are expected; the count depends on the list RemoteSites provides.
        assertEquals(7, populares.getAdapter().getItemCount());

        ((EditText) peliculas.findViewById(R.id.BuscarPelicula)).setText("faro");
        peliculas.findViewById(R.id.btnBusq).performClick();
        // The search button passes the typed text unchanged as the "Nombre" extra.
        assertEquals("faro", shadowOf(peliculas).getNextStartedActivity().getStringExtra("Nombre"));

        // Tapping the first popular card also opens the search, but with the title followed by a
        // release-year query parameter, as the next assertion shows.
        tocar(populares, 0);
        Intent buscar = shadowOf(peliculas).getNextStartedActivity();
        assertEquals(PeliculasBuscador.class.getName(), buscar.getComponent().getClassName());
        assertEquals("El Faro de Arena&primary_release_year=2019", buscar.getStringExtra("Nombre"));

        PeliculasBuscador buscador = Robolectric.buildActivity(PeliculasBuscador.class, buscar).setup().get();
        Anfitrion.esperar();
        // Parallel arrays: row i of the results must have visibility visibles[i], so the fourth
        // row is expected hidden and the rest shown.
        int[] filas = {R.id.Cont1, R.id.Cont2, R.id.Cont3, R.id.Cont4, R.id.Cont5};
        int[] visibles = {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < filas.length; i++) {
            assertEquals("fila " + (i + 1), visibles[i], buscador.findViewById(filas[i]).getVisibility());
        }
        tocar(buscador.findViewById(R.id.reciclador1), 0);
        Intent detalle = shadowOf(buscador).getNextStartedActivity();
        assertEquals(Peliculas2.class.getName(), detalle.getComponent().getClassName());
        assertEquals("https://cuevana3.io/41001/el-faro-de-arena", detalle.getStringExtra("Link"));

        Peliculas2 ficha = Robolectric.buildActivity(Peliculas2.class, detalle).setup().get();
        Anfitrion.esperar();
        assertEquals("El Faro de Arena", ((TextView) ficha.findViewById(R.id.txtTituloP)).getText().toString());
        assertTrue(((TextView) ficha.findViewById(R.id.txtDescripcionP)).getText().toString().startsWith("Una farera"));
        // The play button forwards the detail page's link to the web player as "URL".
        ficha.findViewById(R.id.btnRepro).performClick();
        Intent pagina = shadowOf(ficha).getNextStartedActivity();
        assertEquals(AdvancedWebview5.class.getName(), pagina.getComponent().getClassName());
        assertEquals("https://cuevana3.io/41001/el-faro-de-arena", pagina.getStringExtra("URL"));
    }

    @Test
    public void torrentConSubtitulosHastaElReproductorExterno() throws Exception {
        // A link of "TorrenT" sends the card to Peliculas2Torrent instead of Peliculas2, and the
        // braces carry the movie's id.
        Intent torrent = tocarTarjeta(new Pelicula("El Faro de Arena{41001}", "TorrenT", "none", ""));
        assertEquals(Peliculas2Torrent.class.getName(), torrent.getComponent().getClassName());
        Peliculas2Torrent ficha = Robolectric.buildActivity(Peliculas2Torrent.class, torrent).setup().get();
        Anfitrion.esperar();
        assertEquals("El Faro de Arena", ((TextView) ficha.findViewById(R.id.txtTituloP)).getText().toString());
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.btnRepro).getVisibility());
        ficha.findViewById(R.id.btnRepro).performClick();
        Intent web = shadowOf(ficha).getNextStartedActivity();
        assertEquals(AdvancedWebview.class.getName(), web.getComponent().getClassName());
        // The subtitle id matches the digits of the id used in the stream lookup below.
        assertEquals("7100101", web.getStringExtra("SubID"));
        assertEquals("CP1252", web.getStringExtra("ESub"));
        // The stream: torrentio's first release that is not an MKV.
        String hash = web.getStringExtra("URL");
        // Reads the same stream list the app reads, so the expected hash follows that data rather
        // than a fixed value.
        JSONArray streams = new JSONObject(Anfitrion.leer("https://torrentio.strem.fun/stream/movie/tt7100101.json", null, null))
                .getJSONArray("streams");
        // The first stream ends in MKV and is skipped, so the hash must be the second stream's
        // infoHash.
        assertTrue(streams.getJSONObject(0).getString("title").endsWith("MKV"));
        assertEquals(streams.getJSONObject(1).getString("infoHash"), hash);

        AdvancedWebview reproductor = Robolectric.buildActivity(AdvancedWebview.class, web).setup().get();
        // The download manager's part: it saves the requested subtitle file where it was told.
        ShadowDownloadManager.ShadowRequest pedido =
                shadowOf(shadowOf(reproductor.getSystemService(DownloadManager.class)).getRequest(0));
        File destino = new File(pedido.getDestination().getPath());
        // Creates the destination's directory first, so Files.write has somewhere to write.
        destino.getParentFile().mkdirs();
        try (InputStream in = new URL(pedido.getUri().toString()).openStream()) {
            Files.write(destino.toPath(), in.readAllBytes());
        }
        // Advances the main looper three seconds so work the player posted with a delay runs
        // before SubD.srt is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String convertido = new String(Files.readAllBytes(new File(destino.getParentFile(), "SubD.srt").toPath()), StandardCharsets.UTF_8);
        // Passing the file's text as the message shows the converted content when the assertion
        // fails.
        assertTrue(convertido, convertido.contains("Subtítulos en español"));

        WebView vista = reproductor.findViewById(R.id.webview);
        // The page loaded through loadDataWithBaseURL must embed the magnet link built from the
        // same hash.
        assertTrue(shadowOf(vista).getLastLoadDataWithBaseURL().data.contains("magnet:?xt=urn:btih:" + hash));
        Anfitrion.pagina(vista);
        // The embed script's part: the page asks webtor for the movie's mp4.
        String mp4 = "https://api.webtor.io/" + hash + "/El.Faro.de.Arena.2019.mp4";
        // Calls the client's onLoadResource directly with the mp4 address; this is the load that
        // triggers the dialog.
        shadowOf(vista).getWebViewClient().onLoadResource(vista, mp4);
        shadowOf(Looper.getMainLooper()).idle();
        // The mp4 load leads to a dialog whose positive button hands the video to an external
        // player.
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent externo = shadowOf(reproductor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, externo.getAction());
        assertEquals(mp4, externo.getDataString());
        assertEquals("video/mp4", externo.getType());
        // The player finishes itself once it has handed the video off.
        assertTrue(reproductor.isFinishing());
    }

    @Test
    public void peliculaQueTmdbNoConoce() throws Exception {
        Intent torrent = tocarTarjeta(new Pelicula("Desconocida{99999}", "TorrenT", "none", ""));
        Peliculas2Torrent ficha = Robolectric.buildActivity(Peliculas2Torrent.class, torrent).setup().get();
        Anfitrion.esperar();
        // For an id the lookup does not know, the loading text becomes an apology and the play
        // button stays hidden.
        assertEquals("Lo sentimos no hemos encontrado la película :(",
                ((TextView) ficha.findViewById(R.id.txtCargando)).getText().toString());
        assertEquals(View.GONE, ficha.findViewById(R.id.btnRepro).getVisibility());
    }

    @Test
    public void fichaPorIdYConLlaveSinPar() throws Exception {
        // A name carrying its TMDB id: the movie's own details are shown.
        Peliculas2 ficha = Robolectric.buildActivity(Peliculas2.class,
                tocarTarjeta(new Pelicula("El Faro de Arena{41001}", "https://cuevana3.io/41001/el-faro-de-arena", "none", ""))).setup().get();
        Anfitrion.esperar();
        assertTrue(((TextView) ficha.findViewById(R.id.txtDescripcionP)).getText().toString().startsWith("Una farera"));
        // A brace without its pair is part of the name.
        ficha = Robolectric.buildActivity(Peliculas2.class,
                tocarTarjeta(new Pelicula("Noches de Cobre {", "https://cuevana3.io/41003/noches-de-cobre", "none", ""))).setup().get();
        Anfitrion.esperar();
        // With no closing brace, the trailing " {" stays in the shown title.
        assertEquals("Noches de Cobre {", ((TextView) ficha.findViewById(R.id.txtTituloP)).getText().toString());
    }

    @Test
    public void torrentPorNombreSinId() throws Exception {
        Peliculas2Torrent ficha = Robolectric.buildActivity(Peliculas2Torrent.class,
                tocarTarjeta(new Pelicula("Noches de Cobre", "TorrenT", "none", ""))).setup().get();
        Anfitrion.esperar();
        // A name without an id still finds a stream, so the play button is shown.
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.btnRepro).getVisibility());
    }

    /**
     * Picasso's package is instrumented so that the Lanzador.Descargas shadow applies to its
     * classes.
     */
    @Test
    @Config(shadows = Lanzador.Descargas.class, instrumentedPackages = "com.squareup.picasso")
    public void tarjetaSinLogoConElPosterDeTmdb() throws Exception {
        // Picasso's downloads go to stubweb, as in the launcher.
        System.setProperty("lanzador.web", "--web");
        // The finally block clears the property so later tests run without it.
        try {
            PeliculaAdapter adaptador = new PeliculaAdapter(Arrays.asList(
                    new Pelicula("El Faro de Arena{41001}", "TorrenT", "none", ""), new Pelicula("Desconocida", "TorrenT", "none", "")));
            // The FrameLayout only gives onCreateViewHolder a parent and a context; it is never
            // shown.
            ViewGroup pantalla = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
            // A card whose logo fails shows the poster TMDB has for the name without its id.
            PeliculaAdapter.PeliculaViewHolder tarjeta = adaptador.onCreateViewHolder(pantalla, 0);
            adaptador.onBindViewHolder(tarjeta, 0);
            cargarLogo(tarjeta);
            assertNotNull(tarjeta.logo.getDrawable());
            // A card reused for a movie TMDB doesn't know, while the first movie's lookup runs, gets
            // no poster from that lookup.
            tarjeta = adaptador.onCreateViewHolder(pantalla, 0);
            adaptador.onBindViewHolder(tarjeta, 0);
            // Idles the main looper in 100 ms steps, for ten seconds at most, until a lookup
            // thread appears.
            for (int i = 0; i < 100 && !buscaPoster(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Then sleeps, for at most 500 × 20 ms = 10 s, until the thread ends without idling
            // the looper. Anything it posted to the main thread stays pending until cargarLogo
            // idles the looper after the rebind.
            for (int i = 0; i < 500 && buscaPoster(); i++) {
                Thread.sleep(20);
            }
            // Rebinding to the unknown movie before that pending work runs is the case the
            // assertion below covers.
            adaptador.onBindViewHolder(tarjeta, 1);
            cargarLogo(tarjeta);
            assertNull(tarjeta.logo.getDrawable());
        } finally {
            System.clearProperty("lanzador.web");
        }
    }

    /** Lets a card's images load, a second at a time, until it shows one (five seconds at most). */
    private static void cargarLogo(PeliculaAdapter.PeliculaViewHolder tarjeta) throws InterruptedException {
        // At most five rounds of one idled second plus Anfitrion.esperar, stopping as soon as a
        // drawable appears. After five rounds it can still be null, which the assertion on the
        // second card relies on.
        for (int i = 0; i < 5 && tarjeta.logo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Anfitrion.esperar();
        }
    }

    /** Whether a card's poster lookup, a thread of the app's own, is running. */
    private static boolean buscaPoster() {
        // New threads inherit their creator's context class loader, so this matches only live
        // threads with the default "Thread-" name started from code in this test's class loader.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive()
                && t.getName().startsWith("Thread-") && t.getContextClassLoader() == PeliculasTest.class.getClassLoader());
    }

    /** Taps a movie card showing the given item and returns the intent the card starts. */
    private static Intent tocarTarjeta(Pelicula pelicula) {
        // A plain activity hosts the list, so the card's startActivity is recorded on its shadow.
        Activity pantalla = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grilla = new RecyclerView(pantalla);
        grilla.setLayoutManager(new LinearLayoutManager(pantalla));
        grilla.setAdapter(new PeliculaAdapter(Collections.singletonList(pelicula)));
        pantalla.setContentView(grilla);
        tocar(grilla, 0);
        return shadowOf(pantalla).getNextStartedActivity();
    }

    /** Lays a list out on a phone-sized screen and taps one of its rows. */
    static void tocar(RecyclerView lista, int posicion) {
        // Measures and lays out at an exact 1080×1920 so rows are bound;
        // findViewHolderForAdapterPosition returns null for a row not laid out, and the click
        // would then throw NullPointerException.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        lista.findViewHolderForAdapterPosition(posicion).itemView.performClick();
    }
}
