/*
 * Robolectric tests of the channel grid Cine. They cover how the grid lays out the DATA array, how
 * the MX, CASTT and TOKEN extras rewrite each link, which screen or outside intent each link
 * prefix opens, and how a tap changes when the MX package is absent or installed. Most tests build
 * Cine straight from an intent made by cine, while cineDesdeMain goes through MainActivity's TV
 * button to use the resource lists. Cards are created and bound by hand in tarjeta, so checks do
 * not depend on which rows the grid has laid out.
 */
package cl.puro.puratv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CanalesTest {
    /**
     * A page address used as the payload after each prefix in the table.
     */
    private static final String PAGINA = "https://channels.example/pagina/x.html";
    /**
     * The package the MX rule targets, checked both as the market query and as the player intent's
     * package.
     */
    private static final String MX = "com.mxtech.videoplayer.ad";

    /** Cine as MainActivity's TV button opens it. */
    static Cine cineDesdeMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnTv).performClick();
        // The started intent carries the extras MainActivity read from resources, so the grid
        // shows the channel list the app ships with.
        return Robolectric.buildActivity(Cine.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cineArmaLaGrilla() {
        Cine cine = cineDesdeMain();
        RecyclerView grilla = cine.findViewById(R.id.reciclador);
        // Two columns and ten cards; card 1's link keeps its FIREUser prefix and has the resource
        // token appended after token=.
        assertEquals(2, ((GridLayoutManager) grilla.getLayoutManager()).getSpanCount());
        assertEquals(10, grilla.getAdapter().getItemCount());
        CanalAdapter.CanalViewHolder dos = tarjeta(cine, 1);
        assertEquals("Canal Dos", ((TextView) dos.itemView.findViewById(R.id.nombre)).getText().toString());
        assertEquals("https://channels.example/logos/dos.png", dos.currentItem.getLogo());
        assertEquals("FIREUserhttps://channels.example/live/dos/index.m3u8?token=demo", dos.currentItem.getLink());
    }

    @Test
    public void elMandoMueveLaGrilla() {
        Cine cine = cineDesdeMain();
        RecyclerView grilla = cine.findViewById(R.id.reciclador);
        // Six presses down must scroll the grid; seven up, one more than down, must bring it back
        // to offset 0, so an extra press at the top leaves it there.
        pulsar(cine, KeyEvent.KEYCODE_DPAD_DOWN, 6);
        assertTrue(grilla.computeVerticalScrollOffset() > 0);
        pulsar(cine, KeyEvent.KEYCODE_DPAD_UP, 7);
        assertEquals(0, grilla.computeVerticalScrollOffset());
    }

    /** Presses a remote's key n times, as the window in front gets it, and lets the grid scroll. */
    private static void pulsar(Cine cine, int tecla, int n) {
        // Each press is a down and an up event; a second of fake time per press lets any scroll it
        // starts settle before the next.
        for (int i = 0; i < n; i++) {
            cine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, tecla));
            cine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, tecla));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void reglasMxCasttToken() {
        // DATA is read as triples of link, name and logo, so this array holds four channels.
        String[] data = {"https://a.example/uno.m3u8?token=", "A", "a.png",
                "mxhttps://b.example/dos.m3u8", "B", "b.png",
                "castNORMhttps://c.example/tres.mp4", "C", "c.png",
                "https://d.example.mx/cuatro.m3u8", "D", "d.png"};
        // With MX=0 and CASTT=0 only the token rule applies: the link ending in token= gets the
        // TOKEN extra t appended, and the rest are unchanged, including the address that merely
        // contains .mx.
        assertArrayEquals(new String[]{"https://a.example/uno.m3u8?token=t", "mxhttps://b.example/dos.m3u8",
                "castNORMhttps://c.example/tres.mp4", "https://d.example.mx/cuatro.m3u8"}, enlaces(data, 0, 0));
        // Links already marked "mx" keep their one marker; an "mx" inside the address is no marker.
        assertArrayEquals(new String[]{"mxhttps://a.example/uno.m3u8?token=t", "mxhttps://b.example/dos.m3u8",
                "mxcastNORMhttps://c.example/tres.mp4", "mxhttps://d.example.mx/cuatro.m3u8"}, enlaces(data, 1, 0));
        // CASTT wins over MX; "mx" and "cast" links stay as they are.
        assertArrayEquals(new String[]{"casthttps://a.example/uno.m3u8?token=t", "mxhttps://b.example/dos.m3u8",
                "castNORMhttps://c.example/tres.mp4", "casthttps://d.example.mx/cuatro.m3u8"}, enlaces(data, 1, 1));
    }

    @Test
    public void cadaMarcadorAbreSuDestino() {
        String mpd = "https://channels.example/dash/diez.mpd";
        String licencia = "https://channels.example/licencia";
        String ocho = PAGINA + "°https://channels.example/";
        // Each row holds the link put in DATA, the activity expected (null for none), then pairs
        // of extra key and expected value. For example, FIREUser plus PAGINA opens RepExoplayer
        // with URL = PAGINA, a desktop user agent and referer si, while bare PAGINA gets user
        // agent PuraTV and referer no. OBCA4 keeps the ° and second address inside URL, while
        // DASHCA splits at ° into Url and Licencia.
        String[][] tabla = {
                {PAGINA, RepExoplayer.class.getName(), "URL", PAGINA, "userAgent", "PuraTV", "referer", "no"},
                {"FIREUser" + PAGINA, RepExoplayer.class.getName(), "URL", PAGINA, "userAgent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0", "referer", "si"},
                {"FYT" + PAGINA, Navegador8.class.getName(), "URL", PAGINA},
                {"OBCANAL" + PAGINA, Navegador8.class.getName(), "URL", PAGINA},
                {"OBPERSO" + PAGINA, Navegador8.class.getName(), "URL", PAGINA},
                {"CDFPRIV" + PAGINA, Navegador8.class.getName(), "URL", PAGINA},
                {"CLOROX" + PAGINA, Navegador8.class.getName(), "URL", PAGINA},
                {"OBFLAT" + PAGINA, Navegador8.class.getName(), "URL", PAGINA},
                {"OBDAZH" + PAGINA, Navegador8.class.getName(), "URL", PAGINA},
                {"OBPDAZH" + PAGINA, Navegador8.class.getName(), "URL", PAGINA},
                {"NORM" + PAGINA, Reproductor.class.getName(), "URL", PAGINA},
                {"OBCA2" + PAGINA, AdvancedWebview2.class.getName(), "URL", PAGINA},
                {"OBINVERT" + PAGINA, NavegadorInvert.class.getName(), "URL", PAGINA},
                {"OBCAINV" + PAGINA, AdvancedWebview3.class.getName(), "URL", PAGINA},
                {"OBCA3" + PAGINA, AdvancedWebview4.class.getName(), "URL", PAGINA},
                {"OBCA4" + ocho, AdvancedWebview6.class.getName(), "URL", ocho},
                {"DASHCA" + mpd + "°" + licencia, RepExoplayer5.class.getName(), "Url", mpd, "Licencia", licencia},
                {"KKTSTKK" + PAGINA, null},
                {"https://tv.example.mx/vivo.m3u8", RepExoplayer.class.getName(), "URL", "https://tv.example.mx/vivo.m3u8"}};
        // Every channel gets the same name and logo, so only the link differs between cards.
        List<String> data = new ArrayList<>();
        for (String[] fila : tabla) {
            data.add(fila[0]);
            data.add("Canal");
            data.add("logo.png");
        }
        // MX and CASTT are both 0 and no link here ends in token=, so each link reaches the click
        // unchanged.
        Cine cine = cine(data.toArray(new String[0]), 0, 0);
        for (int i = 0; i < tabla.length; i++) {
            // A fresh card is made and clicked for each row; getNextStartedActivity takes the
            // intent off the queue, so each check sees only what that click started.
            tarjeta(cine, i).itemView.performClick();
            Intent abierto = shadowOf(cine).getNextStartedActivity();
            if (tabla[i][1] == null) {
                // KKTSTKK must start nothing; the link is used as the failure message.
                assertNull(tabla[i][0], abierto);
                continue;
            }
            assertEquals(tabla[i][0], tabla[i][1], abierto.getComponent().getClassName());
            for (int k = 2; k < tabla[i].length; k += 2) {
                // Extras are compared pairwise from index 2, with keys at even and expected values
                // at odd indexes.
                assertEquals(tabla[i][0], tabla[i][k + 1], abierto.getStringExtra(tabla[i][k]));
            }
        }
    }

    @Test
    public void mxPlayerPresenteYAusente() {
        // With the MX package not installed, the tap falls back to a market: intent for that
        // package, plus a toast.
        Cine cine = cine(new String[]{"mx" + PAGINA, "Canal", "logo.png"}, 0, 0);
        tarjeta(cine, 0).itemView.performClick();
        assertEquals("market://details?id=" + MX, shadowOf(cine).getNextStartedActivity().getDataString());
        assertEquals("MXPlayer No Instalado Por Favor Instale para Utilizar esta Funcion", ShadowToast.getTextOfLatestToast());

        // With no store to take market: links, the store's web page opens instead.
        String web = "https://play.google.com/store/apps/details?id=" + MX;
        // Registers an activity that resolves only the store's https page. With checkActivities
        // on, starting an intent nothing resolves throws, so the market: start fails and the tap
        // opens the web page instead.
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "navegador";
        navegador.activityInfo.name = "Navegador";
        shadowOf(cine.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), navegador);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tarjeta(cine, 0).itemView.performClick();
        assertEquals(web, shadowOf(cine).getNextStartedActivity().getDataString());
        // Turned off again so that later starts in this test are recorded without a resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        PackageInfo mx = new PackageInfo();
        mx.packageName = MX;
        // Once the package is installed, the tap sends ACTION_VIEW straight to it with the page as
        // data, an mp4 type, the headers as a flat key-value array and the secure-URI flag.
        shadowOf(cine.getPackageManager()).installPackage(mx);
        tarjeta(cine, 0).itemView.performClick();
        Intent reproductor = shadowOf(cine).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reproductor.getAction());
        assertEquals(MX, reproductor.getPackage());
        assertEquals(PAGINA, reproductor.getDataString());
        assertEquals("video/mp4", reproductor.getType());
        assertArrayEquals(new String[]{"User-Agent", "PuraTV"}, reproductor.getStringArrayExtra(CanalAdapter.EXTRA_HEADERS));
        assertTrue(reproductor.getBooleanExtra(CanalAdapter.EXTRA_SECURE_URI, false));
    }

    /**
     * Builds Cine from a bare intent with token t, so each test chooses MX and CASTT per call.
     */
    private static Cine cine(String[] data, int mx, int castt) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Cine.class);
        intent.putExtra("MX", mx);
        intent.putExtra("CASTT", castt);
        intent.putExtra("TOKEN", "t");
        intent.putExtra("DATA", data);
        return Robolectric.buildActivity(Cine.class, intent).setup().get();
    }

    private static String[] enlaces(String[] data, int mx, int castt) {
        Cine cine = cine(data, mx, castt);
        // One link per triple; data.length / 3 drops any trailing partial triple.
        String[] enlaces = new String[data.length / 3];
        for (int i = 0; i < enlaces.length; i++) {
            enlaces[i] = tarjeta(cine, i).currentItem.getLink();
        }
        return enlaces;
    }

    /** The card the grid shows for position i, as the RecyclerView makes and binds it. */
    @SuppressWarnings("unchecked")
    private static CanalAdapter.CanalViewHolder tarjeta(Cine cine, int i) {
        RecyclerView grilla = cine.findViewById(R.id.reciclador);
        RecyclerView.Adapter<CanalAdapter.CanalViewHolder> adaptador = grilla.getAdapter();
        // View type 0 is passed, and the card is never attached to the grid, so it works for
        // positions that are off screen.
        CanalAdapter.CanalViewHolder tarjeta = adaptador.createViewHolder(grilla, 0);
        adaptador.bindViewHolder(tarjeta, i);
        return tarjeta;
    }
}
