/*
 * Shows the details of one movie and lets the user play it. onCreate reads the "Nombre" and "Link"
 * extras and takes a TMDB id from braces in the name if there is one. It then starts a thread that
 * fetches either that movie or a title search from the TMDB API. Afterwards, on the UI thread, the
 * thread fills in the title, overview, backdrop and poster; on failure it shows a toast and a
 * title cut from the name. The two runnables share Nombre, IdPeli, Año, ArrayPeliculas, DataTMDB
 * and the chosen index p. The play button loads an interstitial and opens AdvancedWebview5 with
 * the link.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Peliculas2 extends AppCompatActivity {
    //DatosExtras
    String Nombre;
    String Link;
    ImageView ImgPortadaP;
    Button Repro;
    TextView Titulo;
    TextView Descr;
    /**
     * 0 means no id was found in the name, and the title search is used instead of a direct fetch.
     */
    int IdPeli;
    ImageView PortadaPel;
    String PortadaLink;
    /**
     * Release year scraped from the page at Link for links on the one host checked below; it stays
     * "0" for other links.
     */
    String Año;
    //DatosJSON
    JSONArray ArrayPeliculas;
    JSONObject DataTMDB;
    InterstitialAd mInterstitialAd;

    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peliculas2);
        // Allows network access on the UI thread from here on; the lookups below run on a thread of
        // their own.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Año = "0";
        IdPeli = 0;
        Bundle dt = this.getIntent().getExtras();
        // Nombre must be non-null, as it is searched for braces below, and Link is used by the
        // thread and the play button.
        Nombre = (String)dt.get("Nombre");
        Link = (String)dt.get("Link");
        Log.d("DataPel", Link);
        ImgPortadaP = findViewById(R.id.imgPortadaP);
        PortadaPel = findViewById(R.id.imgPeli);
        Titulo = findViewById(R.id.txtTituloP);
        Descr = findViewById(R.id.txtDescripcionP);
        Repro = findViewById(R.id.btnRepro);
        
        
        // A name may carry a numeric ID in braces. For example "Titanic{597}" gives IdPeli 597 and
        // the name "Titanic". A non-numeric value, or a brace without its pair, leaves IdPeli at 0
        // and the name unchanged.
        if(Nombre.contains("{") || Nombre.contains("}")) {
            Log.d("InfoTDMB", Nombre);
            try {
                String IdTMDB = Nombre.substring(Nombre.indexOf("{") + 1, Nombre.indexOf("}"));
                IdPeli = Integer.parseInt(IdTMDB);
                // Removes the braces and the number as parsed, so "X{0597}" gives IdPeli 597 but
                // leaves the name unchanged, because "{597}" is not found in it.
                Nombre = Nombre.replace("{" + IdPeli + "}", "");
                Log.d("InfoTDMB", "" + IdPeli);
            }catch (Exception ex){}
        }

        
        // The lookups run on a thread of their own, so a slow network does not hold up the screen;
        // the screen is filled in on the UI thread once they end.
        new Thread(new Runnable() {
            // Index of the matching search result; it stays 0 when no title matches exactly, so
            // the first result is shown.
            int p = 0;
            // Failure from the scrape, the network or the parse, rethrown on the UI thread so that
            // every failure ends in the same fallback.
            Exception error;

            @Override
            public void run() {
                try {
                        // The page is scraped for the year: the text from "<time datetime=" up to
                        // "\"><i", with the prefix removed, so <time datetime="2019"><i gives
                        // "2019". If either marker is missing, substring throws and the whole
                        // lookup counts as failed.
                        if(Link.contains("pelisgratis.nu")) {
                            String DataJ = getHTML(Link);
                            String Aux = DataJ.substring(DataJ.indexOf("<time datetime="));
                            Año = Aux.substring(0, Aux.indexOf("\"><i"));
                            Año = Año.replace("<time datetime=\"", "");
                        }
                        if (IdPeli == 0) {
                            // Colons are removed before the name is put into the query and compared with
                            // the results, so only titles without colons can match exactly. The name is
                            // encoded; a year suffix "&primary_release_year=" stays a parameter of its own.
                            Nombre = Nombre.replace(":", "");
                            String URLTMDB = "https://api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&language=es&query="
                                    + Uri.encode(Nombre).replace("%26primary_release_year%3D", "&primary_release_year=");
                            // The scraped year narrows the search; for other links no year is
                            // added.
                            if(Link.contains("pelisgratis.nu")){URLTMDB = URLTMDB + "&primary_release_year=" + Año;}
                            String DataJ = getHTML(URLTMDB);
                            DataTMDB = new JSONObject(DataJ);
                            ArrayPeliculas = DataTMDB.optJSONArray("results");
                            // The loop goes on after a match, but Nombre becomes "ListoNadaMas",
                            // so later titles no longer match, and p keeps the first exact match.
                            for (int i = 0; i < ArrayPeliculas.length(); i++) {
                                if (ArrayPeliculas.getJSONObject(i).getString("title").equals(Nombre)) {
                                    Nombre = "ListoNadaMas";
                                    p = i;
                                }
                            }
                        } else {
                            // Here Nombre is only used by the failure fallback, which shows it as
                            // the title.
                            Nombre = Nombre.replace(":", "");
                            // With an id, the movie itself is fetched; its reply has the fields read below.
                            String URLTMDB = "https://api.themoviedb.org/3/movie/" + IdPeli + "?api_key=YOUR_TMDB_API_KEY&language=es";
                            if(Link.contains("pelisgratis.nu")){URLTMDB = URLTMDB + "&primary_release_year=" + Año;}
                            String DataJ = getHTML(URLTMDB);
                            DataTMDB = new JSONObject(DataJ);
                        }
                } catch (Exception ex) {
                    error = ex;
                }
                // All view updates run here, since views may only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (error != null) {
                                // Rethrowing hands a lookup failure to the catch blocks below, the
                                // same ones that handle a missing field.
                                throw error;
                            }
                            if (IdPeli == 0) {
                                // p is 0 when nothing matched exactly, so the first result is
                                // shown; an empty result list makes getJSONObject throw
                                // JSONException.
                                Titulo.setText(ArrayPeliculas.getJSONObject(p).getString("title"));
                                Descr.setText(ArrayPeliculas.getJSONObject(p).getString("overview"));
                                Picasso.get().load("https://image.tmdb.org/t/p/original" + ArrayPeliculas.getJSONObject(p).getString("backdrop_path")).into(ImgPortadaP);
                                Picasso.get().load("https://image.tmdb.org/t/p/original" + ArrayPeliculas.getJSONObject(p).getString("poster_path")).into(PortadaPel);
                                ImgPortadaP.setImageAlpha(900);
                                PortadaLink = ArrayPeliculas.getJSONObject(p).getString("backdrop_path");
                            }else{
                                Titulo.setText(DataTMDB.getString("title"));
                                Descr.setText(DataTMDB.getString("overview"));
                                Picasso.get().load("https://image.tmdb.org/t/p/original" + DataTMDB.getString("backdrop_path")).into(ImgPortadaP);
                                Picasso.get().load("https://image.tmdb.org/t/p/original" + DataTMDB.getString("poster_path")).into(PortadaPel);
                                ImgPortadaP.setImageAlpha(900);
                                PortadaLink = DataTMDB.getString("backdrop_path");}


                            PortadaLink.equals("null");
                        } catch (JSONException e) {
                            // On a JSON failure the title falls back to the name up to
                            // "&primary_release", so "Avatar&primary_release_year=2009" shows
                            // "Avatar". A name without that suffix makes substring throw and is
                            // shown whole, and a name containing "div>" is not shown in either
                            // case.
                            e.printStackTrace();
                            Toast.makeText(Peliculas2.this, "Lo sentimos, no hemos encontrado información sobre esta película de todas formas puedes intentar reproducirla", Toast.LENGTH_LONG).show();
                            try {
                                if (!Nombre.contains("div>")) {
                                    Titulo.setText(Nombre.substring(0, Nombre.indexOf("&primary_release")));
                                }
                            } catch (Exception ex1) {
                                if (!Nombre.contains("div>")) {
                                    Log.d("DataPel","EntroAca1");
                                    Titulo.setText(Nombre);
                                }
                            }
                        } catch (Exception ex) {
                            // Other failures, including network and scrape errors rethrown above,
                            // take the same fallback, except that a name containing "div>" is
                            // still shown when it has the "&primary_release" suffix.
                            ex.printStackTrace();
                            Toast.makeText(Peliculas2.this, "Lo sentimos, no hemos encontrado información sobre esta película de todas formas puedes intentar reproducirla", Toast.LENGTH_LONG).show();
                            try {
                                Titulo.setText(Nombre.substring(0, Nombre.indexOf("&primary_release")));
                            } catch (Exception ex1) {
                                if (!Nombre.contains("div>")) {
                                    Log.d("DataPel","EntroAca2");
                                    Titulo.setText(Nombre);
                                }
                            }
                        }
                    }
                });
            }
        }).start();

        // Each press builds a new interstitial that shows itself once loaded, and opens
        // AdvancedWebview5 with the original Link straight away without waiting for the ad.
        Repro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInterstitialAd = new InterstitialAd(Peliculas2.this);
                mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView mAdView = findViewById(R.id.adView);
                mInterstitialAd.loadAd(adRequest);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                        }
                    }
                });
                Intent intent = new Intent(Peliculas2.this, AdvancedWebview5.class);
                intent.putExtra("URL", Link);
                startActivity(intent);
            }
        });

    }
    /**
     * The same GET reader as in Peliculas: lines are joined without breaks, and an error status
     * throws from getInputStream to the caller.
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
     * Works like getHTML but sends a POST with no request body.
     */
    public static String getHTML2(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setRequestMethod("POST");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return result.toString();
    }
}
