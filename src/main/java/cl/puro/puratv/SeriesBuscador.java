/*
 * Searches three series sites for the term passed in the "Busqueda" extra and lays out each site's
 * hits as a three-column grid. A background task downloads each site's search page, pulls the
 * link, title and cover out of every regex match with substring cuts, and fills three parallel
 * lists per site. Each site's block is wrapped separately, so a failure on one site leaves the
 * other sites' results intact. On the main thread the task turns those lists into Pelicula items,
 * reveals only the containers whose site matched, and attaches a Series1Adapter to each grid.
 * Alongside this, the activity requests an interstitial ad, sometimes posts a notification, and
 * maps D-pad up and down to scrolling the first grid.
 */
package cl.puro.puratv;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesBuscador extends AppCompatActivity{

    /**
     * Shown before the search task starts and dismissed in onPostExecute; it is not cancelable, so
     * the screen stays blocked until results arrive.
     */
    ProgressDialog pDialog;

    private RecyclerView recycler;
    private RecyclerView recycler2;
    private RecyclerView recycler3;
    private RecyclerView.Adapter adapter,adapter2, adapter3;
    private RecyclerView.LayoutManager lManager;
    LinearLayout contenedor;
    LinearLayout Cont1;
    LinearLayout Cont2;
    LinearLayout Cont3;
    JSONObject DataTMDB;
    JSONArray ArraySeries1;
    /**
     * Parallel lists per site: index i of the link, name and cover lists describes the same hit,
     * because each match appends to all three only after every cut has succeeded.
     */
    List<String> NomEntrp,PortdEntrp,linkEntrp;
    List<String> NomSerFlix,PortdSerFlix,linkSerFlix;
    List<String> linkCuev,NomlinkCuev,PortdlinkCuev;
    String NombreBusqueda;
    /**
     * Set on a site's first regex match; onPostExecute shows that site's container only when its
     * flag is true. SV1 follows the third block, SV2 the second and SV3 the first.
     */
    boolean SV1 = false,SV2=false,SV3=false;
    /**
     * Target row for D-pad scrolling in the first grid; it starts at 1 and is kept between 0 and
     * items.size().
     */
    int posici = 1;
    InterstitialAd mInterstitialAd;
    /**
     * Raw lists of Pelicula filled in onPostExecute; items feeds the first grid, items2 the second
     * and items3 the third.
     */
    List items = new ArrayList();
    List items2 = new ArrayList();
    List items3 = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seriesbuscador);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        Cont1 = findViewById(R.id.Cont1Ser);
        Cont2 = findViewById(R.id.Cont2Ser);
        Cont3 = findViewById(R.id.Cont3Ser);
        // All three containers start hidden, and only sites that produced a match reveal theirs
        // later.
        Cont1.setVisibility(View.GONE);
        Cont2.setVisibility(View.GONE);
        Cont3.setVisibility(View.GONE);
        AdView mAdView = findViewById(R.id.adView);

        mInterstitialAd.loadAd(adRequest);

        // The listener is attached after loadAd; the ad shows from onAdLoaded whenever loading
        // completes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }


            }
        });
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Series...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a "Busqueda" extra; with no extras, get is called on
        // null and onCreate throws.
        NombreBusqueda = (String) extras.get("Busqueda");

        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // n falls in 1..100, so n > 70 holds for 30 of 100 values, about 30% of launches; in that
        // case the app's existing notifications are cleared and one is posted under id 1.
        int n = new Random().nextInt(100) + 1;
        if (n>70){
        notifyManager.cancelAll();


            NotificationCompat.Builder builder1 = new NotificationCompat.Builder(getApplicationContext());
            builder1.setSmallIcon(R.mipmap.ic_launcher);
            builder1.setAutoCancel(true);
            builder1.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            builder1.setContentTitle("PuraTV");
            builder1.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");
            notifyManager.notify(1, builder1.build());
        }

        // Lifts StrictMode checks on the main thread before the dialog is shown and the task
        // starts.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pDialog.show();
        new SubCargaSeries().execute();


    }
    //Presionar boton de celular
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();

        // Acts on key-down and repeat events but not on release, so each press moves the target
        // once; the event is still passed on to super.
        if (action != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // Scrolls to the current target before changing it: from posici 1, an up press
                // scrolls to row 1 and leaves posici at 0, and further presses keep it at 0.
                recycler.smoothScrollToPosition(posici);
                if (posici > 0) {
                    posici = posici - 1;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Scrolls first, then moves the target down one row, capped at items.size(); from
                // 1, a down press scrolls to row 1 and leaves 2. recycler is assigned in
                // onPostExecute, so these keys act once results are shown.
                recycler.smoothScrollToPosition(posici);
                posici = posici + 1;
                if (posici > items.size()) {
                    posici = items.size();
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private class SubCargaSeries extends AsyncTask<Void,Void,Void>

    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // First site: results are read from the page with everything from the last "PELICULAS
            // DESTACADAS" onward cut off; if that text is absent, lastIndexOf gives -1 and
            // substring throws, leaving this site's lists empty.
            try {

                // The lists are created before any request, so onPostExecute can loop over them
                // even when this block fails.
                linkCuev=new ArrayList<>();
                NomlinkCuev=new ArrayList<>();
                PortdlinkCuev=new ArrayList<>();
                String ResA = getHTML("https://cuevana3.io/?s="+URLEncoder.encode(NombreBusqueda, "UTF-8"));
                ResA = ResA.substring(0,ResA.lastIndexOf("PELICULAS DESTACADAS"));
                // getHTML joins the page into one line, so the lazy groups can span what were
                // separate lines even though "." matches no line terminator.
                Pattern p = Pattern.compile("<a href=https://cuevana3.io/serie/(.*?)Year(.*?)</h2> </a><div class");
                Matcher m = p.matcher(ResA);
                while (m.find()) {
                    SV3 = true;
                    String entrada,desdeAnio,desdeTitulo,titulo,nombre,enlace;
                    // Removing "<a href=" and every ">" leaves the href value followed by the rest
                    // of the match, so the cuts below work on attribute text without tag closers.
                    entrada=m.group().replaceAll("<a href=","");
                    entrada=entrada.replaceAll(">","");
                    desdeAnio=entrada.substring(entrada.indexOf("Year"));
                    desdeAnio=desdeAnio.replace("Year","");
                    desdeAnio=desdeAnio.replace("</span","");
                    desdeTitulo=desdeAnio.substring(desdeAnio.indexOf("<h2 class=\"Title\""));
                    desdeTitulo=desdeTitulo.replace("<h2 class=\"Title\"","");
                    titulo=desdeTitulo.substring(0,desdeTitulo.indexOf("</h2"));
                    // Drops a trailing parenthesised part, e.g. "Title (2019)" becomes "Title";
                    // titles without " (" are kept whole.
                    if(titulo.contains(" (")) {
                        nombre=titulo.substring(0,titulo.indexOf(" ("));
                    }else{
                        nombre=titulo;
                    }

                    enlace=desdeAnio.substring(0,desdeAnio.indexOf("<figure class"));
                    // The link is everything before the first "<div class", which after the
                    // removals above is the series URL itself.
                    enlace=entrada.substring(0,entrada.indexOf("<div class"));
                    //Portada
                    String portada,desdePortada,atributoPortada;
                    // The cover is the data-src value up to the lazy class attribute, with the
                    // "data-src=" prefix removed.
                    desdePortada=desdeAnio.substring(desdeAnio.indexOf("data-src="));
                    atributoPortada=desdePortada.substring(0,desdePortada.indexOf("class=\"lazy"));
                    portada=atributoPortada.replace("data-src=","");
                    linkCuev.add(enlace);
                    NomlinkCuev.add(nombre);
                    PortdlinkCuev.add(portada);
                }

            } catch (JSONException e) {
                Log.d("CargaDatos", "" + e);
                e.printStackTrace();
            }catch (Exception e){
                Log.d("CargaDatos", "" + e);
                e.printStackTrace();
            }
            try {

                linkEntrp=new ArrayList<>();
                NomEntrp=new ArrayList<>();
                PortdEntrp=new ArrayList<>();

                String ResA3 = getHTML("https://entrepeliculasyseries.com/?s="+URLEncoder.encode(NombreBusqueda, "UTF-8"));

                // Second site: each publications-content block yields one hit.
                Pattern p = Pattern.compile("<div class=\"publications-content\">(.*?)</a>(.*?)</div>");
                Matcher m = p.matcher(ResA3);
                while (m.find()){
                    SV2 = true;
                    String entrada,desdeEnlace,atributoEnlace,enlaceConComillas,enlace,desdeTitulo,etiquetaTitulo,nombre,desdePortada,atributoPortada,portada;
                    entrada=m.group();

                    //Url
                    desdeEnlace=entrada.substring(entrada.indexOf("href=\""));
                    // The href runs up to the first ">", then the attribute name and the quotes
                    // are stripped to leave the bare URL.
                    atributoEnlace=desdeEnlace.substring(0,desdeEnlace.indexOf(">"));
                    enlaceConComillas=atributoEnlace.replace("href=\"","");
                    enlace=enlaceConComillas.replace("\"","");
                    //Nombre
                    desdeTitulo=entrada.substring(entrada.indexOf("<h3>"));
                    etiquetaTitulo = desdeTitulo.substring(0, desdeTitulo.indexOf("</h3>"));
                    nombre=etiquetaTitulo.replace("<h3>","");
                    //Portada
                    desdePortada=entrada.substring(entrada.indexOf("src=\""));
                    atributoPortada=desdePortada.substring(0,desdePortada.indexOf("\" class=\"img"));
                    portada=atributoPortada.replace("src=\"","");
                    linkEntrp.add(enlace);
                    NomEntrp.add(nombre);
                    PortdEntrp.add(portada);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                linkSerFlix=new ArrayList<>();
                NomSerFlix=new ArrayList<>();
                PortdSerFlix=new ArrayList<>();
                String ResA1 = getHTML("https://seriesflix.to/?s="+URLEncoder.encode(NombreBusqueda, "UTF-8"));


                // Third site: only articles that link under the series path and carry a
                // pagespeed-marked image and an h2 title match, so other result types are skipped.
                Pattern p = Pattern.compile("<article class=\"TPost B\">(.*?)<a href=\"https://seriesflix.to/series/(.*?)<div class=\"Image\">(.*?)data-pagespeed(.*?)<h2 class=\"Title\">(.*?)</h2>");
                Matcher m = p.matcher(ResA1);
                while (m.find()) {
                    SV1 = true;
                    String entrada,entradaNombre,desdeEnlace,desdePortada,etiquetaEnlace,enlace,desdeTitulo,etiquetaTitulo,nombre,entradaPortada,atributoPortada,portada;
                    //link
                    entrada = m.group();
                    desdeEnlace = entrada.substring(entrada.indexOf("<a href=\""));
                    // The link ends at the first quote-and-">" pair after the opening anchor.
                    etiquetaEnlace = desdeEnlace.substring(0, desdeEnlace.indexOf("\">"));
                    enlace = etiquetaEnlace.replace("<a href=\"", "");
                    //Nombre
                    entradaNombre = m.group();
                    desdeTitulo = entradaNombre.substring(entradaNombre.indexOf("<h2 class=\"Title\">"));
                    etiquetaTitulo = desdeTitulo.substring(0, desdeTitulo.indexOf("</h2>"));
                    nombre = etiquetaTitulo.replace("<h2 class=\"Title\">", "");
                    //Portada
                    entradaPortada = m.group();
                    // The cover is the first data-src that points into the site's uploads folder,
                    // ending just before the data-pagespeed attribute.
                    desdePortada = entradaPortada.substring(entradaPortada.indexOf("data-src=" + "\"" + "https://seriesflix.to/wp-content/uploads/"));
                    atributoPortada = desdePortada.substring(0, desdePortada.indexOf("\" data-pagespeed"));
                    portada = atributoPortada.replace("data-src=" + "\"", "");
                    linkSerFlix.add(enlace);
                    NomSerFlix.add(nombre);
                    PortdSerFlix.add(portada);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A destroyed activity (closed or rotated) can no longer dismiss its dialog.
            if (isDestroyed()) {
                return;
            }
            contenedor = findViewById(R.id.contenedor);

            try{
                // Builds one Pelicula per hit from the parallel lists, in the order the matches
                // appeared on the page, with an empty fourth argument.
                for(int i = 0; i < linkSerFlix.size(); i++)
                {
                    items.add(new Pelicula(NomSerFlix.get(i).toString(),linkSerFlix.get(i).toString(),PortdSerFlix.get(i).toString(),""));
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                for(int i = 0; i < linkEntrp.size(); i++)
                {
                    items2.add(new Pelicula(NomEntrp.get(i).toString(),linkEntrp.get(i).toString(),PortdEntrp.get(i).toString(),""));
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                for(int i = 0; i < linkCuev.size(); i++)
                {
                    items3.add(new Pelicula(NomlinkCuev.get(i).toString(),linkCuev.get(i).toString(),PortdlinkCuev.get(i).toString(),""));
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
            if(SV1) {
                Cont1.setVisibility(View.VISIBLE);
            }
            if(SV2) {
                Cont2.setVisibility(View.VISIBLE);
            }
            if(SV3) {
                Cont3.setVisibility(View.VISIBLE);
            }

            pDialog.dismiss();
            //RECYCLER CONFIG

            recycler = findViewById(R.id.reciclador);
            recycler.setHasFixedSize(true);
            recycler2 = findViewById(R.id.reciclador2);
            recycler2.setHasFixedSize(true);
            recycler3 = findViewById(R.id.reciclador3);
            recycler3.setHasFixedSize(true);
            // A LayoutManager can be attached to only one RecyclerView at a time, so a new
            // three-column grid is created for each of the three.
            lManager = new GridLayoutManager(SeriesBuscador.this,3);
            recycler.setLayoutManager(lManager);
            lManager = new GridLayoutManager(SeriesBuscador.this,3);
            recycler2.setLayoutManager(lManager);
            lManager = new GridLayoutManager(SeriesBuscador.this,3);
            recycler3.setLayoutManager(lManager);



            // All three grids use the same card adapter type and differ only in the list passed to
            // it.
            adapter = new Series1Adapter(items);
            recycler.setAdapter(adapter);
            adapter2 = new Series1Adapter(items2);
            recycler2.setAdapter(adapter2);
            adapter3 = new Series1Adapter(items3);
            recycler3.setAdapter(adapter3);





            super.onPostExecute(result);
        }
    }


    /**
     * Returns the GET body with line breaks dropped; the finally block closes the reader and
     * disconnects whether or not reading throws. An HTTP error status makes getInputStream throw
     * before the try is entered.
     */
    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
        } finally {
            rd.close();
            conn.disconnect();
        }
        return result.toString();
    }


}
