package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Capitulos;
import cl.puro.puratv.Objetos.GlobalVar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Acts as the AdvancedWebView listener so that onPageFinished and onPageError drive the parse; the
 * other listener callbacks do nothing.
 */
public class Anime2 extends AppCompatActivity implements AdvancedWebView.Listener {

    private AdvancedWebView mWebView;
    ProgressDialog pDialog;
    /**
     * Strings shared by the WebView callbacks, Carga's background step and its main-thread step:
     * DataWeb holds the decoded page, LinkSer the path appended to the site root, Nombre the
     * title, and Descrip, PortdAn and BackPort the synopsis and image URLs, each "" when not
     * found.
     */
    String DataWeb,LinkSer,Nombre,Descrip,PortdAn,BackPort,InfoTMDB,TempIni,AnimNomLink;
    CountDownTimer Count;
    Picasso picasso;
    Spinner selectTemp;
    LinearLayout ContPrinci,ContCap,ContSinop;
    Button RepAnim;
    ImageView imgPortada,imgPoster;
    TextView TituloAnim,DescripS;
    boolean banListo;
    /**
     * Parallel lists rebuilt on each Carga run: entry i of NomCap is the label "Capitulo
     * 1x<number>" for the episode link at entry i of CapArray.
     */
    List<String> CapArray,NomCap;
    InterstitialAd mInterstitialAd;
    LinearLayout contenedor;
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    /**
     * List position that the next D-pad press scrolls to; dispatchKeyEvent keeps it between 0 and
     * items.size().
     */
    int posici=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime2);

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Anime...");
        pDialog.setIndeterminate(true);
        // The user cannot dismiss the dialog; only the countdown started at the end of Carga
        // closes it.
        pDialog.setCancelable(false);
        pDialog.show();

        // The starting intent must carry both extras: "Link", a path appended to the site root,
        // and "Nombre", the title shown when there is no synopsis and checked for the film marker.
        Bundle bundle = getIntent().getExtras();
        LinkSer = (String) bundle.get("Link");
        Nombre = (String) bundle.get("Nombre");

        mWebView = findViewById(R.id.webview);
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The image loader's OkHttp interceptor in onPostExecute sends this same User-Agent.
        settings.setUserAgentString("Mozilla Firefox Build/RB3N5C; wv)");
        mWebView.setListener(this, this);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other navigation, a redirect among them, is followed as usual.
                if (!url.startsWith("source://")) {
                    return false;
                }
                try {
                    // encodeURI leaves "+" as it is, so it is kept from turning into a space.
                    DataWeb = URLDecoder.decode(url.replace("+", "%2B"),"UTF-8");
                    // A bot-check page holds no series; Carga still runs on it, so that its timer
                    // dismisses the progress dialog.
                    if(DataWeb.contains("Verifica que no eres un bot")){
                        Log.d("AnimeData","Hay error");
                    }
                    new Anime2.Carga().execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
        Log.d("DataAnime","https://www3.animeflv.net" + LinkSer);
        // Starting this load begins the chain: either onPageFinished or onPageError follows, and
        // each leads to one Carga run.
        mWebView.loadUrl("https://www3.animeflv.net" + LinkSer);

        mInterstitialAd =new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        Descrip = "";
        PortdAn = "";
        BackPort = "";
        AnimNomLink = "";
        TempIni = "1";
        banListo = false;

        RepAnim = findViewById(R.id.btnReproAnim);
        imgPortada = findViewById(R.id.imgPortada);
        imgPoster = findViewById(R.id.imgPeliAnim);
        ContCap = findViewById(R.id.ContCap);
        ContSinop = findViewById(R.id.ContSinop);
        TituloAnim = findViewById(R.id.txtTituloAnim);
        ContPrinci = findViewById(R.id.ContPrinci);
        selectTemp = findViewById(R.id.selectTemp);

        ContPrinci.setVisibility(View.GONE);
        AdView mAdView = findViewById(R.id.adView);
        mInterstitialAd.loadAd(adRequest);

        // The listener is set after loadAd was called, and it shows the interstitial over this
        // screen as soon as one finishes loading.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                //Terminado de cargar
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }
        });

        DescripS = findViewById(R.id.txtDescripcionS);

        // permitAll lifts every StrictMode thread check for the main thread, where onCreate runs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        contenedor = findViewById(R.id.contenedor);


    }

    @Override
    protected void onDestroy() {
        // The image loader's threads and cache go with the screen.
        if (picasso != null) {
            picasso.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    // Hands the rendered HTML back through a "source://" URL caught in shouldOverrideUrlLoading
    @Override
    public void onPageFinished(String url) { mWebView.loadUrl( "javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);"); }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // No page to read back: Carga runs on nothing, so its timer closes the dialog.
        DataWeb = "";
        new Anime2.Carga().execute();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * Splits each parse in two: doInBackground only reads DataWeb and fills fields, and
     * onPostExecute, on the main thread, is the only part that touches views. A new instance is
     * made for each run because an AsyncTask executes once.
     */
    private class Carga extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params){
            try{

                /* Inicializamos Arrays */
                CapArray = new ArrayList<>();
                NomCap = new ArrayList<>();

                /*Decodificacion del HTML*/
                StringBuilder sb= new StringBuilder();
                ByteArrayInputStream is = new ByteArrayInputStream(DataWeb.getBytes(StandardCharsets.UTF_8));
                // readLine strips the line breaks and the pieces are joined with no separator, so
                // the markers below are searched in one string free of line breaks.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                /* String decodificado en una variable */
                String html = sb.toString();
                // Each of the three starts as the whole page and is cut down by its own block
                // below.
                Descrip = html;
                PortdAn = html;
                BackPort = html;

                /* Sacar la array de los capitulos, y de la descripcion de la serie */
                String miniCad = html.substring(html.indexOf("var anime_info"),html.indexOf("var last_see"));

                // anime_info runs to the first ";" of the block and episodes to the first ";"
                // after its own marker, so neither array may hold a semicolon inside a string
                // value.
                String miniCad1 = miniCad.substring(0,miniCad.indexOf(";"));
                miniCad1 = miniCad1.replace("var anime_info = ","");
                String episodios = miniCad.substring(miniCad.indexOf("var episodes ="));
                episodios = episodios.substring(0,episodios.indexOf(";"));
                episodios = episodios.replace("var episodes = ","");

                JSONArray infoAnime = new JSONArray(miniCad1);
                JSONArray MyListCap = new JSONArray(episodios);

                /* Descripcion */
                try {
                    // With its marker absent, indexOf gives -1 and substring(-1) throws, so each
                    // of these three blocks falls back to "" on its own without affecting the
                    // episodes.
                    Descrip = Descrip.substring(Descrip.indexOf("<div class=\"Description\">"));
                    Descrip = Descrip.substring(0,Descrip.indexOf("</p>"));
                    Descrip = Descrip.replace("<div class=\"Description\"><p>","");
                }catch (Exception ex){
                    Descrip = "";
                }

                /* Portada de la serie */
                try {
                    // The cover is the img src text between the marker's fixed prefix and "\"
                    // alt="; it is read as a path and prefixed with the site root.
                    PortdAn = PortdAn.substring(PortdAn.indexOf("<div class=\"AnimeCover\">"));
                    PortdAn = PortdAn.substring(0, PortdAn.indexOf("\" alt="));
                    PortdAn = PortdAn.replace("<div class=\"AnimeCover\"><div class=\"Image\"><figure><img src=\"","");
                    PortdAn = "https://www3.animeflv.net" + PortdAn;
                }catch (Exception ex){
                    PortdAn = "";
                }

                /* Poster de la serie */
                try {
                    // The background image is the inline style's url( ... ) value, cut at
                    // ")\"></div>" and prefixed with the site root.
                    BackPort = BackPort.substring(BackPort.indexOf("<div class=\"Bg\" style=\"background-image:url"));
                    BackPort = BackPort.substring(0, BackPort.indexOf(")\"></div>"));
                    BackPort = BackPort.replace("<div class=\"Bg\" style=\"background-image:url(", "");
                    BackPort = "https://www3.animeflv.net" + BackPort;
                }catch (Exception ex){
                    BackPort = "";
                }

                // Element 2 of anime_info is the series' link name, which goes into every episode
                // link.
                AnimNomLink = infoAnime.getString(2);

                // The episodes array is read from its end, reversing its order: for [[3],[2],[1]],
                // entry 0 becomes "Capitulo 1x1" with a link ending in /ver/<name>-1, then 1x2 and
                // 1x3. Element 0 of each inner array is the episode number, and every label uses
                // season 1.
                for(int i=0;i<MyListCap.length();i++){
                    NomCap.add("Capitulo 1x" + MyListCap.getJSONArray(MyListCap.length()-i-1).getString(0));
                    CapArray.add("https://www3.animeflv.net/ver/" + AnimNomLink + "-" + MyListCap.getJSONArray(MyListCap.length()-i-1).getString(0));
                }

            }catch (Exception ex)
            {
                ex.printStackTrace();
                Log.d("Cargainfo","" + ex);
                // Nothing of the page is kept when its series data is missing or does not parse.
                Descrip = "";
                PortdAn = "";
                BackPort = "";
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Temporadas
            List<String> temporadas = new ArrayList<>();
            int temps = 0;

            /* Cap */

            for(int i=0;i<NomCap.size();i++){
                String Nom = NomCap.get(i).replace("Capitulo ","");
                String[] NomeArr = Nom.split("x");

                if(i==0){
                    temporadas.add(NomeArr[0]);
                    temps = Integer.parseInt(NomeArr[0]);
                }else{
                    if(temps != Integer.parseInt(NomeArr[0])){
                        temporadas.add(NomeArr[0]);
                        temps = Integer.parseInt(NomeArr[0]);
                    }
                }
            }

            // Every label built in Carga contains " 1x", so all episodes go into items, the list
            // that the adapter and the key handler read.
            for(int i=0;i<NomCap.size();i++){
                if(NomCap.get(i).contains(" 1x")){
                    items.add(new Capitulos(NomCap.get(i),CapArray.get(i)));
                }
            }

            /*
            * Mostrando el select
            * */
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Anime2.this, R.layout
                    .custom_spinntertemp, temporadas);
            adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);

            selectTemp.setAdapter(adapter);

            selectTemp.getBackground().setColorFilter(getResources().getColor(R.color.Spinner), PorterDuff.Mode.SRC_ATOP);

            // Picking a season has no effect; the list keeps showing all of items.
            selectTemp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            try {
                // Image requests carry the same User-Agent as the WebView.
                OkHttpClient okClient = new OkHttpClient.Builder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request()
                                        .newBuilder()
                                        .addHeader("User-Agent", "Mozilla Firefox Build/RB3N5C; wv)")
                                        .build();
                                return chain.proceed(request);
                            }
                        })
                        .build();

                Picasso.Builder builder = new Picasso.Builder(Anime2.this).downloader(new OkHttp3Downloader(okClient));
                builder.listener(new Picasso.Listener()
                    {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception)
                        {

                        }
                    });
                // The loader is built on the first run only and then reused; onDestroy shuts it
                // down.
                if (picasso == null) {
                    picasso = builder.build();
                }
                // Picasso refuses an empty path, so an image the page lacks is not asked for.
                if (!BackPort.isEmpty()) {
                    picasso.load(BackPort).into(imgPortada);
                }
                if (!PortdAn.isEmpty()) {
                    picasso.load(PortdAn).into(imgPoster);
                }

                // With no synopsis, the title passed in is shown in its place and the synopsis box
                // is hidden.
                if (Descrip.trim().equals("")) {
                    TituloAnim.setVisibility(View.VISIBLE);
                    TituloAnim.setText(Nombre);
                    ContSinop.setVisibility(View.GONE);
                }

                Log.d("DataAnime","DataDescrip" + Descrip);
                DescripS.setText(limpTild(Descrip));

            }catch (Exception ex){

            }

            // The application object is a GlobalVar; its BanProgress flag is read on each tick.
            GlobalVar Global1 = (GlobalVar) getApplicationContext();

            // Closes the dialog and shows the content after 2000 ms at the latest, and at a tick
            // if BanProgress is already set. The timer starts whether or not parsing succeeded.
            Count = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {
                    if(Global1.BanProgress){
                        pDialog.dismiss();
                        ContPrinci.setVisibility(View.VISIBLE);
                    }
                }

                public void onFinish() {
                    pDialog.dismiss();
                    ContPrinci.setVisibility(View.VISIBLE);
                }

            };
            Count.start();
            recycler = findViewById(R.id.reciclador);
            lManager = new LinearLayoutManager(Anime2.this);
            recycler.setLayoutManager(lManager);

            // Films skip the episode list; the button plays CapArray.get(0), the last entry of the
            // page's episodes array, and shows only when there is one.
            if(Nombre.contains("(Película)") || Nombre.contains("(Pelicula)")){
                ContCap.setVisibility(View.GONE);
                RepAnim.setVisibility(CapArray.isEmpty() ? View.GONE : View.VISIBLE);
                RepAnim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), Navegador8.class);
                        intent.putExtra("URL", CapArray.get(0));
                        v.getContext().startActivity(intent);
                    }
                });
            }else{
                // For a series, the episode list is shown through Anime2Adapter over items.
                Anime2.this.adapter = new Anime2Adapter(items);
                recycler.setAdapter(Anime2.this.adapter);
            }

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            banListo = true;
        }
    }

    /**
     * Reads a URL with GET through a Firebase-instrumented connection on the calling thread and
     * returns the body with its line breaks removed; any connect or read failure is thrown to the
     * caller.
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
     * Replaces only these six lowercase accented-letter entities with plain letters, e.g.
     * "Acci&oacute;n" becomes "Accion"; any other entity stays as it is.
     */
    public static String limpTild(String str){
        // replaceAll takes each pattern as a regex, but none of the six contains a special
        // character, so each one matches literally.
        str = str.replaceAll("&aacute;","a").replaceAll("&eacute;","e").replaceAll("&iacute;","i").replaceAll("&oacute;","o").replaceAll("&uacute;","u").replaceAll("&ntilde;","n");

        return str;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only events other than key release move the position, so the release that follows each
        // press is ignored.
        if (event.getAction() == KeyEvent.ACTION_UP) {

        } else {

            // The scroll uses the position before it changes: from posici 1, UP scrolls to 1 and
            // sets 0, and a further UP scrolls to 0 and leaves it at 0.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ) {
                recycler.smoothScrollToPosition(posici);
                if (posici > 0) {
                    posici = posici - 1;
                }
            }

            // DOWN scrolls first and then advances by one, capped at items.size(): with 3 items,
            // posici goes 1, 2, 3 and then stays at 3.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ) {
                recycler.smoothScrollToPosition(posici);
                posici = posici + 1;
                if (posici > items.size()) {
                    posici = items.size();
                }
            }
        }
        // The event is passed on in every case, so the default focus handling still runs.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Although it is declared last, this field initializer runs before onCreate. The list is
     * raw-typed and holds the Capitulos that Anime2Adapter receives.
     */
    List items = new ArrayList<>();
}
