/*
 * Shows a three-column grid of popular TV series fetched from TMDB, plus a search box that sends
 * its text to SeriesBuscador. onCreate loads and shows an interstitial ad, sometimes posts a
 * notification, and wires the search button. It then shows a non-cancelable progress dialog and
 * starts SubCargaSeries. That task downloads four pages of popular series into the ArraySeries
 * fields on a background thread; its onPostExecute turns them into Pelicula items in the shared
 * items list, dismisses the dialog, attaches a Series1Adapter and shows a one-time notice.
 * dispatchKeyEvent scrolls the grid with the D-pad through the posici cursor.
 */
package cl.puro.puratv;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

public class Series1 extends AppCompatActivity {
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    InterstitialAd mInterstitialAd;
    ProgressDialog pDialog;
    LinearLayout contenedor;
    /**
     * D-pad scroll cursor, kept between 0 and items.size() by dispatchKeyEvent; it starts at 1.
     */
    int posici=1;
    EditText Busqueda;
    Button Busquedabtn;

    String[] PeliArray;
    /**
     * Rows for the grid, filled only in onPostExecute and handed by reference to Series1Adapter.
     */
    List items = new ArrayList<>();
    /**
     * Holds the parsed response of the latest page request; each page in doInBackground overwrites
     * it.
     */
    org.json.JSONObject DataTMDB;
    /**
     * Results of popular-series pages 1 to 4; each stays null if its request or parse fails.
     */
    org.json.JSONArray ArraySeries1, ArraySeries2, ArraySeries3, ArraySeries4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series1);
        //Anuncios
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView);
        mInterstitialAd.loadAd(adRequest);
        // The ad is shown as soon as it finishes loading, over whatever screen is up at that
        // moment.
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
        Busqueda = findViewById(R.id.BuscarSerie);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Random r = new Random();
        // azar is uniform in 1..100, so the notification goes up on about 30% of launches (71..100).
        int azar = r.nextInt(100) + 1;
        // cancelAll clears this app's earlier notifications, and the fixed id 1 means a repeat
        // post replaces the same notification.
        if(azar>70){
            notificationManager.cancelAll();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setContentTitle("PuraTV");
            builder.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");
            notificationManager.notify(1, builder.build());
        }

        Busquedabtn = findViewById(R.id.btnBusqserie);
        Busquedabtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty; otherwise the untrimmed text goes to
                // SeriesBuscador under the Busqueda extra.
                if(Busqueda.getText().toString().trim().equals("")){
                    Toast.makeText(Series1.this, "Ingresa el titulo de la serie que deseas buscar.", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Series1.this, SeriesBuscador.class);
                    intent.putExtra("Busqueda", ""+Busqueda.getText());
                    startActivity(intent);
                }
            }
        });

        // permitAll turns off StrictMode's thread checks, so disk or network access on this thread
        // is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it after all four requests have ended.
        pDialog.show();
        SubCargaSeries subHilo = new SubCargaSeries();
        subHilo.execute();
    }


    /**
     * Acts only on non-UP events of the D-pad up and down keys: it scrolls to the current posici
     * first, then moves it. From posici 1, DOWN scrolls to 1 and sets 2; a later UP scrolls to 2
     * and sets 1. The event is always passed on to the superclass, so normal focus handling still
     * runs.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getAction() != KeyEvent.ACTION_UP){
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                recycler.smoothScrollToPosition(posici);
                if(posici>0){
                    posici--;
                }
            }
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
                recycler.smoothScrollToPosition(posici);
                posici++;
                // Caps the cursor at items.size(), one past the last index; with 40 items,
                // repeated DOWN presses stop at 40.
                if(posici>items.size()){
                    posici=items.size();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends a GET and returns the body with its lines joined without newline characters, which
     * JSON parsing tolerates. Any connection or read failure propagates as an exception; the
     * finally block closes the reader and disconnects even when reading fails.
     */
    public static String getHTML( String urlToRead ) throws Exception {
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


    /**
     * Runs the four page requests off the UI thread and builds the grid afterwards on the UI
     * thread; the fields it writes are read only in onPostExecute, after doInBackground has
     * returned.
     */
    private class SubCargaSeries extends android.os.AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            String DataS1 = "";
            // Each page has its own try block, so one failed request leaves only that page's array
            // null and the other pages still load.
            try {
                DataS1 = getHTML("https://api.themoviedb.org/3/tv/popular?api_key=YOUR_TMDB_API_KEY&language=es&page=1");
                DataTMDB = new org.json.JSONObject(DataS1);
                ArraySeries1 = DataTMDB.optJSONArray("results");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                DataS1 = getHTML("https://api.themoviedb.org/3/tv/popular?api_key=YOUR_TMDB_API_KEY&language=es&page=2");
                DataTMDB = new org.json.JSONObject(DataS1);
                ArraySeries2 = DataTMDB.optJSONArray("results");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DataS1 = getHTML("https://api.themoviedb.org/3/tv/popular?api_key=YOUR_TMDB_API_KEY&language=es&page=3");
                DataTMDB = new org.json.JSONObject(DataS1);
                ArraySeries3 = DataTMDB.optJSONArray("results");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DataS1 = getHTML("https://api.themoviedb.org/3/tv/popular?api_key=YOUR_TMDB_API_KEY&language=es&page=4");
                DataTMDB = new org.json.JSONObject(DataS1);
                ArraySeries4 = DataTMDB.optJSONArray("results");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A destroyed activity (closed or rotated) can no longer show its dialogs.
            if (isDestroyed()) {
                return;
            }
            contenedor = findViewById(R.id.contenedor);
            // A page that failed to load leaves its array null
            for (int i = 0; ArraySeries1 != null && i < ArraySeries1.length(); i++) {
                // A result without a name or poster_path throws JSONException and is skipped; the
                // rest of the page still loads.
                try {
                    // The BusquedaPTVSer marker in the link makes Series1Adapter open
                    // SeriesBuscador with the series name when the card is clicked.
                    items.add(new Pelicula(ArraySeries1.getJSONObject(i).getString("name"), "BusquedaPTVSer", "https://www.themoviedb.org/t/p/w600_and_h900_bestv2" + ArraySeries1.getJSONObject(i).getString("poster_path"), ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Pages are appended in order 1 to 4, so the grid keeps the popularity ranking across
            // pages.
            for (int i = 0; ArraySeries2 != null && i < ArraySeries2.length(); i++) {
                try {
                    items.add(new Pelicula(ArraySeries2.getJSONObject(i).getString("name"), "BusquedaPTVSer", "https://www.themoviedb.org/t/p/w600_and_h900_bestv2" + ArraySeries2.getJSONObject(i).getString("poster_path"), ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; ArraySeries3 != null && i < ArraySeries3.length(); i++) {
                try {
                    items.add(new Pelicula(ArraySeries3.getJSONObject(i).getString("name"), "BusquedaPTVSer", "https://www.themoviedb.org/t/p/w600_and_h900_bestv2" + ArraySeries3.getJSONObject(i).getString("poster_path"), ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; ArraySeries4 != null && i < ArraySeries4.length(); i++) {
                try {
                    items.add(new Pelicula(ArraySeries4.getJSONObject(i).getString("name"), "BusquedaPTVSer", "https://www.themoviedb.org/t/p/w600_and_h900_bestv2" + ArraySeries4.getJSONObject(i).getString("poster_path"), ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // The dialog is dismissed only after every item has been added, so the adapter below
            // sees the full list.
            pDialog.dismiss();
            recycler = findViewById(R.id.reciclador);
            recycler.setHasFixedSize(true);
            int CantColum = 3;
            lManager = new GridLayoutManager(Series1.this, CantColum);
            recycler.setLayoutManager(lManager);
            // The adapter keeps this same list instance, so items and the adapter's rows stay
            // identical.
            adapter = new Series1Adapter(items);
            recycler.setAdapter(adapter);

            //Dialogo de inicio
            final SharedPreferences prefs = Series1.this.getSharedPreferences("SerieAct", Context.MODE_PRIVATE);
            // PREPARAR LA EDICION
            final SharedPreferences.Editor editor = prefs.edit();
            // diagser reads 0 on first run, when the key is absent, so the notice shows once; it
            // is set to 1 and committed right after, whether or not OK is pressed.
            int modoDialogs = prefs.getInt("diagser", 0);
            if (modoDialogs == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Series1.this);
                builder.setTitle("Nuevo sistema");
                builder.setMessage("Ahora en el inicio solo aparecerán las series más populares del día, puedes buscar en el buscador superior series que no están en la lista, la aplicación se encarga de buscarlas en internet y de reproducirlas.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                editor.putInt("diagser", 1);
                            }
                        });
                builder.create();
                builder.show();
            }
            editor.putInt("diagser", 1);
            editor.commit();
            super.onPostExecute(aVoid);
        }
    }
}
