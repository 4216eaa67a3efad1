/*
 * Follows channel cards and pages through the resolver activities (NavegadorInvert, the
 * AdvancedWebview screens and Navegador8) to the player intent each one starts, then checks that
 * the player opens. olfatear builds a resolver, lets Anfitrion render its WebView page, checks
 * that the resolver finished, and returns the intent it started. reproduce builds that player and
 * waits through ReproductoresTest.hasta for the ProgressDialog it showed to close. Tests cover
 * JSON descriptors, the sniffing rules for ads and redirectors, unreadable descriptors, pages with
 * no video, descriptor servers that answer slowly, and a subtitle download converted once it
 * completes. RemoteSites is started before each test.
 */
package cl.puro.puratv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubweb.RemoteSites;

@RunWith(RobolectricTestRunner.class)
public class ResolvedoresTest {
    /**
     * Expected userAgent extra for streams taken from pages, compared with what the resolvers put
     * in their intents.
     */
    private static final String FIREFOX = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0";

    @Before
    public void iniciar() {
        RemoteSites.start();
    }

    /** Opens the resolver with the intent its caller built, renders its page, and returns the player intent it starts. */
    private static Intent olfatear(Intent abrir, int vista) throws Exception {
        // clase reads the component the caller set, so the intent passed in must name its
        // activity.
        Activity resolvedor = Robolectric.buildActivity(clase(abrir), abrir).setup().get();
        Anfitrion.esperar();
        // esperar runs first, then Anfitrion renders the page in the given view.
        Anfitrion.pagina(resolvedor.findViewById(vista));
        // A resolver that handed off its stream finishes itself; the started intent is taken only
        // after checking that.
        assertTrue(resolvedor.isFinishing());
        return shadowOf(resolvedor).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> clase(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked because forName returns Class<?>; it throws ClassNotFoundException
        // when the component names no loadable class.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Starts the player the intent names and checks that its loading dialog closes: the stream opened. */
    private static void reproduce(Intent intent) throws Exception {
        // The count of dialogs before setup marks where this player's dialogs begin in the
        // shown-dialogs list.
        int antes = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(clase(intent), intent).setup();
        ProgressDialog carga = null;
        // Only dialogs shown since antes are scanned, and the last ProgressDialog among them is
        // kept.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(antes, ShadowDialog.getShownDialogs().size())) {
            if (d instanceof ProgressDialog) {
                carga = (ProgressDialog) d;
            }
        }
        // Copied into a final local so the lambda can capture it; if no ProgressDialog was shown
        // it is null and the lambda throws NullPointerException.
        ProgressDialog dialogo = carga;
        ReproductoresTest.hasta(() -> !dialogo.isShowing());
        // The short class name is the failure message, naming the player whose dialog stayed up.
        assertFalse(intent.getComponent().getShortClassName(), dialogo.isShowing());
    }

    @Test
    public void losDescriptoresJsonLlevanAlReproductor() throws Exception {
        Intent cuatro = ReproductoresTest.tocarCanal("Canal Cuatro");
        assertEquals(NavegadorInvert.class.getName(), cuatro.getComponent().getClassName());
        // NavegadorInvert is not given a page render: esperar alone lets it read the descriptor,
        // start the player and finish.
        NavegadorInvert invert = Robolectric.buildActivity(NavegadorInvert.class, cuatro).setup().get();
        Anfitrion.esperar();
        Intent rep = shadowOf(invert).getNextStartedActivity();
        assertTrue(invert.isFinishing());
        assertEquals(RepExoplayerInvert.class.getName(), rep.getComponent().getClassName());
        assertEquals("https://channels.example/live/cuatro/index.m3u8", rep.getStringExtra("URL"));
        assertEquals("PuraTV/1.0 (Linux;Android)", rep.getStringExtra("userAgent"));
        // The descriptor's name and value pairs stay as one comma list, the form
        // RepExoplayerInvert is given in ReproductoresTest.
        assertEquals("Referer,https://channels.example/,Origin,https://channels.example", rep.getStringExtra("headers"));
        reproduce(rep);

        // AdvancedWebview4's descriptor names a page; the page's playlist goes to RepExoplayer3 with the descriptor's headers.
        Intent cinco = ReproductoresTest.tocarCanal("Canal Cinco");
        assertEquals(AdvancedWebview4.class.getName(), cinco.getComponent().getClassName());
        // The view given is R.id.webview, where this resolver loads the page its descriptor names.
        Intent rep3 = olfatear(cinco, R.id.webview);
        assertEquals(RepExoplayer3.class.getName(), rep3.getComponent().getClassName());
        assertEquals("https://channels.example/live/cinco/index.m3u8", rep3.getStringExtra("URL"));
        assertEquals("Referer,https://channels.example/", rep3.getStringExtra("headers"));
        assertEquals(FIREFOX, rep3.getStringExtra("userAgent"));
        reproduce(rep3);
    }

    @Test
    public void lasPaginasEntreganSuStreamAlReproductor() throws Exception {
        // A telerium script and an /embed/ frame before the playlist: RepExoplayer with the frame as referer.
        Activity aw2 = Robolectric.buildActivity(AdvancedWebview2.class, ReproductoresTest.tocarCanal("Canal Seis")).setup().get();
        WebView web2 = aw2.findViewById(R.id.webview);
        Anfitrion.pagina(web2);
        Intent seis = shadowOf(aw2).getNextStartedActivity();
        assertEquals(RepExoplayer.class.getName(), seis.getComponent().getClassName());
        assertEquals("https://channels.example/live/seis/index.m3u8", seis.getStringExtra("URL"));
        // referer si with refererLINK is the pair RepExoplayer sends as the Referer header in
        // ReproductoresTest.
        assertEquals("si", seis.getStringExtra("referer"));
        assertEquals("https://channels.example/embed/seis", seis.getStringExtra("refererLINK"));
        reproduce(seis);

        Intent siete = olfatear(ReproductoresTest.tocarCanal("Canal Siete"), R.id.webview);
        assertEquals(RepExoplayerInvert.class.getName(), siete.getComponent().getClassName());
        assertEquals("https://channels.example/live/siete/index.m3u8", siete.getStringExtra("URL"));
        // This resolver puts its referer in the headers list instead of the referer flag.
        assertEquals("Referer,https://telerium.tv/", siete.getStringExtra("headers"));
        reproduce(siete);

        // "page°referer": the page is loaded with that Referer; with no telerium script the referer flag is "no".
        Intent canalOcho = ReproductoresTest.tocarCanal("Canal Ocho");
        Activity aw6 = Robolectric.buildActivity(AdvancedWebview6.class, canalOcho).setup().get();
        WebView web6 = aw6.findViewById(R.id.webview);
        // Checked before Anfitrion.pagina, so the page load with its extra Referer header is
        // already made during setup.
        assertEquals("https://channels.example/pagina/ocho.html", shadowOf(web6).getLastLoadedUrl());
        assertEquals("https://channels.example/", shadowOf(web6).getLastAdditionalHttpHeaders().get("Referer"));
        Anfitrion.pagina(web6);
        Intent ocho = shadowOf(aw6).getNextStartedActivity();
        assertEquals(RepExoplayer.class.getName(), ocho.getComponent().getClassName());
        assertEquals("https://channels.example/live/ocho/index.m3u8", ocho.getStringExtra("URL"));
        assertEquals("no", ocho.getStringExtra("referer"));

        // Navegador8: the first mp4 goes to RepExoplayer2, with the subtitles that loaded before it.
        String pagina = "https://channels.example/pagina/nueve.html";
        Intent nueve = olfatear(ReproductoresTest.tocarCanal("Canal Nueve"), R.id.navegador);
        assertEquals(RepExoplayer2.class.getName(), nueve.getComponent().getClassName());
        assertEquals("https://channels.example/media/nueve.mp4", nueve.getStringExtra("URL"));
        assertEquals("https://channels.example/subs/nueve.vtt", nueve.getStringExtra("Subs"));
        assertEquals("sihay" + pagina, nueve.getStringExtra("p"));
        reproduce(nueve);

        // An anime episode (as Anime2Adapter opens it): the playlist goes to RepExoplayer with its subtitles.
        String episodio = "https://www3.animeflv.net/ver/guardianes-del-bosque-lunar-1";
        // Opened by hand with only a URL extra and an explicit component, the way an episode is
        // opened.
        Intent anime = olfatear(new Intent(RuntimeEnvironment.getApplication(), Navegador8.class).putExtra("URL", episodio), R.id.navegador);
        assertEquals(RepExoplayer.class.getName(), anime.getComponent().getClassName());
        assertEquals("https://www3.animeflv.net/live/guardianes-del-bosque-lunar-1/index.m3u8", anime.getStringExtra("URL"));
        assertEquals("https://www3.animeflv.net/subs/guardianes-del-bosque-lunar-1.vtt", anime.getStringExtra("Subs"));
        assertEquals(FIREFOX, anime.getStringExtra("userAgent"));
        assertEquals("no", anime.getStringExtra("referer"));
        reproduce(anime);

        // A movie page (as Peliculas2 opens it) through AdvancedWebview5.
        String pelicula = "https://pelishouse.com/movies/el-faro-de-arena/";
        // Opened by hand with only a URL extra, as a movie page is, through AdvancedWebview5.
        Intent peli = olfatear(new Intent(RuntimeEnvironment.getApplication(), AdvancedWebview5.class).putExtra("URL", pelicula), R.id.webview);
        assertEquals(RepExoplayer2.class.getName(), peli.getComponent().getClassName());
        assertEquals("https://pelishouse.com/media/el-faro-de-arena.mp4", peli.getStringExtra("URL"));
        assertEquals("https://pelishouse.com/subs/el-faro-de-arena.srt", peli.getStringExtra("Subs"));
        assertEquals("sihay" + pelicula, peli.getStringExtra("p"));
        reproduce(peli);
    }

    @Test
    public void reglasDeRedirectorYAnuncios() {
        // Ad (exosrv) and yandex media are passed over; a later redirector plays in the flagged playlist's player.
        Navegador8 nav = Robolectric.buildActivity(Navegador8.class,
                new Intent().putExtra("URL", "https://channels.example/embed/nueve")).setup().get();
        WebView web = nav.findViewById(R.id.navegador);
        // onLoadResource is called directly on the WebViewClient to feed resource addresses one at
        // a time, with no page rendered.
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://ads.exosrv.com/anuncio.mp4");
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://video.yandex.net/v.m3u8");
        // Neither of the two addresses above starts a player.
        assertNull(shadowOf(nav).getNextStartedActivity());
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://video.example/redirector?id=7");
        Intent rep = shadowOf(nav).getNextStartedActivity();
        // RepExoplayer here, but RepExoplayer2 for nav2 below: the playlist passed over earlier
        // still decides which player the redirector goes to.
        assertEquals(RepExoplayer.class.getName(), rep.getComponent().getClassName());
        assertEquals("https://video.example/redirector?id=7", rep.getStringExtra("URL"));

        // A redirector with nothing flagged before it: Navegador8 still plays it; AdvancedWebview5 does not.
        Navegador8 nav2 = Robolectric.buildActivity(Navegador8.class,
                new Intent().putExtra("URL", "https://channels.example/embed/nueve")).setup().get();
        WebView web2 = nav2.findViewById(R.id.navegador);
        shadowOf(web2).getWebViewClient().onLoadResource(web2, "https://video.example/redirector?id=8");
        assertEquals(RepExoplayer2.class.getName(), shadowOf(nav2).getNextStartedActivity().getComponent().getClassName());
        // A video whose address also names a redirector is handed over once.
        Navegador8 nav3 = Robolectric.buildActivity(Navegador8.class,
                new Intent().putExtra("URL", "https://channels.example/embed/nueve")).setup().get();
        WebView web3 = nav3.findViewById(R.id.navegador);
        shadowOf(web3).getWebViewClient().onLoadResource(web3, "https://video.example/redirector/v.mp4");
        assertEquals("https://video.example/redirector/v.mp4", shadowOf(nav3).getNextStartedActivity().getStringExtra("URL"));
        // A second poll finds nothing: an address matching both the video rule and the redirector
        // rule starts only one activity.
        assertNull(shadowOf(nav3).getNextStartedActivity());
        AdvancedWebview5 aw5 = Robolectric.buildActivity(AdvancedWebview5.class,
                new Intent().putExtra("URL", "https://channels.example/embed/nueve")).setup().get();
        WebView web5 = aw5.findViewById(R.id.webview);
        shadowOf(web5).getWebViewClient().onLoadResource(web5, "https://video.example/redirector?id=9");
        // For AdvancedWebview5 a lone redirector starts nothing.
        assertNull(shadowOf(aw5).getNextStartedActivity());
    }

    @Test
    public void unDescriptorIlegibleOUnaPaginaSinVideo() throws Exception {
        // A descriptor link that answers a page instead of JSON: "Error" and the screen closes.
        NavegadorInvert invert = Robolectric.buildActivity(NavegadorInvert.class,
                new Intent().putExtra("URL", "https://channels.example/pagina/seis.html")).setup().get();
        Anfitrion.esperar();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(invert.isFinishing());
        assertNull(shadowOf(invert).getNextStartedActivity());
        // A descriptor link that answers an error: the same "Error", from both readers of descriptors.
        for (Class<? extends Activity> lector : List.of(NavegadorInvert.class, AdvancedWebview4.class)) {
            // Reset each pass so each reader is judged on its own toast.
            ShadowToast.reset();
            Activity sinDescriptor = Robolectric.buildActivity(lector,
                    new Intent().putExtra("URL", "https://channels.example/descriptor/ninguno.json")).setup().get();
            Anfitrion.esperar();
            assertEquals("Error", ShadowToast.getTextOfLatestToast());
            assertTrue(sinDescriptor.isFinishing());
            assertNull(shadowOf(sinDescriptor).getNextStartedActivity());
        }

        // A page with no stream: after ten seconds Navegador8 shows its notice and stays.
        Navegador8 nav = Robolectric.buildActivity(Navegador8.class,
                new Intent().putExtra("URL", "https://channels.example/embed/nueve")).setup().get();
        Anfitrion.pagina(nav.findViewById(R.id.navegador));
        // idleFor moves the looper clock 11 seconds, past the ten-second delay, so the posted
        // notice runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(nav).getNextStartedActivity());
        assertFalse(nav.isFinishing());
        // The notice's message view holds the StringSeries resource text.
        TextView aviso = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(nav.getString(R.string.StringSeries), aviso.getText().toString());

        // Closed (turned, or by the system) before the ten seconds: no notice comes after it.
        Intent pagina = new Intent().putExtra("URL", "https://channels.example/embed/nueve");
        // Both screens are destroyed right after setup, before their delayed notice is due.
        Robolectric.buildActivity(Navegador8.class, pagina).setup().pause().stop().destroy();
        Robolectric.buildActivity(AdvancedWebview5.class, pagina).setup().pause().stop().destroy();
        // Counting dialogs now and again after 11 more seconds shows that no notice appears for
        // the destroyed screens.
        int avisos = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(avisos, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void losDescriptoresSeLeenSinDetenerLaPantalla() throws Exception {
        // A slow site: it answers the descriptor only once released.
        CountDownLatch suelta = new CountDownLatch(1);
        HttpServer lento = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lento.createContext("/", pedido -> {
            try {
                suelta.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Answers with the JSON that RemoteSites serves under /descriptor for the same name,
            // read through Anfitrion.leer.
            byte[] json = Anfitrion.leer("https://channels.example/descriptor" + pedido.getRequestURI().getPath(), null, null)
                    .getBytes(StandardCharsets.UTF_8);
            pedido.sendResponseHeaders(200, json.length);
            pedido.getResponseBody().write(json);
            pedido.close();
        });
        lento.start();
        // The loopback host address and the bound port, with a trailing slash before the
        // descriptor name.
        String sitio = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + lento.getAddress().getPort() + "/";
        try {
            NavegadorInvert invert = Robolectric.buildActivity(NavegadorInvert.class,
                    new Intent().putExtra("URL", sitio + "cuatro.json")).setup().get();
            AdvancedWebview4 aw4 = Robolectric.buildActivity(AdvancedWebview4.class,
                    new Intent().putExtra("URL", sitio + "cinco.json")).setup().get();
            WebView web = aw4.findViewById(R.id.webview);
            // Both screens are up, waiting, while the descriptors are on their way.
            assertFalse(invert.isFinishing());
            assertNull(shadowOf(web).getLastLoadedUrl());
            suelta.countDown();
            Anfitrion.esperar();
            assertEquals(RepExoplayerInvert.class.getName(), shadowOf(invert).getNextStartedActivity().getComponent().getClassName());
            assertEquals("https://channels.example/pagina/cinco.html", shadowOf(web).getLastLoadedUrl());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the blocked server running.
            lento.stop(0);
        }
    }

    @Test
    public void elSubtituloSeConvierteCuandoTerminaDeBajar() throws Exception {
        // The SubID and ESub extras make the screen queue a subtitle download; ESub names the
        // charset the file arrives in, here CP1252.
        Intent torrent = new Intent().putExtra("URL", "0123456789abcdef").putExtra("SubID", "7100101").putExtra("ESub", "CP1252");
        AdvancedWebview aw = Robolectric.buildActivity(AdvancedWebview.class, torrent).setup().get();
        // Reads the first download request the screen queued, through the shadow DownloadManager.
        ShadowDownloadManager.ShadowRequest pedido = shadowOf(shadowOf(aw.getSystemService(DownloadManager.class)).getRequest(0));
        pedido.setStatus(DownloadManager.STATUS_RUNNING);
        // Four seconds pass with the download running and no file in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A slow network: the file arrives after four seconds.
        File destino = new File(pedido.getDestination().getPath());
        destino.getParentFile().mkdirs();
        // Written in windows-1252, so í is one byte in the source file and two bytes in the UTF-8
        // result.
        Files.write(destino.toPath(), "1\r\n00:00:01,000 --> 00:00:02,000\r\nSubtítulos\r\n".getBytes("windows-1252"));
        pedido.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Three more seconds give the screen time to see the completed download and convert it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // SubD.srt, next to the downloaded file, must hold the same text re-encoded as UTF-8.
        assertEquals("1\r\n00:00:01,000 --> 00:00:02,000\r\nSubtítulos\r\n",
                new String(Files.readAllBytes(new File(destino.getParentFile(), "SubD.srt").toPath()), StandardCharsets.UTF_8));
    }
}
