/*
 * Binds a list of episode entries to cards. Each card first shows the part of the entry's name
 * before "(", then a background thread fetches episode data from the TMDB API and replaces the
 * title, season, still image and synopsis. The series id comes from GlobalVar.getSerieActiva(),
 * and the season and episode numbers are parsed from the name, so names are expected in the form
 * "Capitulo <season>x<episode>(...)". Results return to the main thread through a Handler and are
 * applied only if the holder still shows the same entry. Tapping a card records the episode in
 * preferences, requests an interstitial ad and opens Navegador8 with the entry's link.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Capitulos;
import cl.puro.puratv.Objetos.GlobalVar;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.json.JSONObject;

public class Series2Adapter extends RecyclerView.Adapter<Series2Adapter.Series2ViewHolder> {
    /**
     * Held by reference from the constructor; every position passed to binding and to getItemCount
     * indexes into it.
     */
    private List<Capitulos> items;
    /**
     * A single static dialog shared by all instances; each new holder replaces it with a fresh
     * dialog tied to its own view's context.
     */
    static ProgressDialog pDialog;


    public Series2Adapter(List<Capitulos> items) {
        this.items = items;

    }

    @Override
    public Series2ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.serie_card, viewGroup, false);
        return new Series2ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Series2ViewHolder viewHolder, int i) {
        // Stored before the async load starts so the posted callback can compare against it and
        // drop results for an entry this holder no longer shows.
        viewHolder.currentItem = items.get(i);

        // Shows everything before the first "(", e.g. "Capitulo 2x5(abc)" gives "Capitulo 2x5"; a
        // name without "(" makes indexOf return -1 and substring throw.
        viewHolder.nombre.setText(items.get(i).getNombre().substring(0, items.get(i).getNombre().indexOf("(")));
        // The same trimmed label serves as the fallback title and as the source of the season and
        // episode numbers; total and position let the last card raise the completion flag.
        viewHolder.initializeAsync(items.size(),i,items.get(i).getNombre().substring(0, items.get(i).getNombre().indexOf("(")));

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class Series2ViewHolder extends RecyclerView.ViewHolder {

        public static final String EXTRA_TITLE = "title";
        public static final String EXTRA_SECURE_URI = "secure_uri";

        public ImageView imgCap;
        public TextView nombre,Descrip,Temp;
        InterstitialAd mInterstitialAd;
        public View view;
        public Capitulos currentItem;
        SharedPreferences.Editor editor;
        public String Captcha = "";
        public boolean MxPl = false;
        public EditText TXTCaptcha;
        public ImageView imgCaptcha;

        public Series2ViewHolder(View v) {
            super(v);
            // Lifts StrictMode thread checks for the thread that builds holders, normally the main
            // thread, so blocking work there is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            pDialog = new ProgressDialog(v.getContext());
            pDialog.setTitle("PuraTV");
            pDialog.setMessage("Obteniendo Series...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            mInterstitialAd = new InterstitialAd(v.getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            imgCap = v.findViewById(R.id.imgCap);
            nombre= v.findViewById(R.id.nombre);
            Descrip= v.findViewById(R.id.txtDescrip);
            Temp= v.findViewById(R.id.txtTemp);
            view = v;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the text between "(" and ")" as the preferences key, e.g. "abc" for
                    // "Capitulo 2x5(abc)"; ")" must come after "(" or substring throws.
                    String cap = currentItem.getNombre().substring(currentItem.getNombre().indexOf("(") + 1, currentItem.getNombre().indexOf(")"));

                    Log.d("DataSer", cap);
                    Log.d("DataSer", currentItem.getNombre().substring(0, currentItem.getNombre().indexOf("(")));
                    SharedPreferences preferences = v.getContext().getSharedPreferences("Series", Context.MODE_PRIVATE);
                    editor = preferences.edit();

                    // Maps that key to the visible episode label in the "Series" file; commit
                    // writes synchronously, before the activity is launched.
                    editor.putString(cap, currentItem.getNombre().substring(0, currentItem.getNombre().indexOf("(")));
                    editor.commit();

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    // Loading starts before the listener is attached; the ad is shown from
                    // onAdLoaded whenever it arrives, independent of the navigation below.
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }


                        }
                    });



                    // Navigation does not wait for the ad; Navegador8 receives the entry's link
                    // under the "URL" extra.
                    final Intent intent=new Intent(v.getContext(), Navegador8.class);
                    intent.putExtra("URL",currentItem.getLink());
                    v.getContext().startActivity(intent);

                }
            });

        }
        /**
         * Captures currentItem as item on the calling thread, so the later staleness check
         * compares against the entry this particular request was made for.
         */
        public void initializeAsync(final int total, final int position,final String Nombre) {

            final Handler mHandler;
            // Created on the calling thread, which during binding is the main thread, so posted
            // runnables run where views may be touched.
            mHandler = new Handler();
            final Capitulos item = currentItem;
            new Thread(new Runnable() {
                JSONObject DataTMDB;
                String[] CapString;

                @Override
                public void run() {
                    try {
                        // Relies on the context held by the SDK being the app's GlobalVar
                        // instance; otherwise the cast throws and DataTMDB stays null.
                        GlobalVar context = (GlobalVar) FacebookSdk.getApplicationContext();

                        // "Capitulo 2x5" becomes "2x5" and then ["2", "5"], the season and episode
                        // segments of the request path; if the split yields fewer than two parts,
                        // index 1 throws and DataTMDB stays null.
                        CapString = Nombre.replace("Capitulo ", "").split("x");

                        //GET API TMDB
                        String responseTMDB = getHTML("https://api.themoviedb.org/3/tv/"+ context.getSerieActiva()+"/season/"+CapString[0]+"/episode/"+CapString[1]+"?api_key=YOUR_TMDB_API_KEY&language=es");
                        // On any failure in this block DataTMDB stays null, so each try in the UI
                        // runnable below throws and takes its fallback branch.
                        DataTMDB = new JSONObject(responseTMDB);

                        Log.d("DatosApi",DataTMDB.getString("still_path"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        public void run() {
                            // A holder rebound to another episode meanwhile keeps that one's data.
                            if (currentItem != item) {
                                return;
                            }
                            try {
                                // The API's episode name replaces the trimmed label, and the
                                // season row appears only when this succeeds.
                                nombre.setText(DataTMDB.getString("name"));
                                Temp.setText("Temporada " + CapString[0]);
                                Temp.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                // Fallback keeps the trimmed label and hides the season row.
                                nombre.setText(Nombre);
                                Temp.setVisibility(View.GONE);
                            }

                            try {

                                RoundedCornersTransformation trans = new RoundedCornersTransformation(7, 0);
                                // Appends the still path to the 300-pixel-wide image base URL and
                                // draws it with corners of radius 7 and no margin.
                                Picasso.get().load("https://image.tmdb.org/t/p/w300"+DataTMDB.getString("still_path")).transform(trans).into(imgCap);
                            } catch (Exception e) {
                                Picasso.get().load("https://google.com").into(imgCap);
                            }

                            try {
                                // A missing "overview" key hides the synopsis; the next block also
                                // hides it when the value is an empty string, because getString
                                // succeeds in that case.
                                Descrip.setText(DataTMDB.getString("overview"));
                                Descrip.setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                                Descrip.setVisibility(View.GONE);
                            }
                            try {
                                if (DataTMDB.getString("overview").equals("")){
                                    Descrip.setVisibility(View.GONE);
                                }
                            }catch (Exception e){

                            }

                            // Only the callback for the last position sets the application's
                            // Offprogress flag, and only when that holder still shows its entry,
                            // because the early return above skips this step otherwise.
                            if (position == total-1) {
                                GlobalVar context = (GlobalVar) FacebookSdk.getApplicationContext();
                                context.setOffprogress(true);

                            }




                        }
                    });
                }
            }).start();

        }
    }
    /**
     * Performs a GET through a connection instrumented by Firebase Performance and returns the
     * body with line breaks removed, since readLine drops them and lines are appended directly; an
     * HTTP error status makes getInputStream throw to the caller.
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
     * Reads the response the same way as getHTML, but sends a POST with no request body.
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
