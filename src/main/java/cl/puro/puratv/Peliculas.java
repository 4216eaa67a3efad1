/*
 * Shows a three-column grid of popular movies from the TMDB API and passes a typed title on to a
 * search screen. onCreate loads an interstitial ad, sometimes posts a notification, shows a
 * blocking progress dialog and starts SubCargaPeli. Its doInBackground fetches four pages of
 * popular movies into the four page arrays. Its onPostExecute then runs on the UI thread, turns
 * those arrays into Pelicula items, builds the grid and dismisses the dialog. D-pad scrolling in
 * dispatchKeyEvent uses the items list and the recycler, and it needs the load to have finished,
 * because recycler is only set in onPostExecute.
 */
package cl.puro.puratv;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Peliculas extends AppCompatActivity {
    //Lista
    private RecyclerView recycler;
    /**
     * Set in onPostExecute along with lManager and recycler, so all three stay null until the
     * movie pages have been loaded.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    //Datos peliculas (a page that fails to load stays empty)
    JSONArray ArrayPeliculas = new JSONArray();
    JSONArray ArrayPeliculas2 = new JSONArray();
    JSONArray ArrayPeliculas3 = new JSONArray();
    JSONArray ArrayPeliculas4 = new JSONArray();
    /**
     * Holds the last reply that parsed: each page overwrites it, so after loading it holds page 4,
     * or an earlier page if a later one failed.
     */
    JSONObject DataTMDB;
    EditText Busqueda;
    /**
     * Read from the "MX" extra of the launching intent in onCreate.
     */
    int mx;
    Button btnBusq;
    CountDownTimer Count;
    InterstitialAd mInterstitialAd;
    ProgressDialog pDialog;

    LinearLayout contenedor;
    /**
     * Filled with Pelicula objects by onPostExecute in page order 1 to 4 and handed to
     * PeliculaAdapter; its size is the upper bound of the D-pad position.
     */
    List items = new ArrayList();
    String PeliArray[];

    /**
     * Needs an intent with extras carrying an int under "MX", since the extras are read without a
     * null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peliculas);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        btnBusq = findViewById(R.id.btnBusq);
        AdView mAdView = findViewById(R.id.adView);
        mInterstitialAd.loadAd(adRequest);

        // The listener shows the interstitial as soon as it has loaded, whether the movies are
        // still loading or already shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }
        });

        // Indeterminate and not cancelable, so it covers the screen until onPostExecute dismisses
        // it.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Peliculas...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The cast unboxes the extra, so the caller must put an Integer under "MX"; a missing or
        // differently typed extra fails here.
        mx = (int)bundle.get("MX");
        Busqueda = findViewById(R.id.BuscarPelicula);

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // nextInt(100) + 1 gives 1 to 100, so the values 71 to 100 post the notification: 30
        // chances in 100 per launch.
        int nRandom = new Random().nextInt(100) + 1;
        if (nRandom > 70) {
            // The app's earlier notifications are cleared first, and id 1 is reused, so this
            // notice replaces any previous one.
            manager.cancelAll();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle("PuraTV");
            builder.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");
            manager.notify(1, builder.build());}

        // Lifts StrictMode's thread checks for this thread so network calls made on it are not
        // flagged; the movie pages themselves are fetched by SubCargaPeli on a background thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The dialog is shown before the task starts and is dismissed only in onPostExecute, once
        // the items are built.
        pDialog.show();
        new SubCargaPeli().execute();

        btnBusq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty; any other text is sent untrimmed as the
                // "Nombre" extra to PeliculasBuscador.
                if(Busqueda.getText().toString().trim().equals("")){
                    Toast.makeText(Peliculas.this, "Ingresa el titulo de la película que deseas buscar.", Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(Peliculas.this, PeliculasBuscador.class);
                    intent.putExtra("Nombre", "" + Busqueda.getText());
                    startActivity(intent);}
            }
        });

    }

    /**
     * Grid position for the next D-pad scroll; starts at 1 and is kept between 0 and items.size().
     */
    int posici = 1;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key-down and repeat events only. Each press scrolls to the current position
        // first and moves it afterwards: for example, from 1, DOWN scrolls to 1 and sets 2, and UP
        // then scrolls to 2 and sets 1.
        if(event.getAction()!=KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                recycler.smoothScrollToPosition(posici);
                if (posici > 0) {posici--;}
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                recycler.smoothScrollToPosition(posici);
                posici++;
                // Capped at items.size(), one past the last index, and a later press passes that
                // value to smoothScrollToPosition.
                if (posici > items.size()) {posici = items.size();}
            }
        }
        // The event is always passed on, so the default focus handling still runs after the
        // scroll.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the whole reply body with the platform's default charset and joins its lines with the
     * line breaks dropped. The connection is wrapped by Firebase Performance, which records its
     * timing. An error status makes getInputStream throw, and the exception reaches the caller.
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
     * Works like getHTML but turns caching off, and runs the joined body through Dec before
     * returning it.
     */
    public static String getHTML2(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return Dec(result.toString());
    }

    /**
     * The UnsupportedEncodingException branch leaves b empty, so the
     * result is then an empty string.
     */
    private static String Dec(String codificado){
        byte[] b = new byte[0];
        try {b = android.util.Base64.decode(codificado.getBytes("UTF-8"), android.util.Base64.DEFAULT);} catch (UnsupportedEncodingException ignored) {}
        // The decoded bytes become text in the default charset; malformed Base64 makes decode
        // throw IllegalArgumentException, which is not caught here.
        return new String(b);
    }

    /**
     * Keeps only the year: "2019-07-12" gives "2019". An unparsable date is logged and returned as
     * it came in, so an empty release_date yields an empty year.
     */
    public static String FechFormat(String fecha){
        String fechaFormateada = fecha;
        try {
            SimpleDateFormat formato1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formato1.parse(fecha);
            SimpleDateFormat formato2 = new SimpleDateFormat("yyyy");
            fechaFormateada=formato2.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return fechaFormateada;
    }

    /**
     * Loads the four popular-movie pages on a background thread and then fills the grid on the UI
     * thread.
     */
    private class SubCargaPeli extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            // Each page has its own try block, so a failed page leaves only its own array empty
            // and the other pages are still fetched and shown.
            try {
                // Popular movies in Spanish, page 1; the reply's "results" array goes into the
                // first page field, and pages 2 to 4 follow the same steps into their own fields.
                String DataJ = getHTML("https://api.themoviedb.org/3/movie/popular?api_key=YOUR_TMDB_API_KEY&language=es&page=1");
                DataTMDB = new JSONObject(DataJ);
                ArrayPeliculas = DataTMDB.optJSONArray("results");
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception ex){ex.printStackTrace();}
            try {
                String DataJ = getHTML("https://api.themoviedb.org/3/movie/popular?api_key=YOUR_TMDB_API_KEY&language=es&page=2");
                DataTMDB = new JSONObject(DataJ);
                ArrayPeliculas2 = DataTMDB.optJSONArray("results");
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception ex){ex.printStackTrace();}
            try {
                String DataJ = getHTML("https://api.themoviedb.org/3/movie/popular?api_key=YOUR_TMDB_API_KEY&language=es&page=3");
                DataTMDB = new JSONObject(DataJ);
                ArrayPeliculas3 = DataTMDB.optJSONArray("results");
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception ex){ex.printStackTrace();}
            try {
                String DataJ = getHTML("https://api.themoviedb.org/3/movie/popular?api_key=YOUR_TMDB_API_KEY&language=es&page=4");
                DataTMDB = new JSONObject(DataJ);
                ArrayPeliculas4 = DataTMDB.optJSONArray("results");
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception ex){ex.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen closed or rotated meanwhile has lost its window; its new instance loads anew.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            contenedor = findViewById(R.id.contenedor);
            // One try covers all four loops, so the first movie without a title, release_date or
            // poster_path stops the adding of every later movie, yet the grid is still built from
            // the items added so far.
            try {
                for (int i = 0; i < ArrayPeliculas.length(); i++) {
                    // Each item's name is "BUSQPTV" + title + "&primary_release_year=" + year, for
                    // example "BUSQPTVAvatar&primary_release_year=2009"; its image is the w600
                    // poster URL plus poster_path.
                    items.add(new Pelicula("BUSQPTV" + ArrayPeliculas.getJSONObject(i).getString("title") +
                            "&primary_release_year=" + FechFormat(ArrayPeliculas.getJSONObject(i).getString("release_date")),
                            "google.com", "https://www.themoviedb.org/t/p/w600_and_h900_bestv2" + ArrayPeliculas.getJSONObject(i).getString("poster_path"), ""));
                }
                for (int i = 0; i < ArrayPeliculas2.length(); i++) {
                    items.add(new Pelicula("BUSQPTV" + ArrayPeliculas2.getJSONObject(i).getString("title") +
                            "&primary_release_year=" + FechFormat(ArrayPeliculas2.getJSONObject(i).getString("release_date")),
                            "google.com", "https://www.themoviedb.org/t/p/w600_and_h900_bestv2" + ArrayPeliculas2.getJSONObject(i).getString("poster_path"), ""));
                }
                for (int i = 0; i < ArrayPeliculas3.length(); i++) {
                    items.add(new Pelicula("BUSQPTV" + ArrayPeliculas3.getJSONObject(i).getString("title") +
                            "&primary_release_year=" + FechFormat(ArrayPeliculas3.getJSONObject(i).getString("release_date")),
                            "google.com", "https://www.themoviedb.org/t/p/w600_and_h900_bestv2" + ArrayPeliculas3.getJSONObject(i).getString("poster_path"), ""));
                }
                for (int i = 0; i < ArrayPeliculas4.length(); i++) {
                    items.add(new Pelicula("BUSQPTV" + ArrayPeliculas4.getJSONObject(i).getString("title") +
                            "&primary_release_year=" + FechFormat(ArrayPeliculas4.getJSONObject(i).getString("release_date")),
                            "google.com", "https://www.themoviedb.org/t/p/w600_and_h900_bestv2" + ArrayPeliculas4.getJSONObject(i).getString("poster_path"), ""));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Dismissed after the loops whether they finished or stopped early.
            pDialog.dismiss();
            recycler = findViewById(R.id.reciclador);
            recycler.setHasFixedSize(true);
            // Three columns per row.
            lManager = new GridLayoutManager(Peliculas.this, 3);
            recycler.setLayoutManager(lManager);
            adapter = new PeliculaAdapter(items);
            recycler.setAdapter(adapter);
            // The "diagpe" value in the private "PeliAct" preferences is 0 only until a load has
            // finished once, so the notice about the new home screen appears on the first
            // completed load.
            SharedPreferences SharedPrefe = getSharedPreferences("PeliAct", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = SharedPrefe.edit();
            int Diagpe = SharedPrefe.getInt("diagpe", 0);
            Log.d("DataSaved","" + Diagpe);
            if(Diagpe == 0){
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Peliculas.this);
                builder1.setTitle("Nuevo sistema");
                builder1.setMessage("Ahora en el inicio solo aparecerán las películas más populares del dia, puedes buscar en el buscador superior películas que no están en la lista, la aplicación se encarga de buscarlas en internet y de reproducirlas.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int i) {
                                edit.putInt("diagpe", 1);
                            }
                        });
                builder1.create();
                builder1.show();}
            // Set and committed at once, whether or not the notice was shown or its OK button
            // pressed.
            edit.putInt("diagpe", 1);
            edit.commit();


            // Added once the grid is ready; the watcher only reacts to text changes, and the
            // search itself starts from the button.
            Busqueda.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Any exception from the cancel, including one raised when no countdown
                        // has been set, is printed and ignored.
                        Count.cancel();
                    }catch (Exception ex){ex.printStackTrace();}
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });



        }
    }
}
