package cl.puro.puratv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of running the app under Robolectric, shared by the launcher and the tests: the
 * page renderer of a WebView, and the media shadows' knowledge of which streams can be played.
 */
public final class Anfitrion {
    /** Media, playlist, subtitle and script URLs named in markup, quoted or as an attribute; or a frame's source. */
    private static final Pattern RECURSO = Pattern.compile(
            "[\"'=(]\\s*([^\"'\\s<>()]+\\.(?:m3u8|mp4|mp3|mpd|ts|srt|vtt|js)(?:\\?[^\"'\\s<>()]*)?)[\"'\\s>)]"
                    + "|<iframe\\b[^>]*?\\ssrc=[\"']?([^\"'\\s>]+)");
    /** The URI each VideoView was last prepared for. */
    private static final Map<VideoView, String> VIDEOS = new WeakHashMap<>();
    private static final String SIN_CODIFICAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789;,/?:@&=+$-_.!~*'()#";

    private Anfitrion() {
    }

    /**
     * Renders the page last loaded into the WebView as a browser tells its client: started, each
     * resource and frame the markup names, finished; and answers a request for the page's own source.
     */
    public static void pagina(WebView web) throws IOException {
        ShadowWebView sombra = shadowOf(web);
        String url = sombra.getLastLoadedUrl();
        String html;
        if (url == null || url.startsWith("javascript:")) {
            if (sombra.getLastLoadDataWithBaseURL() == null) {
                throw new IllegalStateException("no page loaded into the WebView since its last render");
            }
            url = sombra.getLastLoadDataWithBaseURL().baseUrl;
            html = sombra.getLastLoadDataWithBaseURL().data;
        } else {
            html = leer(url, sombra.getLastAdditionalHttpHeaders(), web.getSettings().getUserAgentString());
        }
        WebViewClient cliente = sombra.getWebViewClient();
        cliente.onPageStarted(web, url, null);
        Matcher m = RECURSO.matcher(html);
        while (m.find() && !sombra.wasDestroyCalled()) {
            cliente.onLoadResource(web, new URL(new URL(url), m.group(m.group(1) != null ? 1 : 2)).toString());
        }
        if (!sombra.wasDestroyCalled()) {
            cliente.onPageFinished(web, url);
            String pedido = sombra.getLastLoadedUrl();
            if (pedido != null && pedido.startsWith("javascript:") && pedido.contains("'source://'")) {
                cliente.shouldOverrideUrlLoading(web, "source://" + encodeURI(html));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells the media shadows that each served stream the intent names can be played. */
    public static void medios(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        for (String clave : extras.keySet()) {
            Object valor = extras.get(clave);
            if (valor instanceof String && ((String) valor).startsWith("http")) {
                try {
                    leer((String) valor, null, null);
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) valor),
                            new ShadowMediaPlayer.MediaInfo(60000, 0));
                } catch (IOException e) {
                    // Not served: MediaPlayer fails to open it, as a device's does.
                    ShadowMediaPlayer.addException(DataSource.toDataSource((String) valor), e);
                }
            }
        }
    }

    /**
     * Prepares a VideoView's new URI as a device's media player does: its OnPreparedListener is
     * called for a served stream, its OnErrorListener for one that is not.
     */
    public static void video(VideoView vista) {
        ShadowVideoView sombra = shadowOf(vista);
        String uri = sombra.getVideoURIString();
        if (uri == null || uri.equals(VIDEOS.put(vista, uri))) {
            return;
        }
        try {
            leer(uri, null, null);
            if (sombra.getOnPreparedListener() != null) {
                sombra.getOnPreparedListener().onPrepared(new MediaPlayer());
            }
        } catch (IOException e) {
            if (sombra.getOnErrorListener() != null) {
                sombra.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /**
     * Runs the main looper and the app's background work until both are idle (ten seconds at
     * most): AsyncTasks, threads of the app's own that are still running, and Picasso's downloads.
     */
    public static void esperar() throws InterruptedException {
        int quietas = 0;
        for (int i = 0; i < 500 && quietas < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean ocupado = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                ocupado |= t.isAlive() && t.getContextClassLoader() == Anfitrion.class.getClassLoader()
                        && (t.getName().startsWith("Thread-") || t.getName().matches("Picasso-(?!Idle|Dispatcher|Stats|refQueue).*"));
            }
            quietas = ocupado ? 0 : quietas + 1;
            Thread.sleep(20);
        }
    }

    static String leer(String url, Map<String, String> cabeceras, String agente) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (agente != null) {
            conn.setRequestProperty("User-Agent", agente);
        }
        if (cabeceras != null) {
            for (Map.Entry<String, String> c : cabeceras.entrySet()) {
                conn.setRequestProperty(c.getKey(), c.getValue());
            }
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** JavaScript's encodeURI. */
    static String encodeURI(String texto) {
        StringBuilder sb = new StringBuilder();
        for (byte b : texto.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c < 128 && SIN_CODIFICAR.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
