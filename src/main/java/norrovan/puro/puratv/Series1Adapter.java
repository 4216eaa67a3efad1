/*
 * Binds Pelicula items to peli_card rows and, when a row is tapped, fetches that item's link and
 * opens Series2 with the result. Each view holder builds a progress dialog into the single static
 * pDialog and sets up its own interstitial ad object. The click handler downloads the text at
 * currentItem's link on a worker thread with getHTML, then posts back to the main thread, splits
 * the text on commas and passes the pieces under "DATA" for Series2 to read in pairs. currentItem
 * is set in onBindViewHolder, so a holder must be bound before its click does anything useful.
 */
package norrovan.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.StrictMode;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import cl.puro.puratv.Objetos.Pelicula;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Series1Adapter extends RecyclerView.Adapter<Series1Adapter.Series1ViewHolder> {


    /**
     * Keeps the list passed by the caller as is, so the activity's later changes to it are what
     * this adapter reads.
     */
    private List<Pelicula> items;
    private ArrayList<Pelicula> itemsFilter;


    public class Series1ViewHolder extends  RecyclerView.ViewHolder {


        public ImageView logo;
        public TextView nombre;
        public TextView descripcion;
        public View view;
        /**
         * Replaced by onBindViewHolder each time the holder is reused, so a click opens the item
         * last bound to it.
         */
        public Pelicula currentItem;



        /**
         * Pieces of the last downloaded response, split on commas, that are sent on to Series2.
         */
        String[] ArrayCapitulos;
        InterstitialAd mInterstitialAd;







        public Series1ViewHolder(View v) {
            super(v);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Every new holder overwrites the one static pDialog that all holders share.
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
            this.view = v;

            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A malformed link leaves url null, and String.valueOf turns that into the
                    // text "null". getHTML then throws on it, the response stays null and nothing
                    // opens.
                    URL url = null;
                    try {
                        url = new URL(currentItem.getLink());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }


                    final String direccion = String.valueOf(url);
                    // Created on the main thread, so its posts run back on the main looper, where
                    // the activity is started.
                    final Handler mHandler = new Handler();
                    // The whole response body is read off the main thread; Series2 starts once it is in.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                    String contenido = null;
                    try {
                        contenido = getHTML(direccion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final String respuesta = contenido;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                    // Nothing was read (offline, bad link or server error): nothing opens.
                    if (respuesta == null) {
                        return;
                    }


                    // For example, "Ep 1,url1,Ep 2,url2" gives four pieces, which Series2 turns
                    // into two episodes.
                    ArrayCapitulos = respuesta.split(",");



                    Intent webActivity = new Intent(v.getContext(), Series2.class);
                    // If a Series2 is already in the task, the activities above it are finished
                    // instead of another copy being stacked on top.
                    webActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    webActivity.putExtra("DATA", ArrayCapitulos);
                    v.getContext().startActivity(webActivity);
                        }
                    });
                        }
                    }).start();


                }
            });


        }
    }

    public Series1Adapter(List<Pelicula> items) {
        this.items = items;
    }

    public int getItemCount() {
        return  items.size();
    }

    public Series1ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.peli_card, viewGroup, false);
        return new Series1ViewHolder(v);
    }

    static ProgressDialog pDialog;

    /**
     * Reads the whole body of a GET request and appends the lines with no separator, so line
     * breaks vanish: lines "a,b" and "c,d" give "a,bc,d". Connection and HTTP errors are thrown to
     * the caller.
     */
    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return result.toString();
    }

    public void onBindViewHolder(Series1ViewHolder viewHolder, int i) {
        viewHolder.currentItem = items.get(i);

        // Picasso loads the logo address asynchronously into this row's image view.
        Picasso.get().load(items.get(i).getLogo()).into(viewHolder.logo);
        viewHolder.nombre.setText(items.get(i).getNombre());
        viewHolder.descripcion.setText(items.get(i).getDescripcion());



    }



}
