package cl.puro.puratv;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import java.io.InputStream;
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
 * Listens for AdvancedWebView page events; of these callbacks only onPageFinished and onPageError
 * do any work.
 */
public class Anime1 extends AppCompatActivity implements AdvancedWebView.Listener{

    EditText Busqueda;
    Button Busquedabtn;
    String NombreBusqueda;
    private AdvancedWebView mWebView;
    /**
     * Decoded HTML of the last page, written by shouldOverrideUrlLoading or onPageError and read
     * by SubCargaSeries on its worker thread.
     */
    String DataWeb;
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    /**
     * Parallel lists filled by SubCargaSeries: entry i of each of the three lists describes the
     * same article.
     */
    List<String> linkSerFlix;
    List<String> NomSerFlix;
    List<String> PortdSerFlix;
    InterstitialAd mInterstitialAd;
    ProgressDialog pDialog;
    JSONObject DataTMDB;
    JSONArray ArraySeries1;
    /**
     * Grid position the next D-pad press scrolls to; dispatchKeyEvent keeps it between 0 and
     * items.size().
     */
    int posici = 1;
    LinearLayout contenedor;
    /**
     * The same list instance is handed to Anime1Adapter, so what SubCargaSeries appends here is
     * what the grid shows and what dispatchKeyEvent measures.
     */
    List items = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anime1);
        mWebView = findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("Mozilla Firefox Build/RB3N5C; wv)");
        mWebView.setListener(this, this);
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view,url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other navigation, a redirect among them, is followed as usual.
                if (!url.startsWith("source://")) {
                    return false;
                }
                try {
                    // encodeURI leaves "+" as it is, so it is kept from turning into a space.
                    DataWeb = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
                    // The parse runs on a background thread and its results reach the UI only in
                    // onPostExecute.
                    new SubCargaSeries().execute();
                    // This dismisses the dialog only if items already holds entries from an
                    // earlier parse; otherwise onPostExecute dismisses it.
                    DisablePdialog();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }

        });
        // Once this page loads, onPageFinished starts the read-back of its HTML.
        mWebView.loadUrl("https://www3.animeflv.net/browse?order=updated");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();

        AdView mAdView = findViewById(R.id.adView);

        mInterstitialAd.loadAd(adRequest);

        // The interstitial is shown as soon as it finishes loading, with no user action in
        // between.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        pDialog = new ProgressDialog(Anime1.this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Anime...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // nextInt(100)+1 gives 1 to 100, so the values 71 to 100, 30 out of 100, post the
        // notification.
        int numAleatorio = new Random().nextInt(100) + 1;
        final NotificationManager notif=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if(numAleatorio>70) {
            // Earlier notifications are cleared first, and the fixed id 1 replaces any earlier one
            // posted here.
            notif.cancelAll();
            NotificationCompat.Builder notificacion = new NotificationCompat.Builder(getApplicationContext());
            notificacion.setSmallIcon(R.mipmap.ic_launcher);
            notificacion.setAutoCancel(true);
            notificacion.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            notificacion.setContentTitle("PuraTV");
            notificacion.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");
            notif.notify(1, notificacion.build());
        }

        // Allows network and disk work on the main thread without StrictMode raising a violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The dialog is not cancelable, so it stays up until a parse finishes or DisablePdialog
        // finds items.
        pDialog.show();
        Busqueda = findViewById(R.id.BuscarSerie);
        Busquedabtn = findViewById(R.id.btnBusqserie);
        Busquedabtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty and only shows a hint.
                if(Busqueda.getText().toString().trim().equals("")){
                    Toast.makeText(Anime1.this, "Ingresa el titulo del anime que deseas buscar.", Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(Anime1.this, AnimeBuscador.class);
                    intent.putExtra("Busqueda",""+Busqueda.getText());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }


    @Override
    public void onPageFinished(String url) {
        // Hand the rendered HTML back to shouldOverrideUrlLoading as a source:// URL
        mWebView.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);");
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // No page to read back: the parse runs on nothing and closes the dialog.
        DataWeb = "";
        new SubCargaSeries().execute();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key-down and repeats, not on key-up, and hands every event on to super
        // afterward.
        if (event.getAction() != KeyEvent.ACTION_UP){
            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP) {
                // The scroll uses posici before it moves. From posici 1, an up press scrolls to 1
                // and leaves posici at 0. A further press scrolls to 0, and posici stays 0.
                recycler.smoothScrollToPosition(posici);
                if (posici > 0) {
                    posici--;
                }
            }

            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN) {
                // With 5 items and posici 4, a down press scrolls to 4, posici becomes 5 and is
                // then held at 5.
                recycler.smoothScrollToPosition(posici);
                posici++;
                if (posici > items.size()) {
                    posici = items.size();
                }
            }
        }
        return super.dispatchKeyEvent(event);
        // If you return true here, you eat the event and nothing will happen
    }

    private class SubCargaSeries extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Fresh lists on each run, so they hold only the current page's articles.
                linkSerFlix = new ArrayList<>();
                NomSerFlix = new ArrayList<>();
                PortdSerFlix = new ArrayList<>();

                StringBuilder html = new StringBuilder();
                String rline;
                InputStream is = new ByteArrayInputStream(DataWeb.getBytes(StandardCharsets.UTF_8));

                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                // Lines are joined with no separator, so the page becomes one line. The regex
                // below, whose dot does not match line breaks, can then match articles that
                // spanned several lines.
                while ((rline = rd.readLine()) != null) {
                    html.append(rline);
                }
                rd.close();
                String inputLine = html.toString();

                // The lazy group ends each match at the first closing article tag, giving one
                // match per article card.
                Pattern pattern = Pattern.compile("<article class=\"Anime alt B\">(.*?)</article>");
                Matcher matcher = pattern.matcher(inputLine);
                while (matcher.find()) {
                    String articulo = matcher.group();
                    try {

                        // Each field is cut between fixed markers. If a marker is missing, indexOf
                        // returns -1, substring throws, and the catch below skips that article alone.
                        String enlace = articulo.substring(articulo.indexOf("<a href=\""));
                        // For <a href="/anime/x"><div class="Image fa-play-circle the link is cut
                        // before the closing marker, then the prefix is removed, leaving /anime/x.
                        String enlace2 = enlace.substring(0, enlace.indexOf("\"><div class=\"Image fa-play-circle"));
                        String enlace3 = enlace2.replace("<a href=\"", "");

                        String portada = articulo.substring(articulo.indexOf("src=\""));
                        // The cover URL runs from src=" up to the first "><, and then src=" is
                        // stripped.
                        String portada2 = portada.substring(0, portada.indexOf("\"><"));
                        String portada3 = portada2.replace("src=\"", "");

                        String titulo = articulo.substring(articulo.indexOf("<h3 class=\"Title\">"));
                        String titulo2 = titulo.substring(0, titulo.indexOf("</h3></a>"));
                        String titulo3 = titulo2.replace("<h3 class=\"Title\">", "");

                        String Tipo = articulo.substring(articulo.indexOf("class=\"Type"));
                        // Takes the text between the first > after the marker and the next
                        // </span>, so class="Type tv">Anime</span> gives Anime.
                        String Tipo2 = Tipo.substring(Tipo.indexOf(">")+1, Tipo.indexOf("</span>"));
                        String Tipo3 = Tipo2.replace("class=\"Type", "");

                        // The three adds run only after every field was cut, which keeps the lists
                        // equal in length and aligned.
                        linkSerFlix.add(enlace3);
                        // Title and type are combined, so Naruto with type Anime becomes Naruto
                        // (Anime).
                        NomSerFlix.add(titulo3+" ("+Tipo3+")");
                        PortdSerFlix.add(portada3);
                    } catch (Exception e) {
                        Log.d("DataAnime",""+e+" Aca");
                    }
                }
            } catch (Exception e) {
                // A failure here, such as a null DataWeb, leaves the lists with whatever articles
                // were read, so onPostExecute still runs on them.
                e.printStackTrace();
                Log.d("DataAnime",""+e+" Aca");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            contenedor = findViewById(R.id.contenedor);

            // Runs on the main thread; each index joins the three lists into one Pelicula, which
            // relies on their equal length.
            for(int x =0; x < linkSerFlix.size();x++){
                items.add(new Pelicula(NomSerFlix.get(x),linkSerFlix.get(x),PortdSerFlix.get(x),""));
            }

            recycler = findViewById(R.id.reciclador);
            recycler.setHasFixedSize(true);

            GridLayoutManager llm = new GridLayoutManager(Anime1.this,3);
            recycler.setLayoutManager(llm);

            // The adapter receives the same items list, so the grid shows everything items holds.
            adapter = new Anime1Adapter(items);
            recycler.setAdapter(adapter);


            pDialog.dismiss();
            SharedPreferences prefs = getSharedPreferences("AnimeAct", MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();

            // diagani 0 means the notice has not been shown. It is set to 1 and committed right
            // after the dialog is shown, whichever button is pressed, so the notice appears only
            // on the first load.
            if(prefs.getInt("diagani", 0)==0){
                AlertDialog.Builder alert = new AlertDialog.Builder(Anime1.this);
                alert.setTitle("Nuevo sistema");
                alert.setMessage("En el inicio aparecerá anime recientemente actualizado, puedes buscar en el buscador superior anime que no está en la lista, la aplicación se encarga de buscarlo en internet y de reproducirlo.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editor.putInt("diagani", 1);
                    }
                });

                alert.create();

                alert.show();
            }

            editor.putInt("diagani", 1);
            editor.commit();

            super.onPostExecute(result);
        }
    }

    /**
     * Reads a URL with GET and returns the body with line breaks removed. The connection is
     * wrapped so Firebase Performance records the request. Network and read failures propagate to
     * the caller.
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
     * Dismisses the dialog only once some items exist, so it stays up while the list is still
     * empty.
     */
    private void DisablePdialog(){
        if(items.size()>0){
            pDialog.dismiss();
        }
    }


}
