package cl.puro.puratv;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Pelicula;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own AdvancedWebView listener, so page start, finish and error callbacks
 * arrive in the methods below.
 */
public class AnimeBuscador extends AppCompatActivity implements AdvancedWebView.Listener {
    InterstitialAd mInterstitialAd;

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;

    /**
     * Raw list of Pelicula entries handed to the adapter; onPostExecute only ever appends to it.
     */
    List items = new ArrayList();
    LinearLayout contenedor;
    ProgressDialog pDialog;
    /**
     * Grid position the D-pad handler scrolls to; it starts at 1 and is kept between 0 and
     * items.size().
     */
    int posici=1;

    private AdvancedWebView mWebView;
    /**
     * Page HTML written by the WebView client, or emptied on error, and read by SubCargaSeries;
     * each write is followed by a new task.
     */
    String DataWeb;

    JSONObject DataTMDB;
    JSONArray ArraySeries1;

    /**
     * Parallel lists: index i in each describes the same search result, and doInBackground appends
     * to all three together.
     */
    List<String> linkSerFlix;
    List<String> NomSerFlix;
    List<String> PortdSerFlix;
    String NombreBusqueda;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animebuscador);



        mInterstitialAd = new InterstitialAd(AnimeBuscador.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest= new AdRequest.Builder().build();
        AdView adView= findViewById(R.id.adView);
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the interstitial as soon as it finishes loading.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

        });


        // Not cancelable, so it blocks the screen until onPostExecute dismisses it.
        pDialog= new ProgressDialog(AnimeBuscador.this);

        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Anime...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        // The launching intent must carry extras with a "Busqueda" string; getExtras() returns
        // null when there are none.
        NombreBusqueda = (String) getIntent().getExtras().get("Busqueda");

        String ns = getApplicationContext().NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
        Random random=new Random();
        // nextInt(100) + 1 gives 1 to 100, so the notification below is posted for 71 to 100,
        // about 30% of launches.
        int NumNotif = random.nextInt(100) + 1;

        if(NumNotif>70) {
            // Clears this app's earlier notifications before posting id 1.
            notificationManager.cancelAll();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setContentTitle("PuraTV");
            builder.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");
            notificationManager.notify(1, builder.build());
        }

        // permitAll lifts StrictMode thread checks, so network or disk work on the main thread is
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Shown before the page load starts; it stays up through the load and the parse.
        pDialog.show();


        mWebView = findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("Mozilla Firefox Build/RB3N5C; wv)");
        mWebView.setListener(this, this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other navigation, a redirect among them, is followed as usual.
                if (!url.startsWith("source://")) {
                    return false;
                }
                try {
                    // encodeURI leaves "+" as it is, so it is kept from turning into a space.
                    DataWeb = URLDecoder.decode(url.replace("+", "%2B"),"UTF-8");
                    // Each captured page starts its own parse task.
                    new SubCargaSeries().execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // When this load completes, onPageFinished triggers the HTML capture.
        mWebView.loadUrl("https://www3.animeflv.net/browse?q="+NombreBusqueda);
        Log.d("DataAnime","https://www3.animeflv.net/browse?q="+NombreBusqueda);
    }
    @Override
    public void onPageStarted(String url, Bitmap favicon) {}

    @Override
    public void onPageFinished(String url) {
        // Navigate to a source:// URL carrying the page HTML, caught in shouldOverrideUrlLoading
        mWebView.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);");
    }
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // No page to read back: the parse runs on nothing and closes the dialog.
        DataWeb = "";
        new SubCargaSeries().execute();
    }
    @Override
    public void onExternalPageRequest(String url) {}

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * Parses DataWeb off the main thread, then builds the grid on it; results pass between the two
     * steps through the activity's list fields.
     */
    private class SubCargaSeries extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The lists are recreated on each run, so they hold only this parse's results
                // while items keeps the earlier ones.
                linkSerFlix= new ArrayList<>();
                NomSerFlix= new ArrayList<>();
                PortdSerFlix= new ArrayList<>();

                StringBuilder buf=new StringBuilder();
                final ByteArrayInputStream is = new ByteArrayInputStream(DataWeb.getBytes(StandardCharsets.UTF_8));
                BufferedReader in=new BufferedReader (new InputStreamReader(is));
                String line;
                // readLine drops line breaks, so the joined text has none, and the regex below,
                // whose dot does not match newlines, can still span a whole article.
                while ((line=in.readLine())!=null) {
                    buf.append(line);
                }
                in.close();

                String DataWb = buf.toString();

                // The lazy .*? stops at the first closing article tag, so each match is one result
                // card.
                String patt = "<article class=\"Anime alt B\">(.*?)</article>";
                Pattern p = Pattern.compile(patt);
                Matcher m = p.matcher(DataWb);
                // If any marker below is missing, indexOf returns -1 and substring throws. The
                // catch in the loop then skips that result alone.
                while (m.find()) {
                    String articulo = m.group();
                    try {
                        String TempHref = articulo.substring(articulo.indexOf("<a href=\""));
                        // Link runs from the first anchor to the image div, e.g. <a
                        // href="/anime/x"><div class="Image fa-play-circle gives "/anime/x".
                        String Temp2Href = TempHref.substring(0, TempHref.indexOf("\"><div class=\"Image fa-play-circle"));
                        TempHref = Temp2Href.replace("<a href=\"", "");

                        // Cover is the first src=" value up to the next "><, e.g.
                        // src="/img/1.jpg"><... gives "/img/1.jpg".
                        String TempImg = articulo.substring(articulo.indexOf("src=\""));
                        String TempImg2 = TempImg.substring(0, TempImg.indexOf("\"><"));
                        TempImg = TempImg2.replace("src=\"", "");

                        String NomSer = articulo.substring(articulo.indexOf("<h3 class=\"Title\">"));
                        String Temp2NomSer = NomSer.substring(0, NomSer.indexOf("</h3></a>"));
                        NomSer = Temp2NomSer.replace("<h3 class=\"Title\">", "");

                        String NomTag = articulo.substring(articulo.indexOf("class=\"Type"));
                        // Type is the text between the first > after class="Type and the first
                        // </span>, e.g. class="Type tv">Anime</span> gives "Anime".
                        String TempNomTag = NomTag.substring(NomTag.indexOf(">")+1, NomTag.indexOf("</span>"));
                        NomTag = TempNomTag.replace("class=\"Type", "");

                        linkSerFlix.add(TempHref);
                        // A title "Naruto" with type "Anime" is stored as "Naruto (Anime)".
                        NomSerFlix.add(NomSer+" (" + NomTag +")");
                        PortdSerFlix.add(TempImg);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                // A failure before the loop leaves the lists empty or partly filled; onPostExecute
                // still runs and closes the dialog.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            contenedor = findViewById(R.id.contenedor);
            // The lists are never null here because doInBackground assigns them before anything
            // that can throw.
            for(int i=0; i<linkSerFlix.size();i++){
                items.add(new Pelicula(NomSerFlix.get(i), linkSerFlix.get(i), PortdSerFlix.get(i), ""));

            }
            pDialog.dismiss();
            // recycler is assigned only here, after the first parse finishes.
            recycler = findViewById(R.id.reciclador);
            recycler.setHasFixedSize (true);
            // Three items per row.
            recycler.setLayoutManager( new GridLayoutManager(AnimeBuscador.this, 3));
            // A new adapter over the whole items list is set on each run.
            adapter = new Anime1Adapter(items);
            recycler.setAdapter(adapter);
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Acts on key down, including auto-repeats, and ignores the release.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // Scrolls to the current posici before moving it, so the scroll trails the counter
                // by one step; with posici at 1, UP scrolls to 1 and then sets 0.
                recycler.smoothScrollToPosition(posici);
                if (posici>0){
                    posici=posici-1;
                }

            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                recycler.smoothScrollToPosition(posici);
                posici++;
                // Caps the counter at items.size(), one past the last index.
                if (posici > items.size()) {
                    posici = items.size();
                }



            }



        }
        // The event is always passed on, so default focus navigation still runs.
        return super.dispatchKeyEvent(event);
    }
    /**
     * Fetches a URL with GET through a Firebase Performance instrumented connection and joins the
     * lines with no separators. It reads with the platform default charset and throws on any
     * connection or read error.
     */
    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return result.toString();
    }
    /**
     * Turns HTML entities for lowercase accented vowels and ñ into plain letters, so
     * "Espa&ntilde;ol" becomes "Espanol". Uppercase entities are left as they are. The patterns
     * hold no regex metacharacters, so replaceAll matches them literally.
     */
    public static String limpTild(String caracteres){
        String Temp = caracteres.replaceAll("&aacute;", "a");
        String temp2 = Temp.replaceAll("&eacute;", "e");
        String Temp3 = temp2.replaceAll("&iacute;", "i");
        String Temp4 = Temp3.replaceAll("&oacute;", "o");
        String Temp5 = Temp4.replaceAll("&uacute;", "u");
        String Temp6 = Temp5.replaceAll("&ntilde;", "n");

        return Temp6;
    }
}
