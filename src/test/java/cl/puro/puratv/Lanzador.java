/*
 * Runs the app inside Robolectric from a command line. main turns its arguments into system
 * properties and runs the nested Sesion test class through JUnit. Sesion starts the app's launch
 * activity, then reads commands line by line. It keeps a stack of activity controllers; each
 * command acts on the top one, or on the dialog that activity shows, and seguir afterwards prints
 * new toasts, builds the activities the app started, destroys finished ones and resumes the new
 * top. Without --web, any http or https connection opened through java.net.URL fails with a
 * host-lookup error; with it, RemoteSites is started and Picasso downloads are redirected through
 * Descargas.
 */
package cl.puro.puratv;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.OkHttp3Downloader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts the app as Android would, with Robolectric as the host, and acts on the screen in front
 * with commands read one per line from a file or standard input (see README, "Start the app").
 * The device is a 360x640 dp phone. Usage: Lanzador [--web] [commands-file]; --web sends the
 * app's requests to stubweb.RemoteSites.
 */
public final class Lanzador {
    public static void main(String[] args) {
        // Any argument other than --web is taken as the commands file; if several are given, the
        // last one wins.
        for (String arg : args) {
            System.setProperty(arg.equals("--web") ? "lanzador.web" : "lanzador.archivo", arg);
        }
        // Sesion runs as a JUnit test so Robolectric's runner sets up the sandbox; failures print
        // their traces, and the exit code is 0 only if the session passed.
        Result result = new JUnitCore().run(Sesion.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Picasso's downloads, whatever client the app builds them with: with --web each request goes to
     * the replacement's address for its host, as the app's other requests do.
     */
    @Implements(OkHttp3Downloader.class)
    public static class Descargas {
        /**
         * The downloader instance being shadowed, handed to the direct call so the real load runs
         * on it.
         */
        @RealObject
        private OkHttp3Downloader descargador;

        @Implementation
        protected Response load(Request pedido) throws IOException {
            // Only with --web: the request is rebuilt with the local address RemoteSites gives for
            // its URL, keeping the rest of the request from newBuilder.
            if (System.getProperty("lanzador.web") != null) {
                pedido = pedido.newBuilder().url(stubweb.RemoteSites.local(pedido.url().url())).build();
            }
            // Calls the real OkHttp3Downloader.load through the reflector's @Direct method, which
            // bypasses this shadow and so avoids recursing into it.
            return reflector(Descargador.class, descargador).load(pedido);
        }

        @ForType(OkHttp3Downloader.class)
        interface Descargador {
            @Direct
            Response load(Request pedido) throws IOException;
        }
    }

    /** The session, run in Robolectric's sandbox; surefire does not pick up a nested class. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Descargas.class, instrumentedPackages = "com.squareup.picasso")
    public static class Sesion {
        /**
         * Activities in start order, with the one in front on top; each is kept as a controller so
         * its lifecycle can be driven.
         */
        private final Deque<ActivityController<? extends Activity>> pila = new ArrayDeque<>();
        /**
         * The activity last brought to resumed; seguir compares it with the top to tell when a
         * screen has come back to the front and must be restarted and resumed.
         */
        private Activity reanudada;
        /**
         * Number of toasts already printed, so each command prints only a newly shown one.
         */
        private int avisos;

        @Test
        public void sesion() throws Exception {
            if (System.getProperty("lanzador.web") != null) {
                stubweb.RemoteSites.start();
            } else {
                // Offline mode; the factory can be set only once per JVM, and returning null for
                // other protocols leaves their default handlers in place.
                URL.setURLStreamHandlerFactory(p -> p.startsWith("http") ? new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws UnknownHostException {
                        throw new UnknownHostException("Unable to resolve host \"" + u.getHost() + "\"");
                    }
                } : null);
            }
            Application app = RuntimeEnvironment.getApplication();
            // The launcher intent from the manifest starts the first screen, as tapping the app
            // icon would.
            abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            seguir();
            String archivo = System.getProperty("lanzador.archivo");
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    archivo == null ? System.in : new FileInputStream(archivo), StandardCharsets.UTF_8));
            // Stops when input ends or when the last activity has finished.
            for (String linea; !pila.isEmpty() && (linea = in.readLine()) != null; ) {
                if (!linea.isBlank()) {
                    // Echoes each command when reading from a file or from piped input, so the
                    // output reads as a transcript.
                    if (archivo != null || System.console() == null) {
                        System.out.println("> " + linea);
                    }
                    try {
                        // The first word is the command and the rest, inner spaces kept, is its
                        // argument; for example, type txt hello world gives the command type and
                        // the argument txt hello world.
                        String[] o = linea.trim().split("\\s+", 2);
                        orden(o[0], o.length > 1 ? o[1] : "");
                        seguir();
                    } catch (Exception | LinkageError e) {
                        System.out.println("error: " + e + (dialogo() != null ? " (a dialog is in front)" : ""));
                        if (!(e instanceof IllegalArgumentException)) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            System.out.println(pila.isEmpty() ? "app closed" : "end of commands");
        }

        private void orden(String orden, String arg) throws Exception {
            Activity a = pila.peek().get();
            Dialog d = dialogo();
            View pantalla = a.getWindow().getDecorView();
            // Taps, typing and keys go to the dialog's window when one is shown, while screen and
            // shot still draw the activity beneath it.
            View frente = d != null ? d.getWindow().getDecorView() : pantalla;
            switch (orden) {
                case "screen":
                    System.out.println(a.getClass().getSimpleName());
                    listar(pantalla, "  ");
                    if (d != null) {
                        System.out.println("dialog " + d.getClass().getSimpleName());
                        listar(frente, "  ");
                    }
                    break;
                case "tap":
                    tocar(frente, arg);
                    break;
                case "type":
                    // The argument is split once more: the first word is an id name (never a
                    // text), and the rest is the text, or empty if none is given.
                    String[] t = arg.split(" ", 2);
                    ((TextView) uno(frente, t[0], false)).setText(t.length > 1 ? t[1] : "");
                    break;
                case "back":
                case "key":
                    // back maps to KEYCODE_BACK; key takes a KeyEvent name without its prefix, for
                    // example key DPAD_DOWN.
                    int tecla = KeyEvent.keyCodeFromString("KEYCODE_" + (orden.equals("back") ? "BACK" : arg));
                    if (tecla == KeyEvent.KEYCODE_UNKNOWN) {
                        throw new IllegalArgumentException("no such key: " + arg);
                    }
                    // Dialog and Activity are both Window.Callbacks, so the key goes through the
                    // same dispatch a device uses.
                    Window.Callback w = d != null ? d : a;
                    long ahora = SystemClock.uptimeMillis();
                    // Down then up with the same timestamps, so the pair reads as one short press.
                    w.dispatchKeyEvent(new KeyEvent(ahora, ahora, KeyEvent.ACTION_DOWN, tecla, 0));
                    w.dispatchKeyEvent(new KeyEvent(ahora, ahora, KeyEvent.ACTION_UP, tecla, 0));
                    break;
                case "shot":
                    // The bitmap takes the decor view's laid-out pixel size; a decor view filling
                    // the 360x640 dp screen at xhdpi's factor of 2 gives 720x1280.
                    Bitmap bmp = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    pantalla.draw(canvas);
                    if (d != null) {
                        // Over the activity, a black wash at alpha 128 of 255, then the dialog
                        // drawn centred on it, as a device shows a dialog.
                        canvas.drawColor(Color.argb(128, 0, 0, 0));
                        canvas.translate((bmp.getWidth() - frente.getWidth()) / 2f, (bmp.getHeight() - frente.getHeight()) / 2f);
                        frente.draw(canvas);
                    }
                    try (OutputStream out = new FileOutputStream(arg)) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("wrote " + arg + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
                    break;
                case "page":
                    // Only the first WebView in tree order is rendered.
                    List<View> webs = buscar(pantalla, v -> v instanceof WebView, new ArrayList<>());
                    if (webs.isEmpty()) {
                        throw new IllegalArgumentException("no WebView on screen");
                    }
                    Anfitrion.pagina((WebView) webs.get(0));
                    break;
                case "wait":
                    // A second at a time, so that what the background work posts gets its time too.
                    for (long i = arg.isEmpty() ? 5 : Long.parseLong(arg); i > 0; i--) {
                        Anfitrion.esperar();
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    }
                    // A last drain after the final second, so work posted during it has finished
                    // before the next command.
                    Anfitrion.esperar();
                    break;
                default:
                    System.out.println("commands: screen, tap <id|text>, tap <list id> <row>, type <id> <text>, back, key <name>,"
                            + " shot <file.png>, page, wait [seconds]");
            }
        }

        /** The dialog the front activity shows, if any: it takes the taps and back. */
        private Dialog dialogo() {
            // Checked from the newest dialog back; a dialog counts only if it is showing and its
            // context, unwrapped, is the top activity.
            List<Dialog> dialogos = ShadowDialog.getShownDialogs();
            for (int i = dialogos.size() - 1; i >= 0 && !pila.isEmpty(); i--) {
                Context c = dialogos.get(i).getContext();
                // A dialog's context may wrap the activity, so base contexts are followed until an
                // Activity or a non-wrapper is reached.
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (dialogos.get(i).isShowing() && c == pila.peek().get()) {
                    return dialogos.get(i);
                }
            }
            return null;
        }

        /** Prints each visible view with its id name, class and text; containers only when they matter. */
        private static void listar(View v, String sangria) {
            // Hidden or zero-sized views, and everything under them, are left out.
            if (!visible(v)) {
                return;
            }
            String id = nombre(v);
            boolean item = v.getParent() instanceof RecyclerView;
            // A view is printed if it is a leaf, a list row, clickable, a list or a spinner, or
            // has an id on a class outside the platform; other containers only pass their children
            // on.
            if (!(v instanceof ViewGroup) || item || v.isClickable() || v instanceof RecyclerView || v instanceof Spinner
                    || id != null && !v.getClass().getName().matches("(com\\.)?android.*")) {
                // Rows show their adapter position in brackets, and class names are cut to their
                // last segment, so androidx.recyclerview.widget.RecyclerView prints as
                // RecyclerView.
                String s = sangria + (item ? "[" + ((RecyclerView) v.getParent()).getChildAdapterPosition(v) + "] " : "")
                        + (id != null ? id + " " : "") + v.getClass().getName().replaceAll(".*[.$]", "")
                        + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
                if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                    // The rows printed beneath, one step deeper, are the ones bound at the moment,
                    // which can be fewer than the item count.
                    s += " (" + ((RecyclerView) v).getAdapter().getItemCount() + " items; bound:)";
                }
                for (int i = 0; v instanceof Spinner && i < ((Spinner) v).getCount(); i++) {
                    s += (i == 0 ? " items: " : ", ") + ((Spinner) v).getItemAtPosition(i);
                }
                System.out.println(s);
            }
            // A spinner's children are skipped because its items were already listed; a list's
            // rows and their contents are indented one more step.
            for (int i = 0; v instanceof ViewGroup && !(v instanceof Spinner) && i < ((ViewGroup) v).getChildCount(); i++) {
                listar(((ViewGroup) v).getChildAt(i), item || v instanceof RecyclerView ? sangria + "  " : sangria);
            }
        }

        private static boolean visible(View v) {
            // isShown checks the view and all its ancestors, and the size test rules out views not
            // yet laid out.
            return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
        }

        private static String nombre(View v) {
            try {
                // An id with no resource name makes getResourceEntryName throw, and is treated as
                // no id.
                return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The views under v that p accepts, in the order of the view tree. */
        private static List<View> buscar(View v, Predicate<View> p, List<View> hallados) {
            // Depth-first, parent before children, so the first match is the earliest view in the
            // tree.
            if (p.test(v)) {
                hallados.add(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                buscar(((ViewGroup) v).getChildAt(i), p, hallados);
            }
            return hallados;
        }

        /** The first visible view with this id name or, if texto, this text. */
        private static View uno(View raiz, String clave, boolean texto) {
            // Matches by id name always, and by trimmed text only when texto is set.
            List<View> hallados = buscar(raiz, v -> visible(v) && (clave.equals(nombre(v)) || texto
                    && v instanceof TextView && clave.equals(((TextView) v).getText().toString().trim())), new ArrayList<>());
            if (hallados.isEmpty()) {
                throw new IllegalArgumentException("not on screen: " + clave);
            }
            return hallados.get(0);
        }

        /**
         * Picks a spinner's item, clicks row n of a list named "id n", or clicks a view by id name or
         * text where a finger would: its clickable parent.
         */
        private static void tocar(View raiz, String clave) {
            // A key made of a word, a space and digits is first tried as a list id and row; if no
            // visible list has that id, the whole key is tried as a text, for example Canal 2.
            Matcher fila = Pattern.compile("(\\S+) (\\d+)").matcher(clave);
            List<View> listas = fila.matches() ? buscar(raiz, v -> visible(v) && v instanceof RecyclerView
                    && fila.group(1).equals(nombre(v)), new ArrayList<>()) : List.of();
            if (!listas.isEmpty()) {
                RecyclerView lista = (RecyclerView) listas.get(0);
                int n = Integer.parseInt(fila.group(2));
                // Scrolls first so the row gets a view holder; idle lets the layout run.
                lista.scrollToPosition(n);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder h = lista.findViewHolderForAdapterPosition(n);
                if (h == null) {
                    throw new IllegalArgumentException("no row " + fila.group(2) + " in " + fila.group(1));
                }
                h.itemView.performClick();
                return;
            }
            // Next come spinners: a key equal to an item's text selects that item in the first
            // spinner that has it.
            for (View s : buscar(raiz, v -> visible(v) && v instanceof Spinner, new ArrayList<>())) {
                for (int i = 0; i < ((Spinner) s).getCount(); i++) {
                    if (clave.equals(String.valueOf(((Spinner) s).getItemAtPosition(i)))) {
                        ((Spinner) s).setSelection(i);
                        return;
                    }
                }
            }
            View v = uno(raiz, clave, true);
            View c = v;
            // Walks up to the nearest ancestor that would take the tap; if there is none, the view
            // itself is clicked.
            while (!c.hasOnClickListeners() && !c.isClickable() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            View blanco = c.hasOnClickListeners() || c.isClickable() ? c : v;
            if (!blanco.isEnabled()) {
                // A device's touch does not reach a disabled view.
                throw new IllegalArgumentException("disabled: " + clave);
            }
            blanco.performClick();
        }

        /** Builds the app's screen for the intent, as Android does, and puts it in front. */
        private void abrir(Intent intent) throws ClassNotFoundException {
            // Before the screen exists, the http extras of its intent are registered with the
            // media shadows, so a player created in onCreate finds them.
            Anfitrion.medios(intent);
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The old top is paused before the new screen is set up and stopped only once that has
            // succeeded; if setup throws, it is resumed again.
            ActivityController<? extends Activity> antes = pila.peek();
            if (antes != null) {
                antes.pause();
            }
            try {
                pila.push(Robolectric.buildActivity(clase, intent).setup());
            } catch (RuntimeException | LinkageError e) {
                if (antes != null) {
                    antes.resume();
                }
                // The failure is reported as the new screen stopping; the stack is unchanged, so
                // the session carries on with the previous screen.
                throw new IllegalStateException(clase.getSimpleName() + " stopped: " + e, e);
            }
            if (antes != null) {
                antes.stop();
            }
            reanudada = pila.peek().get();
            System.out.println("start " + clase.getSimpleName() + extras(intent));
        }

        /** After a command: prints a new toast, follows the activities started, drops finished ones. */
        private void seguir() throws ClassNotFoundException {
            // Idle first so work posted by the command, such as starting an activity, has run.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > avisos) {
                avisos = ShadowToast.shownToastCount();
                System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            Application app = RuntimeEnvironment.getApplication();
            // Each started intent is taken once; only intents that resolve to this app's package
            // are built, and the rest are printed.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
                if (r != null && r.activityInfo.packageName.equals(app.getPackageName())) {
                    abrir(i);
                } else {
                    System.out.println("intent for another app (not followed): " + i.getAction() + " " + i.getDataString()
                            + (i.getPackage() != null ? " package=" + i.getPackage() : "") + extras(i));
                }
            }
            // Iterates over a copy because finished controllers are removed from the stack inside
            // the loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(pila)) {
                if (c.get().isFinishing()) {
                    // Only the resumed activity still needs pause and stop before destroy; the
                    // others were stopped when they were covered.
                    if (c.get() == reanudada) {
                        c.pause().stop();
                    }
                    pila.remove(c.destroy());
                    System.out.println("finish " + c.get().getClass().getSimpleName());
                }
            }
            // If the top differs from the last resumed activity because the one in front finished,
            // the top is restarted and resumed, as when returning to a screen.
            if (!pila.isEmpty() && pila.peek().get() != reanudada) {
                reanudada = pila.peek().restart().resume().get();
                System.out.println("back to " + reanudada.getClass().getSimpleName());
            }
            // Each VideoView on the front screen gets its prepared or error callback for a newly
            // set URI; Anfitrion.video skips a URI it has already prepared.
            for (View v : pila.isEmpty() ? List.<View>of() : buscar(reanudada.getWindow().getDecorView(), v -> v instanceof VideoView, new ArrayList<>())) {
                Anfitrion.video((VideoView) v);
            }
            // Idle again so the work those callbacks post runs before the next command.
            shadowOf(Looper.getMainLooper()).idle();
        }

        private static String extras(Intent intent) {
            Bundle b = intent.getExtras();
            StringBuilder s = new StringBuilder();
            for (String k : b == null ? List.<String>of() : b.keySet()) {
                Object v = b.get(k);
                String t = v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v);
                // Arrays print their elements; a value longer than 80 characters is cut to 77 plus
                // ..., so a 100-character link shows as 80 characters.
                s.append(' ').append(k).append('=').append(t.length() > 80 ? t.substring(0, 77) + "..." : t);
            }
            return s.toString();
        }
    }
}
