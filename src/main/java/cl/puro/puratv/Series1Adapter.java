/*
 * Binds Pelicula items to peli_card grid cells, loading each poster with Picasso and recovering
 * from a failed poster load by searching TMDB for the series name. onCreateViewHolder inflates a
 * card, and its Series1ViewHolder wires a click handler that reads the currentItem set by
 * onBindViewHolder. The fallback lookup runs on a plain thread and posts its result back through a
 * Handler. Before loading the new image, it checks that the holder still shows the same item.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Series1Adapter extends RecyclerView.Adapter<Series1Adapter.Series1ViewHolder> {
    private ArrayList<Pelicula> itemsFilter;
    /**
     * The list passed to the constructor, kept by reference; getItemCount and binding read it
     * directly, so the rows reflect that list's current contents.
     */
    private List<Pelicula> items;
    /**
     * Shared by this adapter's holders. Each new holder replaces it with a dialog built on its own context.
     */
    ProgressDialog pDialog;

    public Series1Adapter(List<Pelicula> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Series1ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.peli_card, viewGroup, false);
        return new Series1ViewHolder(itemView);
    }

    /**
     * Holds the card's views and the bound item; the click listener reads currentItem when tapped,
     * so it acts on whatever was last bound to this holder.
     */
    public class Series1ViewHolder extends RecyclerView.ViewHolder {
        public Pelicula currentItem;
        public ImageView logo;
        public TextView nombre;
        public TextView descripcion;
        public View view;
        String[] ArrayCapitulos;
        InterstitialAd mInterstitialAd;

        public Series1ViewHolder(final View v) {
            super(v);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            pDialog = new ProgressDialog(v.getContext());
            pDialog.setTitle("PuraTV");
            pDialog.setMessage("Obteniendo Series...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);

            //Anuncios
            mInterstitialAd = new InterstitialAd(v.getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();

            logo = v.findViewById(R.id.logo);
            nombre = v.findViewById(R.id.nombre);
            descripcion = v.findViewById(R.id.descripcion);
            view = v;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link containing the BusquedaPTVSer marker opens SeriesBuscador with the
                    // name as the query; any other link opens Series2 with both name and link.
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity
                    // in the task and finishes the activities above it.
                    if(currentItem.getLink().contains("BusquedaPTVSer")){
                        Intent intent = new Intent(v.getContext(), SeriesBuscador.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Busqueda", currentItem.getNombre());
                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), Series2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Nombre", currentItem.getNombre());
                        intent.putExtra("Link", currentItem.getLink());
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }




    @Override
    public void onBindViewHolder(final Series1ViewHolder viewHolder, final int position) {
        // currentItem is set before the image load, so both the click listener and the stale check
        // in the fallback see this position's item.
        viewHolder.currentItem = items.get(position);
        Picasso.get()
                .load(items.get(position).getLogo())
                .into(viewHolder.logo, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // Poster failed: look the series up on TMDB and load its poster instead
                        Handler mHandler = new Handler();
                        new Thread(new Runnable() {
                            int posicionSer;
                            org.json.JSONArray ArrayPeliculas;
                            @Override
                            public void run() {
                                String DataS1 = "";
                                try {
                                    DataS1 = getHTML("https://api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&language=es&query="+URLEncoder.encode(items.get(position).getNombre(), "UTF-8"));
                                    org.json.JSONObject DataTMDB = new org.json.JSONObject(DataS1);
                                    ArrayPeliculas = DataTMDB.optJSONArray("results");
                                    // With no exact name match the first search result is used;
                                    // with several matches the last one wins, so names A, B, A
                                    // searched for A give index 2.
                                    posicionSer = 0;
                                    for (int i = 0; i < ArrayPeliculas.length(); i++) {
                                        if(ArrayPeliculas.getJSONObject(i).getString("name").equals(items.get(position).getNombre())){
                                            posicionSer = i;
                                        }
                                    }
                                }catch (org.json.JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // This is posted even after a failed search; then ArrayPeliculas
                                // is null or the index is missing, the exception is caught and no
                                // new poster is loaded.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A holder rebound to another series meanwhile keeps that one's poster.
                                        if (viewHolder.currentItem != items.get(position)) {
                                            return;
                                        }
                                        try {
                                            Picasso.get()
                                                    .load("https://image.tmdb.org/t/p/original" + ArrayPeliculas.getJSONObject(posicionSer).getString("poster_path"))
                                                    .into(viewHolder.logo);
                                        } catch (org.json.JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
        // Text is set right after the image request starts; descripcion is empty for items built
        // by Series1.
        viewHolder.nombre.setText(items.get(position).getNombre());
        viewHolder.descripcion.setText(items.get(position).getDescripcion());
    }

    /**
     * GET helper used by the fallback thread; returns the body with its lines joined without
     * newlines and lets any connection or read failure propagate to the caller.
     */
    public static String getHTML( String urlToRead ) throws Exception {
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
}
