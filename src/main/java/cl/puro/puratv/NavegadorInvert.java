/*
 * Turns a descriptor URL, passed as the "URL" extra, into a player launch. onCreate shows a
 * progress dialog and requests an interstitial ad. A background thread then fetches the descriptor
 * with getHTML and hands the text to the main thread, which parses it as JSON and starts
 * RepExoplayerInvert with the link, user agent and headers, or shows "Error"; either way the
 * activity finishes.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NavegadorInvert extends AppCompatActivity {
    ProgressDialog pDialog;
    String Url = "";
    /**
     * Raw descriptor text, written by the fetch thread and read afterwards on the main thread;
     * null if the fetch failed.
     */
    String Datos;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navegador);

        // Lifts all StrictMode thread checks for the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Bundle extra = getIntent().getExtras();
        Url = (String) extra.get("URL");

        Log.d("DatosNuevos", Url + "");


        pDialog = new ProgressDialog(NavegadorInvert.this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Obteniendo Canal..");
        pDialog.setIndeterminate(true);
        // Cancelable: dismissing the dialog does not stop the fetch, and the player still starts
        // when the data arrives.
        pDialog.setCancelable(true);
        pDialog.show();

        // The ad loads in parallel with the fetch and is shown as soon as it is loaded, whether or
        // not the player has started.
        mInterstitialAd = new InterstitialAd(NavegadorInvert.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

        });
        // The descriptor is fetched off the main thread; the player starts from the main thread
        // once it has arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fetch error is only logged; the main-thread step below still runs and
                    // reports it.
                    Datos = getHTML(Url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen is already closing, for example after a back press, no
                        // player is started.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            // Expects the keys "link", "headers" and "UserAgent", which are case-sensitive. Any
                            // missing key, or a failed fetch, shows "Error" and closes the screen.
                            JSONObject jR = new JSONObject(Datos);
                            String Link = jR.getString("link");
                            String Headers = jR.getString("headers");
                            Intent intent = new Intent(NavegadorInvert.this, RepExoplayerInvert.class);
                            intent.putExtra("URL", Link);
                            intent.putExtra("userAgent", jR.getString("UserAgent"));
                            // The headers travel as the raw string value from the JSON, without
                            // parsing here.
                            intent.putExtra("headers", Headers);
                            pDialog.dismiss();
                            startActivity(intent);
                            finish();


                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(NavegadorInvert.this, "Error", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole response body as text with a plain GET, caching off, through Firebase
     * Performance instrumentation. Lines are joined with no separator, so "a\nb" comes back as
     * "ab". An HTTP error status makes getInputStream throw, so the caller gets an exception
     * instead of a body.
     */
    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
        } finally {
            // Closing in finally releases the reader even when a read fails midway.
            rd.close();
        }
        Log.d("DatosNuevos", result.toString() + "");
        return result.toString();
    }


}
