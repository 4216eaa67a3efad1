/*
 * Binds Pelicula items to card views and routes taps to the next screen. onBindViewHolder loads
 * each item's logo with Picasso. If that fails, a background thread searches TMDB by the item's
 * name, or by a "{id}" embedded in it, picks a result and posts the poster load back to the main
 * thread, skipping it if the holder now shows another item. Each PeliculaViewHolder sets up its
 * click handling once; a tap requests an interstitial ad and opens a torrent screen, a search
 * screen or the regular film screen, chosen by markers in the item's link and name. getHTML does
 * the blocking HTTP fetch for the lookup.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Pelicula;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeliculaAdapter extends RecyclerView.Adapter<PeliculaAdapter.PeliculaViewHolder> {
    /**
     * One dialog shared by all holders; each holder's constructor replaces it with a new
     * non-cancelable one on that holder's context.
     */
    static ProgressDialog pDialog;
    /**
     * Kept as given; the count and each bind read it live, and positions captured at bind time
     * index into it.
     */
    private List<Pelicula> items;

    public PeliculaAdapter(List<Pelicula> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PeliculaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.peli_card, parent, false);
        return new PeliculaViewHolder(view);
    }


    /**
     * Runs on every bind, so a recycled holder gets a new Picasso request and, on failure, a new
     * lookup thread each time.
     */
    @Override
    public void onBindViewHolder(final PeliculaViewHolder viewHolder, final int position) {

        // Recorded first; the click handler and the stale check in the poster fallback both read
        // currentItem.
        viewHolder.currentItem = items.get(position);
        Picasso.get()
                .load(items.get(position).getLogo())
                .into(viewHolder.logo, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // Fall back to the TMDB poster when the item's own logo fails to load
                        final Handler mHandler = new Handler();
                        // The handler just created belongs to the binding thread, the main thread,
                        // so the result posted to it below touches views there; the search runs on
                        // a new thread because getHTML blocks.
                        new Thread(new Runnable() {
                            // Each lookup keeps its own name and id, so lookups of several cards
                            // running at once do not overwrite each other's.
                            String Nombre;
                            // 0 means no usable id was found in the name; results are then matched
                            // by exact title.
                            int IdPeli;
                            // Index of the chosen result; stays 0 when nothing matches, so the
                            // first result is used.
                            int posicionSer;
                            // Null if the fetch or parse fails or the reply has no "results"
                            // array; the poster step then throws and is caught, leaving the image
                            // view as the failed load left it.
                            JSONArray ArrayPeliculas;

                            @Override
                            public void run() {
                                try {
                                    IdPeli = 0;


                                    // Read at the position captured at bind time; if the list has
                                    // shrunk meanwhile, this throws and the outer catch logs it.
                                    Nombre = items.get(position).getNombre();
                                    // A name may carry the TMDB id as "{id}"
                                    if (Nombre.contains("{") || Nombre.contains("}")) {
                                        // For example, "Film{603}" gives IdTMDB "603", IdPeli 603
                                        // and Nombre "Film".
                                        try {
                                            String IdTMDB = Nombre.substring(Nombre.indexOf("{") + 1, Nombre.indexOf("}"));
                                            IdPeli = Integer.parseInt(IdTMDB);
                                            // If the braces hold something that is not an integer,
                                            // or a brace has no pair, IdPeli stays 0 and the name
                                            // keeps its braces, so matching falls back to the title.
                                            Nombre = Nombre.replace("{" + IdPeli + "}", "");
                                        } catch (Exception eee) {

                                        }
                                    }
                                    // The cleaned name is encoded; a year suffix
                                    // "&primary_release_year=" stays a parameter of its own.
                                    String URLTMDB = "https://api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&language=es&query="
                                            + Uri.encode(Nombre).replace("%26primary_release_year%3D", "&primary_release_year=");

                                    // The query asks TMDB for Spanish-language results.
                                    try {
                                        String DatosTMDB = getHTML(URLTMDB);
                                        JSONObject object = new JSONObject(DatosTMDB);

                                        ArrayPeliculas = object.optJSONArray("results");

                                        // With no id, a title must equal the cleaned name exactly,
                                        // case included; with an id, the result whose "id" matches
                                        // is chosen. In both loops a later match overwrites an
                                        // earlier one: titles ["A", "Film", "Film"] searched for
                                        // "Film" give posicionSer 2.
                                        if (IdPeli == 0) {
                                            for (int ee = 0; ee < ArrayPeliculas.length(); ee++) {
                                                JSONObject Objetos = ArrayPeliculas.getJSONObject(ee);
                                                String titulo = Objetos.getString("title");
                                                if (titulo.equals(Nombre)) {
                                                    posicionSer = ee;
                                                }
                                            }
                                        } else {

                                            for (int ee = 0; ee < ArrayPeliculas.length(); ee++) {
                                                JSONObject Objetos = ArrayPeliculas.getJSONObject(ee);
                                                int id = Objetos.getInt("id");
                                                if (id == IdPeli) {
                                                    posicionSer = ee;
                                                }
                                            }
                                        }

                                    } catch (JSONException w) {
                                        // A reply that is not JSON, or a result lacking "title" or
                                        // "id", ends the search here; posicionSer keeps whatever
                                        // it held.
                                        w.printStackTrace();
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                                // Posted even when the lookup failed; a null array or bad index
                                // then fails inside the try below and is only logged.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A holder rebound to another item while the lookup
                                            // ran keeps the image of the item it now shows.
                                            if (viewHolder.currentItem != items.get(position)) {
                                                return;
                                            }
                                            // Takes poster_path from the chosen result and loads
                                            // that image at original size into the holder's logo
                                            // view.
                                            JSONObject Objetos = ArrayPeliculas.getJSONObject(posicionSer);
                                            String logoTMDB = Objetos.getString("poster_path");
                                            Picasso.get()
                                                    .load("https://image.tmdb.org/t/p/original" + logoTMDB)
                                                    .into(viewHolder.logo);

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }

                                    }
                                });
                            }
                        }).start();


                    }
                });
        // The text is set right away, whether or not the logo or its fallback succeeds.
        viewHolder.nombre.setText(items.get(position).getNombre());
        viewHolder.descripcion.setText(items.get(position).getDescripcion());
    }

    /**
     * Holds one card's views and the item bound to it; the click listener is attached once and
     * reads currentItem at tap time, so it follows rebinding.
     */
    public static class PeliculaViewHolder extends RecyclerView.ViewHolder {

        public static final String EXTRA_TITLE = "title";
        public static final String EXTRA_SECURE_URI = "secure_uri";
        public TextView nombre;
        public TextView descripcion;

        public EditText TXTCaptcha;
        public ImageView logo;
        public ImageView imgCaptcha;
        public View view;
        public Pelicula currentItem;
        public String Captcha = "";
        InterstitialAd mInterstitialAd;
        public boolean MxPl = false;

        public PeliculaViewHolder(View view) {
            super(view);
            // Lifts all StrictMode thread checks on the thread that creates holders.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            pDialog = new ProgressDialog(view.getContext());
            pDialog.setTitle("PuraTV");
            pDialog.setMessage("Obteniendo Link...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            // One interstitial per holder, loaded again on each tap.
            mInterstitialAd = new InterstitialAd(view.getContext());
            // set the ad unit ID
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            logo = view.findViewById(R.id.logo);
            nombre = view.findViewById(R.id.nombre);
            descripcion = view.findViewById(R.id.descripcion);

            this.view = view;


            // Every branch requests a fresh ad and starts its activity at once, without waiting
            // for the ad, which is shown whenever it finishes loading.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The link marker is case-sensitive and checked first, so an item with
                    // "TorrenT" in its link goes to Peliculas2Torrent even if its name also holds
                    // "BUSQPTV".
                    if (currentItem.getLink().contains("TorrenT")) {
                        AdRequest adRequest2 = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest2);
                        mInterstitialAd.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }

                        });
                        Intent intent = new Intent(v.getContext(), Peliculas2Torrent.class);
                        intent.putExtra("Link", currentItem.getLink());
                        intent.putExtra("Nombre", currentItem.getNombre());
                        v.getContext().startActivity(intent);

                    } else {
                        // A "BUSQPTV" name marks a search entry: the marker is removed and the
                        // rest becomes the search text, so "BUSQPTVMatrix" sends "Matrix" to
                        // PeliculasBuscador.
                        if (currentItem.getNombre().contains("BUSQPTV")) {
                            AdRequest adRequest2 = new AdRequest.Builder().build();
                            mInterstitialAd.loadAd(adRequest2);
                            mInterstitialAd.setAdListener(new AdListener() {
                                public void onAdLoaded() {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                }

                            });
                            Intent intent = new Intent(v.getContext(), PeliculasBuscador.class);
                            intent.putExtra("Nombre", currentItem.getNombre().replace("BUSQPTV", ""));
                            v.getContext().startActivity(intent);
                        }else{
                            AdRequest adRequest2 = new AdRequest.Builder().build();
                            mInterstitialAd.loadAd(adRequest2);
                            mInterstitialAd.setAdListener(new AdListener() {
                                public void onAdLoaded() {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                }

                            });


                            // Any other item opens Peliculas2 with its link and full name.
                            Intent intent = new Intent(v.getContext(), Peliculas2.class);
                            intent.putExtra("Link", currentItem.getLink());
                            intent.putExtra("Nombre", currentItem.getNombre());
                            v.getContext().startActivity(intent);

                        }

                    }
                }
            });


        }


    }

    /**
     * The blocking GET used by the poster lookup, through Firebase Performance instrumentation.
     * Response lines are joined with no separator, and an HTTP error status or a network failure
     * comes out as an exception from getInputStream or readLine.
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

}
