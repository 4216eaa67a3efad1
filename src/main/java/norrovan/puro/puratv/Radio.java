/*
 * Builds a list of radio channels from the flat array under "DATA", three strings per channel, and
 * shows it through RadioAdapter. The "CASTT" and "MX" extras decide whether the first field of
 * each record gets a "cast" or "mx" prefix before it becomes the second argument of Canal.
 * onCreate loads the inherited mInterstitialAd and shows it once loaded. dispatchKeyEvent scrolls
 * the list with the D-pad using posici.
 */
package norrovan.puro.puratv;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.StrictMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import cl.puro.puratv.Objetos.Canal;
import cl.puro.puratv.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class Radio extends MainActivity {
    LinearLayout contenedor;
    ProgressDialog pDialog;
    String[] canalArray;
    /**
     * The UP handling here stops decrementing at 1, so posici stays between 1 and items.size().
     */
    int posici=1;
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    List items = new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prueba);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    // Mostramos el anuncio
                    mInterstitialAd.show();
                }
            }

        });
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Logos...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);


        // The extras must hold "MX", "CASTT" and "DATA". A missing int value throws a
        // NullPointerException on unboxing.
        Bundle bundle = this.getIntent().getExtras();
        int mx = (int)bundle.get("MX");
        int castt = (int)bundle.get("CASTT");
        canalArray = (String[]) bundle.get("DATA");

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pDialog.show();

        contenedor = findViewById(R.id.contenedor);
        // Stride three, so the array length must be a multiple of three or p+2 overruns.
        for (int p = 0; p < canalArray.length;p = p+3) {
            // castt == 1 takes precedence over mx. A first field that already contains "mx" or
            // "cast" is kept as is, and any other gets "cast" prepended, so "radio1" becomes
            // "castradio1".
            if (castt == 1){
                if (canalArray[p].contains("mx")) {
                    items.add(new Canal(canalArray[p+1],canalArray[p],canalArray[p+2]));
                }else if (canalArray[p].contains("cast")) {
                    items.add(new Canal(canalArray[p+1],canalArray[p],canalArray[p+2]));
                }else{
                    items.add(new Canal(canalArray[p+1],"cast"+canalArray[p], canalArray[p+2]));
                }
            }else{
                // When castt is not 1 and mx is 1, "mx" is prepended unless the field already
                // contains it.
                if (mx == 1) {
                    if (canalArray[p].contains("mx")) {
                        items.add(new Canal(canalArray[p+1],canalArray[p],canalArray[p+2]));
                    } else {
                        items.add(new Canal(canalArray[p+1],"mx"+canalArray[p], canalArray[p+2]));
                    }
                } else if (mx == 0 || castt==0) {
                    items.add(new Canal(canalArray[p+1],canalArray[p], canalArray[p+2]));
                }
            }
        }
        pDialog.dismiss();
        recycler = findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);
        // The adapter holds this same items list.
        adapter = new RadioAdapter(items);
        recycler.setAdapter(adapter);
    }





    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                recycler.smoothScrollToPosition(posici);
                if (posici > 1) {
                    posici = posici - 1;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                recycler.smoothScrollToPosition(posici);
                posici = posici + 1;
                if (posici > items.size()){
                    posici = items.size();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
