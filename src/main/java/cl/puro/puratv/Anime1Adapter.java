/*
 * Binds Pelicula items to anime_card views in a RecyclerView and opens the next screen when a card
 * is tapped. onBindViewHolder loads each cover with Picasso through an OkHttp client that adds a
 * User-Agent header. If that load fails, a background thread searches the TMDB TV endpoint by the
 * item's name and posts back to the main thread to load the matching poster. Series1ViewHolder
 * records the bound item in currentItem, which the click handler and the poster fallback both
 * read. Each holder also rebuilds the shared static progress dialog.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Pelicula;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Anime1Adapter extends RecyclerView.Adapter<Anime1Adapter.Series1ViewHolder> {

    /**
     * The same list instance the activity fills, so getItemCount follows its current size.
     */
    private List<Pelicula> items;
    private ArrayList<Pelicula> itemsFilter;
    /**
     * Static, so one dialog is shared by all holders and replaced each time a holder is created.
     */
    static ProgressDialog pDialog;

    public Anime1Adapter(List<Pelicula> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Series1ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.anime_card, viewGroup, false);
        return new Series1ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Series1ViewHolder viewHolder, final int position) {
        // Stored first so the click handler and the poster fallback know which item this holder
        // now shows.
        viewHolder.currentItem = items.get(position);

        final Context context = viewHolder.logo.getContext();
        // A new client and Picasso instance are built on every bind, and each image request
        // carries User-Agent Mozilla/5.0.
        OkHttpClient picassoClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().addHeader("User-Agent", "Mozilla/5.0").build());
            }
        }).build();



        Picasso.Builder builder = new Picasso.Builder(context);


        builder.downloader(new OkHttp3Downloader(picassoClient));



        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {

            }
        });



        // The cover comes from getLogo, and only a failed load leads to the search below.
        builder.build().load(items.get(position).getLogo()).into(viewHolder.logo, new Callback() {
            @Override
            public void onError(final Exception e) {
                // Created on the main thread, where Picasso delivers onError, so runnables posted
                // from the worker thread run on the main thread.
                final Handler mHandler=new Handler();
                // Creation and start of new thread
                new Thread(new Runnable() {
                    int posicionSer;
                    JSONArray ArrayPeliculas;
                    @Override
                    public void run() {
                        try {
                        // Runs off the main thread: the item name is URL-encoded into the query,
                        // and getHTML blocks until the whole reply is read.
                        String DataTMDB = getHTML("https://api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&language=es&query="+URLEncoder.encode(items.get(position).getNombre(), "UTF-8"));
                            JSONObject json = new JSONObject(DataTMDB);
                                ArrayPeliculas = json.optJSONArray("results");
                                // Defaults to the first result. The loop keeps the last result
                                // whose name equals the item name exactly, so results A, B, B
                                // searched for B give index 2.
                                posicionSer=0;
                                for (int p = 0; p < ArrayPeliculas.length(); p++) {
                                    if (ArrayPeliculas.getJSONObject(p).getString("name").equals(items.get(position).getNombre())) {
                                        posicionSer = p;
                                    }
                                }
                            } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Post the UI updating code to our Handler
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the search failed, ArrayPeliculas is still null or empty and
                                // the exception is caught here, leaving the image unchanged.
                                try {
                                    // A holder rebound to another item meanwhile is left alone.
                                    if (viewHolder.currentItem != items.get(position)) {
                                        return;
                                    }
                                    // poster_path is appended to the original-size image base URL.
                                    Picasso.get()
                                            .load("https://image.tmdb.org/t/p/original"+ArrayPeliculas.getJSONObject(posicionSer).getString("poster_path"))
                                            .into(viewHolder.logo);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onSuccess() {

            }
        });

        // Name and description are set right away, whatever happens with the image load.
        viewHolder.nombre.setText(items.get(position).getNombre());
        viewHolder.descripcion.setText(items.get(position).getDescripcion());
    }

    public class Series1ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView logo;
        public TextView descripcion;
        public TextView nombre;
        public Pelicula currentItem;
        InterstitialAd mInterstitialAd;
        String[] ArrayCapitulos;

        public Series1ViewHolder(View v) {
            super(v);

            // Lets network work run on the main thread without a StrictMode violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            pDialog = new ProgressDialog(v.getContext());
            pDialog.setTitle("PuraTV");
            pDialog.setMessage("Obteniendo Series...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);

            mInterstitialAd = new InterstitialAd(v.getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();

            logo = v.findViewById(R.id.logo);
            nombre = v.findViewById(R.id.nombre);
            descripcion = v.findViewById(R.id.descripcion);
            view = v;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                // Links containing BusquedaPTVSer open the series search with the name; any other
                // link opens Anime2 with the name and link.
                if(currentItem.getLink().contains("BusquedaPTVSer")){
                    view.getContext();
                    Intent intent = new Intent(view.getContext(), SeriesBuscador.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the
                    // back stack and finishes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("Busqueda", currentItem.getNombre());
                    view.getContext().startActivity(intent);

                }else{
                        view.getContext();
                        Intent intent = new Intent(view.getContext(), Anime2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Nombre", currentItem.getNombre());
                        intent.putExtra("Link", currentItem.getLink());
                        view.getContext().startActivity(intent);
                    }



                }
            });

        }

    }



    /**
     * Same GET read as in the activity, with lines joined without separators. Errors are thrown to
     * the caller, here the search thread's catch.
     */
    public static String getHTML(String urlToRead) throws Exception {


        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setRequestMethod("GET");
        // The reader and the connection are released on failure too.
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String line;
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
        } finally {
            conn.disconnect();
        }
        return result.toString();
    }
}
