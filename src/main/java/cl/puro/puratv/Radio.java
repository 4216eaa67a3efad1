/*
 * Turns a flat string array from the DATA extra into Canal entries, lists them in a RecyclerView
 * through RadioAdapter, and scrolls the list with the D-pad. onCreate reads the MX and CASTT
 * flags, which decide whether a "cast" or "mx" prefix is added to the first value of each triple.
 * It reuses the inherited mInterstitialAd and shows the ad once it loads.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Canal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class Radio extends MainActivity {

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    /**
     * posici is the D-pad scroll target, kept between 1 and items.size().
     */
    String[] canalArray;int posici = 1;
    List items = new ArrayList<>();
    ProgressDialog pDialog;LinearLayout contenedor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prueba);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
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
        pDialog.setMessage("Cargando Logos...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        Bundle bundle = getIntent().getExtras();
        // Both flags must be present as ints, since unboxing a missing extra throws.
        int MX = (int)bundle.get("MX");
        int CASTT = (int)bundle.get("CASTT");
        canalArray = (String[])bundle.get("DATA");
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pDialog.show();
        contenedor = findViewById(R.id.contenedor);
        // DATA holds triples; the first entry of each gets a "cast"/"mx" prefix when requested
        for(int i = 0;i<canalArray.length;i=i+3){
            // CASTT takes precedence over MX. With CASTT at 1, "abc" becomes "castabc" while
            // "mxabc" and "castabc" stay unchanged; with only MX at 1, "abc" becomes "mxabc".
            // DATA's length must be a multiple of three, or the read at i+2 goes past the end.
            if(CASTT==1){
                if(canalArray[i].contains("mx")){
                    items.add(new Canal(canalArray[i+1],canalArray[i],canalArray[i+2]));
                }else{if(canalArray[i].contains("cast")){
                    items.add(new Canal(canalArray[i+1],canalArray[i],canalArray[i+2]));
                }else{
                items.add(new Canal(canalArray[i+1],"cast"+canalArray[i],canalArray[i+2]));}
            }}else{
                if(MX==1){
                if(canalArray[i].contains("mx")){
                    items.add(new Canal(canalArray[i+1],canalArray[i],canalArray[i+2]));
                }else{
                    items.add(new Canal(canalArray[i+1],"mx"+canalArray[i],canalArray[i+2]));
                }}else{
                    // Reached only when neither flag is 1. Entries are kept unchanged if either
                    // flag is 0, so with both flags at 2 the list stays empty.
                    if(MX==0||CASTT==0){
                        items.add(new Canal(canalArray[i+1],canalArray[i],canalArray[i+2]));
                    }
                }}
        }
        pDialog.dismiss();
        recycler = findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        // Crear un nuevo adaptador
        adapter = new RadioAdapter(items);
        recycler.setAdapter(adapter);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Acts on key-down and its repeats. It scrolls to posici before changing it, so each press
        // moves the list to the target set by the previous press.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                recycler.smoothScrollToPosition(posici);
                if(posici>1)
                posici--;
            }
        } if (event.getAction() != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                recycler.smoothScrollToPosition(posici);
                posici++;
                if(posici>items.size())
                    posici=items.size();
            }
        }
        // The event is always passed on, so the normal focus handling still runs as well.
        return super.dispatchKeyEvent(event);
    }
}
