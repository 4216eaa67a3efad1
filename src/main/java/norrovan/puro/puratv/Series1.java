/*
 * Shows a searchable list of series built from a flat String array passed in the launching intent
 * under "DATA" and read four entries per series. onCreate starts a full-screen ad that shows as
 * soon as it loads and sometimes posts a notification. It then fills the shared items list and
 * hands it to Series1Adapter, while a text watcher on the search box rebuilds items from the same
 * array on each edit. dispatchKeyEvent scrolls the list with the D-pad through the posici counter,
 * so it relies on onCreate having set recycler and items first.
 */
package norrovan.puro.puratv;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import androidx.core.app.NotificationCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import cl.puro.puratv.Objetos.Pelicula;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Series1 extends AppCompatActivity {
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    LinearLayout contenedor;
    ProgressDialog pDialog;
    EditText Busqueda;
    InterstitialAd mInterstitialAd;
    /**
     * Position the next D-pad press scrolls to; dispatchKeyEvent keeps it at 0 or above on up
     * presses and at most items.size() on down presses.
     */
    int posici = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series1);
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = Series1.this.findViewById(R.id.adView);


        mInterstitialAd.loadAd(adRequest);
        // The listener shows the ad the moment it reports loaded, with no user action needed.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }

        });

        pDialog = new ProgressDialog(Series1.this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Series...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        Bundle datosR = getIntent().getExtras();
        // The launching intent must carry a String array under "DATA"; both the build loop and the
        // search watcher read it in groups of four.
        PeliArray = (String[]) datosR.get("DATA");


        Busqueda = findViewById(R.id.BuscarPelicula);
        // nextInt(100) + 1 gives 1 to 100, so the check against 70 passes for 71 to 100, which is
        // 30 of the 100 values.
        int randomNumber = new Random().nextInt(100) + 1;
        int MIN = 70;
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (randomNumber > MIN){

            // Removes any notifications this app is showing before the new one is posted.
            notificationManager.cancelAll();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());


            builder.setSmallIcon(R.mipmap.ic_launcher);


            builder.setAutoCancel(true);

            Bitmap icono = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher);
            builder.setLargeIcon(icono);


            builder.setContentTitle("PuraTV");


            builder.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");

            // The id is fixed at 1, so a later post from either list screen replaces this one
            // rather than adding another.
            notificationManager.notify(1, builder.build());

        }
        // permitAll lifts StrictMode checks on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pDialog.show();
        contenedor = findViewById(R.id.contenedor);




        // Group i..i+3 goes to Pelicula as (i, i+1, i+3, i+2), so the third and fourth entries
        // swap places. A last group of fewer than 4 entries is left out. For example, 8 entries give
        // two items, from indices 0-3 and 4-7.
        for (int i = 0; i + 3 < PeliArray.length; i+=4) {


            items.add(new Pelicula(PeliArray[i], PeliArray[i+1], PeliArray[i+3], PeliArray[i+2]));



        }

        pDialog.dismiss();
        recycler = findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        // The adapter keeps this same list object, so the search watcher can clear and refill
        // items and wrap it again.
        adapter = new Series1Adapter(items);
        recycler.setAdapter(adapter);


        Busqueda.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // items is emptied in place and a fresh adapter is set before refilling. The same
                // list object is then filled with the matches and wrapped in another adapter
                // below.
                items.clear();
                adapter = new Series1Adapter(items);
                recycler.setAdapter(adapter);
                for (int i = 0; i + 3 < PeliArray.length; i+=4) {
                    // Matches when the lowercased title contains the lowercased query, or when the
                    // uppercased title contains the query as typed. For example, the query "brea"
                    // matches "Breaking", and an empty query matches every complete group.
                    if  (PeliArray[i].toLowerCase().contains(Busqueda.getText().toString().toLowerCase()) || PeliArray[i].toUpperCase().contains(Busqueda.getText())) {
                        items.add(new Pelicula(PeliArray[i], PeliArray[i+1], PeliArray[i+3], PeliArray[i+2]));
                    }

                }
                adapter = new Series1Adapter(items);
                recycler.setAdapter(adapter);


            }


        });

    }

    /**
     * Set in onCreate from the intent and read again on every search edit.
     */
    String[] PeliArray;
    /**
     * Raw list of Pelicula objects shared by onCreate, the search watcher and dispatchKeyEvent.
     */
    List items = new ArrayList();


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every action but ACTION_UP counts, so holding the key keeps stepping.
        if(event.getAction() != KeyEvent.ACTION_UP){
            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP){
                // Scrolls to the current posici before changing it. Starting from 1, the first up
                // press scrolls to 1 and then sets posici to 0.
                recycler.smoothScrollToPosition(posici);
                if (posici > 0) {
                    posici -=1;
                }

            }

        }

        if(event.getAction() != KeyEvent.ACTION_UP){
            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
                // Scrolls first and then advances. With 3 items, repeated down presses scroll to
                // 1, 2, 3, 3, because posici is capped at 3.
                recycler.smoothScrollToPosition(posici);
                posici +=1;
                if (posici > items.size()) {
                    posici = items.size();
                }

            }

        }
        // The event is always passed on, so focused views still get the D-pad keys.
        return super.dispatchKeyEvent(event);
    }
}
