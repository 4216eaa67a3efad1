/*
 * Exercises the video players (RepExoplayer and its variants, and Reproductor) against RemoteSites
 * and a loopback HttpServer that each test starts fresh. The server records every request's path
 * and headers, so tests can assert which User-Agent, Referer and custom headers a player sent. It
 * answers a short ended HLS playlist, or 404 for paths containing falta. tocarCanal and hasta are
 * static and are reused by ResolvedoresTest: tocarCanal opens a channel from Cine's grid and
 * returns the intent its card starts, and hasta pumps the main looper until a condition holds or
 * about five seconds of sleep have passed. Tests cover opening streams, forwarding headers, resume
 * prompts, the aspect and cast buttons, and error display.
 */
package cl.puro.puratv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubweb.RemoteSites;

@RunWith(RobolectricTestRunner.class)
public class ReproductoresTest {
    /**
     * Desktop browser user-agent string given as the userAgent extra where a test needs one.
     */
    private static final String FIREFOX = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0";

    /** A stream server of the test's own: it records each request's path and headers; paths with "falta" answer 404. */
    private HttpServer servidor;
    private String base;
    /**
     * Thread-safe collections, because the server's handler thread writes them while the test
     * thread reads them.
     */
    private final List<String> rutas = new CopyOnWriteArrayList<>();
    /**
     * Keyed by path, so a repeated path keeps only the latest request's headers.
     */
    private final Map<String, Headers> cabeceras = new ConcurrentHashMap<>();

    @Before
    public void iniciar() throws Exception {
        RemoteSites.start();
        // Port 0 takes any free port on the loopback address; base is then built from the port
        // actually bound.
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", ex -> {
            String ruta = ex.getRequestURI().getPath();
            rutas.add(ruta);
            cabeceras.put(ruta, ex.getRequestHeaders());
            // Only the playlist header and its end tag, with no segments listed, so a player has
            // nothing further to fetch.
            byte[] cuerpo = "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8);
            // The 404 answer carries the same body, so the status alone marks the failure; the
            // length given is the exact byte count.
            ex.sendResponseHeaders(ruta.contains("falta") ? 404 : 200, cuerpo.length);
            ex.getResponseBody().write(cuerpo);
            ex.close();
        });
        servidor.start();
        // Tests prefix base to bare paths, so the keys in rutas and cabeceras are those bare
        // paths.
        base = "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    @After
    public void detener() {
        // stop(0) shuts the server without waiting for open exchanges, and the next test starts
        // its own.
        servidor.stop(0);
    }

    /** Opens the TV section from MainActivity and taps the channel's card in Cine's grid; returns the intent it starts. */
    static Intent tocarCanal(String nombre) {
        // CanalesTest.cineDesdeMain gives the Cine activity as reached from the main screen.
        Cine cine = CanalesTest.cineDesdeMain();
        RecyclerView grilla = cine.findViewById(R.id.reciclador);
        // The grid is laid out tall enough for every card to be bound.
        grilla.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grilla.layout(0, 0, 320, 4000);
        for (int i = 0; i < grilla.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a card that was not laid out, and
            // reading its nombre would then throw.
            CanalAdapter.CanalViewHolder tarjeta = (CanalAdapter.CanalViewHolder) grilla.findViewHolderForAdapterPosition(i);
            if (tarjeta.nombre.getText().toString().equals(nombre)) {
                tarjeta.itemView.performClick();
                // Returns at the first card whose name matches exactly, so any later duplicate is
                // never clicked.
                return shadowOf(cine).getNextStartedActivity();
            }
        }
        // Reached only when no card carries the name.
        throw new AssertionError("no hay tarjeta " + nombre);
    }

    /** Runs the main looper until the condition holds, five seconds at most (the stand-in player opens on its own thread). */
    static void hasta(BooleanSupplier condicion) throws InterruptedException {
        // At most 250 rounds of idle plus a 20 ms sleep, 250 × 20 ms = 5000 ms of sleep; on
        // timeout it returns quietly, so callers assert the condition again.
        for (int i = 0; i < 250 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String mensaje(ProgressDialog dialogo) {
        // String.valueOf turns a null message into the text "null" instead of throwing, so equals
        // can be called on it before any message is set.
        return String.valueOf(shadowOf(dialogo).getMessage());
    }

    @Test
    public void losCanalesDeLaGrillaSeReproducen() throws Exception {
        // Canal Uno's card goes to RepExoplayer with its own URL, the agent PuraTV and the referer
        // flag no.
        Intent uno = tocarCanal("Canal Uno");
        assertEquals(RepExoplayer.class.getName(), uno.getComponent().getClassName());
        assertEquals("https://channels.example/live/uno/index.m3u8", uno.getStringExtra("URL"));
        assertEquals("PuraTV", uno.getStringExtra("userAgent"));
        assertEquals("no", uno.getStringExtra("referer"));
        RepExoplayer rep = Robolectric.buildActivity(RepExoplayer.class, uno).setup().get();
        // The loading dialog closing is what shows the player opened the stream.
        hasta(() -> !rep.pDialog.isShowing());
        assertFalse(rep.pDialog.isShowing());

        Intent tres = tocarCanal("Canal Tres");
        assertEquals(Reproductor.class.getName(), tres.getComponent().getClassName());
        Reproductor video = Robolectric.buildActivity(Reproductor.class, tres).setup().get();
        VideoView vista = video.findViewById(R.id.VideoView);
        assertEquals("https://channels.example/media/tres.mp4", shadowOf(vista).getVideoURIString());
        // The dialog and playing checks are made only after Anfitrion.video has run on the view.
        Anfitrion.video(vista);
        assertFalse(video.pDialog.isShowing());
        assertTrue(vista.isPlaying());

        Intent diez = tocarCanal("Canal Diez");
        assertEquals(RepExoplayer5.class.getName(), diez.getComponent().getClassName());
        // The DASH player reads different extra keys: Url and Licencia instead of URL.
        assertEquals("https://channels.example/dash/diez.mpd", diez.getStringExtra("Url"));
        assertEquals("https://channels.example/licencia", diez.getStringExtra("Licencia"));
        RepExoplayer5 dash = Robolectric.buildActivity(RepExoplayer5.class, diez).setup().get();
        hasta(() -> !dash.pDialog.isShowing());
        assertFalse(dash.pDialog.isShowing());
    }

    @Test
    public void repExoplayerEnviaAgenteRefererYSubtitulos() throws Exception {
        // As the telerium sniffers send it: referer "si" with the /embed/ page, and a subtitle file.
        Intent intent = new Intent().putExtra("URL", base + "/live/index.m3u8").putExtra("userAgent", "Agente/1")
                .putExtra("referer", "si").putExtra("refererLINK", base + "/embed/1").putExtra("Subs", base + "/subs/a.srt");
        RepExoplayer rep = Robolectric.buildActivity(RepExoplayer.class, intent.setClass(
                RuntimeEnvironment.getApplication(), RepExoplayer.class)).setup().get();
        hasta(() -> !rep.pDialog.isShowing());
        assertFalse(rep.pDialog.isShowing());
        // The playlist and the subtitle file both carry the agent, and refererLINK as Referer,
        // which is where referer si takes its value.
        for (String ruta : new String[] {"/live/index.m3u8", "/subs/a.srt"}) {
            assertEquals("Agente/1", cabeceras.get(ruta).getFirst("User-Agent"));
            assertEquals(base + "/embed/1", cabeceras.get(ruta).getFirst("Referer"));
        }
        // The cast button is hidden here but visible for rep2 below; the two intents differ in
        // URL, referer flag, referer link and subtitles.
        assertEquals(View.GONE, rep.findViewById(R.id.exo_cast).getVisibility());

        // An upstreamcdn host gets its own Referer even with "no"; no subtitle file, none requested.
        rutas.clear();
        Intent upstream = new Intent().putExtra("URL", base + "/upstreamcdn/index.m3u8").putExtra("userAgent", "PuraTV").putExtra("referer", "no");
        RepExoplayer rep2 = Robolectric.buildActivity(RepExoplayer.class, upstream.setClass(rep, RepExoplayer.class)).setup().get();
        hasta(() -> !rep2.pDialog.isShowing());
        assertEquals(List.of("/upstreamcdn/index.m3u8"), rutas);
        assertEquals("https://upstream.to/", cabeceras.get("/upstreamcdn/index.m3u8").getFirst("Referer"));
        assertEquals(View.VISIBLE, rep2.findViewById(R.id.exo_cast).getVisibility());
    }

    @Test
    public void repExoplayer3YInvertEnvianCabecerasNombreValor() throws Exception {
        // headers is a flat comma list read in pairs of name and value; here it yields Referer =
        // base + "/" and X-Canal = cuatro.
        Intent intent = new Intent().putExtra("URL", base + "/live/cuatro.m3u8").putExtra("userAgent", "Agente/2")
                .putExtra("headers", "Referer," + base + "/,X-Canal,cuatro");
        // The list's type shows RepExoplayer3 is a RepExoplayerInvert, so both passes can use
        // pDialog and the same checks.
        for (Class<? extends RepExoplayerInvert> clase : List.of(RepExoplayer3.class, RepExoplayerInvert.class)) {
            // Cleared each pass so each class is judged on its own request.
            cabeceras.clear();
            // new Intent(intent) copies the template, so setClass on one pass does not change the
            // intent the next pass starts from.
            RepExoplayerInvert rep = Robolectric.buildActivity(clase, new Intent(intent).setClass(
                    RuntimeEnvironment.getApplication(), clase)).setup().get();
            hasta(() -> !rep.pDialog.isShowing());
            assertFalse(clase.getSimpleName(), rep.pDialog.isShowing());
            Headers recibidas = cabeceras.get("/live/cuatro.m3u8");
            assertEquals("Agente/2", recibidas.getFirst("User-Agent"));
            assertEquals(base + "/", recibidas.getFirst("Referer"));
            assertEquals("cuatro", recibidas.getFirst("X-Canal"));

            // The hide button hides the controls and sets the full-screen flags again.
            View pantalla = rep.getWindow().getDecorView();
            // Set to 0 first, so the expected flag value can come only from the hide button's
            // click.
            pantalla.setSystemUiVisibility(0);
            rep.findViewById(R.id.exo_hide).performClick();
            assertEquals(5894, pantalla.getSystemUiVisibility());
            // Only RepExoplayerInvert is checked for hidden controls.
            if (clase == RepExoplayerInvert.class) {
                assertEquals(View.GONE, rep.findViewById(R.id.controls).getVisibility());
            }
        }
    }

    @Test
    public void reanudaDondeQuedo() throws Exception {
        // Navegador8 and the movie sniffers send "p" as "sihay" + the page; the position is kept under it.
        String pagina = "https://channels.example/pagina/nueve.html";
        Intent intent = new Intent().putExtra("URL", "https://channels.example/live/nueve/index.m3u8")
                .putExtra("userAgent", FIREFOX).putExtra("referer", "no").putExtra("p", "sihay" + pagina);
        ActivityController<RepExoplayer> primera = Robolectric.buildActivity(RepExoplayer.class,
                intent.setClass(RuntimeEnvironment.getApplication(), RepExoplayer.class));
        // The activity's preferences are reached before setup starts it, so the saved position is
        // in place before the screen runs.
        SharedPreferences posiciones = primera.get().getPreferences(0);
        // commit writes at once; the key is the p extra exactly, the sihay prefix plus the page
        // address.
        posiciones.edit().putLong("sihay" + pagina, 5000).commit();

        RepExoplayer rep = primera.setup().get();
        // Polled, because the question can appear only after work off the main thread.
        hasta(() -> pregunta() != null);
        assertEquals("¿Desea reproducir desde donde terminó la última vez?", shadowOf(pregunta()).getMessage());
        // After yes and then back, the stored value is still 5000, the position playback resumed
        // from.
        pregunta().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rep.onBackPressed();
        assertEquals(5000, posiciones.getLong("sihay" + pagina, -1));

        // "No" plays from the start, and leaving stores that position.
        RepExoplayer otra = Robolectric.buildActivity(RepExoplayer.class, intent).setup().get();
        hasta(() -> pregunta() != null);
        pregunta().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        otra.onBackPressed();
        assertEquals(0, posiciones.getLong("sihay" + pagina, -1));

        // With no position kept there is nothing to ask.
        RepExoplayer tercera = Robolectric.buildActivity(RepExoplayer.class, intent).setup().get();
        hasta(() -> !tercera.pDialog.isShowing());
        assertFalse(tercera.pDialog.isShowing());
        assertNull(pregunta());

        // Leaving by home stores the position too: after "No" it is the start's.
        posiciones.edit().putLong("sihay" + pagina, 5000).commit();
        ActivityController<RepExoplayer> cuarta = Robolectric.buildActivity(RepExoplayer.class, intent).setup();
        hasta(() -> pregunta() != null);
        pregunta().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Only pause and stop, with no back press, and the position stored is still 0.
        cuarta.pause().stop();
        assertEquals(0, posiciones.getLong("sihay" + pagina, -1));
    }

    /** The resume question, while it is open. */
    private static AlertDialog pregunta() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to keep the loading
        // dialog from being taken for the question; null when the question is closed.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
    }

    @Test
    public void aspectoYEnvioAWebVideoCaster() throws Exception {
        // The cast intent checked below carries an Origin header that this intent never supplies.
        Intent intent = new Intent().putExtra("URL", base + "/x.cfeucdn.net/index.m3u8").putExtra("userAgent", "PuraTV")
                .putExtra("referer", "no").setClass(RuntimeEnvironment.getApplication(), RepExoplayer.class);
        RepExoplayer rep = Robolectric.buildActivity(RepExoplayer.class, intent).setup().get();
        View aspecto = rep.findViewById(R.id.btnAspect);
        // Four clicks step the code through 2, 3 and 4, and the fourth returns it to 1.
        for (String codigo : new String[] {"2", "3", "4", "1"}) {
            aspecto.performClick();
            assertEquals(codigo, rep.CodeAspect);
        }

        // Without the caster app the button sends to its store page and leaves.
        rep.findViewById(R.id.exo_cast).performClick();
        assertEquals("market://details?id=com.instantbits.cast.webvideo", shadowOf(rep).getNextStartedActivity().getDataString());
        assertTrue(rep.isFinishing());

        // installPackage on the shadow package manager makes the package appear installed to rep2,
        // which is built after it.
        PackageInfo caster = new PackageInfo();
        caster.packageName = "com.instantbits.cast.webvideo";
        shadowOf(rep.getPackageManager()).installPackage(caster);
        RepExoplayer rep2 = Robolectric.buildActivity(RepExoplayer.class, intent).setup().get();
        rep2.findViewById(R.id.exo_cast).performClick();
        Intent envio = shadowOf(rep2).getNextStartedActivity();
        assertEquals("com.instantbits.cast.webvideo", envio.getPackage());
        assertEquals(base + "/x.cfeucdn.net/index.m3u8", envio.getDataString());
        assertEquals("video/*", envio.getType());
        assertEquals("https://hqq.to", envio.getBundleExtra("android.media.intent.extra.HTTP_HEADERS").getString("Origin"));
        assertTrue(rep2.isFinishing());
    }

    @Test
    public void unStreamQueNoExisteMuestraError() throws Exception {
        Intent intent = new Intent().putExtra("URL", base + "/live/falta.m3u8").putExtra("userAgent", "PuraTV")
                .putExtra("referer", "no").putExtra("headers", "X-Canal,falta");
        RepExoplayer rep = Robolectric.buildActivity(RepExoplayer.class, new Intent(intent).setClass(
                RuntimeEnvironment.getApplication(), RepExoplayer.class)).setup().get();
        // On failure the dialog stays up, its message turned to Error, rather than closing.
        hasta(() -> mensaje(rep.pDialog).equals("Error"));
        assertEquals("Error", mensaje(rep.pDialog));
        assertTrue(rep.pDialog.isShowing());

        // RepExoplayerInvert tries the same link once more as a progressive file before showing "Error".
        rutas.clear();
        RepExoplayerInvert inv = Robolectric.buildActivity(RepExoplayerInvert.class, intent.setClass(rep, RepExoplayerInvert.class)).setup().get();
        // Waits for both the second request and the Error message before asserting.
        hasta(() -> rutas.size() == 2 && mensaje(inv.pDialog).equals("Error"));
        // Two identical paths: the playlist attempt and the progressive retry ask for the same
        // URL.
        assertEquals(List.of("/live/falta.m3u8", "/live/falta.m3u8"), rutas);
        assertEquals("Error", mensaje(inv.pDialog));
    }
}
