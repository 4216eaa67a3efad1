/*
 * Binds a list of Capitulos to serie_card rows. Each row shows its label with "1x" removed. A
 * click requests an interstitial ad and at once starts Navegador8 with the row's link as the "URL"
 * extra. The two static helpers read a URL with GET or POST and return its body with the line
 * breaks removed.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Capitulos;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Lists episodes as Capitulos; clicking a row opens its link in Navegador8.
 */
public class Anime2Adapter extends RecyclerView.Adapter<Anime2Adapter.Series2ViewHolder> {
    static ProgressDialog pDialog;
    private List<Capitulos> items;

    /**
     * The list is held as given, not copied; Anime2 fills it before passing it in.
     */
    public Anime2Adapter(List<Capitulos> items) { this.items = items; }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Anime2Adapter.Series2ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.serie_card, viewGroup, false);
        return new Anime2Adapter.Series2ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Anime2Adapter.Series2ViewHolder viewHolder, int i) {
        // currentItem is set on every bind, so a reused row's click opens the episode the row now
        // shows.
        viewHolder.currentItem = items.get(i);

        // All "1x" text is removed from the label, so "Capitulo 1x12" shows as "Capitulo 12".
        viewHolder.nombre.setText(items.get(i).getNombre().replace("1x",""));
    }

    public static class Series2ViewHolder extends RecyclerView.ViewHolder {

        public static final String EXTRA_TITLE = "title";
        public static final String EXTRA_SECURE_URI = "secure_uri";

        public String Captcha = "";

        public View view;
        public TextView nombre,Descrip,Temp;
        public Capitulos currentItem;
        public ImageView imgCap, imgCaptcha;
        public EditText TXTCaptcha;
        public boolean MxPl=false;
        InterstitialAd mInterstitialAd;

        /**
         * Each holder gets its own interstitial, created once per row view rather than once per
         * click.
         */
        public Series2ViewHolder(View v) {
            super(v);
            // permitAll lifts every StrictMode thread check for the thread making view holders,
            // which is the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            pDialog = new ProgressDialog(v.getContext());
            pDialog.setTitle("PuraTV");
            pDialog.setMessage("Obteniendo Series...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);

            mInterstitialAd =new InterstitialAd(v.getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            new AdRequest.Builder()
                    .build();

            imgCap = v.findViewById(R.id.imgCap);
            nombre = v.findViewById(R.id.nombre);
            Descrip = v.findViewById(R.id.txtDescrip);
            Temp = v.findViewById(R.id.txtTemp);

            view = v;
            // The ad request and the episode start happen in the same click. The ad is not waited
            // for and is shown only if it finishes loading.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /* Agregar el intersticial aqui */
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {
                            //Terminado de cargar
                            if(mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                        }
                    });

                    v.getContext();
                    Intent intent = new Intent(v.getContext(), Navegador8.class);
                    // The link comes from the item set by the latest bind of this row.
                    intent.putExtra("URL", Series2ViewHolder.this.currentItem.getLink());
                    v.getContext().startActivity(intent);
                }
            });

        }
    }

    /**
     * Any connect or read failure is thrown to the caller.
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

    public static String getHTML2(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // A POST with no request body written; otherwise this is the same as getHTML.
        conn.setRequestMethod("POST");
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
