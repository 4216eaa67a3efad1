/*
 * Shows a searchable list of movies built from the flat string array passed in the launching
 * intent under "DATA", four strings per movie. onCreate requests an interstitial ad and shows it
 * as soon as it loads, sometimes posts a notification, then turns each record into a Pelicula and
 * hands the list to a PeliculaAdapter on a vertical RecyclerView. Typing in the search field
 * rebuilds the same shared items list from the array. dispatchKeyEvent moves the posici counter
 * with the D-pad and scrolls the list to it.
 */
package norrovan.puro.puratv;

import android.app.NotificationManager;
import android.app.ProgressDialog;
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
import cl.puro.puratv.PeliculaAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Peliculas extends AppCompatActivity {
    LinearLayout contenedor;
    ProgressDialog pDialog;
    EditText Busqueda;
    /**
     * posici is the position the next D-pad press scrolls to. It starts at 1, UP lowers it only
     * while it is above 0, and DOWN caps it at items.size().
     */
    int posici=1;
    /**
     * Flat records of four strings: field p is the one searched, and each Pelicula receives the
     * fields in the order p, p+1, p+3, p+2.
     */
    String[] PeliArray;
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    InterstitialAd mInterstitialAd;
    /**
     * The search watcher, every adapter it creates and dispatchKeyEvent all share this one list
     * instance.
     */
    List items = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peliculas);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdView mAdView = findViewById(R.id.adView);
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
        pDialog.setMessage("Cargando Peliculas...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        // The extras must hold "DATA" and "MX". A missing bundle or a missing "MX" value throws a
        // NullPointerException here or on the int unboxing below.
        final Bundle bundle = this.getIntent().getExtras();
        PeliArray = (String[]) bundle.get("DATA");
        // When mx is 1, "mx" is prepended to the second field of every record, both here and in
        // the search results.
        final int mx = (int)bundle.get("MX");
        Busqueda = findViewById(R.id.BuscarPelicula);
        NotificationManager notimanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Random rnd = new Random();
        // anuncio is uniform over 1..100, so the check below passes for 71..100, which is 30 of
        // the 100 values. cancelAll clears this app's earlier notifications before id 1 is posted.
        int anuncio = rnd.nextInt(100) + 1;
        if (anuncio>70){
            notimanager.cancelAll();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setContentTitle("PuraTV");
            builder.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");
            notimanager.notify(1, builder.build());
        }
        // Lifts StrictMode's thread checks for the main thread, so disk or network calls made on
        // it are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pDialog.show();
        contenedor = findViewById(R.id.contenedor);
        // Steps four at a time, so the array length must be a multiple of four or p+3 runs past
        // the end. For example, a length of 8 gives p = 0 and p = 4, which is two movies.
        for (int p = 0; p < PeliArray.length;p = p+4) {
            if (mx==1){
                items.add(new Pelicula(PeliArray[p], "mx" + PeliArray[p+1], PeliArray[p + 3], PeliArray[p + 2]));
            }else{
                items.add(new Pelicula(PeliArray[p], PeliArray[p+1], PeliArray[p + 3], PeliArray[p + 2]));
            }
        }
        pDialog.dismiss();
        recycler = findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);
        adapter = new PeliculaAdapter(items);
        recycler.setAdapter(adapter);
        Busqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke empties the list and attaches an empty adapter, then rescans the
                // whole array.
                items.clear();
                adapter = new PeliculaAdapter(items);
                recycler.setAdapter(adapter);
                if (mx == 1) {
                    for (int p = 0; p < PeliArray.length; p = p + 4) {
                        // The query is read from Busqueda rather than from s, and both sides are
                        // lowercased. So "rey" matches a first field of "El Rey".
                        if (PeliArray[p].toLowerCase().contains(Busqueda.getText().toString().toLowerCase())) {
                            items.add(new Pelicula(PeliArray[p], "mx" + PeliArray[p + 1], PeliArray[p + 3], PeliArray[p + 2]));
                        }
                    }
                } else {
                    for (int p = 0; p < PeliArray.length; p = p + 4) {
                        if (PeliArray[p].toLowerCase().contains(Busqueda.getText().toString().toLowerCase())) {
                            items.add(new Pelicula(PeliArray[p], PeliArray[p + 1], PeliArray[p + 3], PeliArray[p + 2]));
                        }
                    }
                }
                // A fresh adapter over the refilled list replaces the empty one attached above.
                adapter = new PeliculaAdapter(items);
                adapter = new PeliculaAdapter(items);
                recycler.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on every action except ACTION_UP, so the repeated down events of a held key keep
        // scrolling.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // The scroll uses the value left by the previous press, and posici is updated only
                // afterwards. Starting from 1, a DOWN press scrolls to 1 and then sets posici to
                // 2.
                recycler.smoothScrollToPosition(posici);
                if (posici > 0) {
                    posici = posici - 1;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                recycler.smoothScrollToPosition(posici);
                posici = posici + 1;
                // With 10 items, posici stops at 10.
                if (posici > items.size()){
                    posici = items.size();
                }
            }
        }
        // The event still goes to super, so normal focus handling and the search field receive the
        // key.
        return super.dispatchKeyEvent(event);
    }
}
