/*
 * Builds the channel grid from data handed over in the launching Intent: a flat String array of
 * link, name and logo triples, a token, and two switches. A link that contains "token=" gets the
 * token appended, and then it may get an "mx" or "cast" prefix depending on the switches. The
 * triples then become Canal items, shown by CanalAdapter in a two-column grid. On creation the
 * screen also loads an interstitial ad and, about three times in ten, posts a notification. D-pad
 * up and down move a tracked position that the list then scrolls to.
 */
package cl.puro.puratv;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Canal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Cine extends AppCompatActivity {
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    InterstitialAd mInterstitialAd;
    ProgressDialog pDialog;
    LinearLayout contenedor;
    String[] canalArray;
    int posici=1;
    List items = new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prueba);
        // The interstitial is shown from onAdLoaded as soon as it finishes loading.
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView);
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
        this.pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Logos...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        Bundle data;
        data = getIntent().getExtras();
        // MX and CASTT must be present as Integer extras, because the casts unbox them to int.
        // TOKEN is read as a String and DATA as a String array.
        int off = (Integer) data.get("MX");
        int offcast = (Integer) data.get("CASTT");
        String tk = (String) data.get("TOKEN");
        canalArray =(String[]) data.get("DATA");
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Random ran = new Random();
        // nextInt(100) + 1 yields 1 to 100, so the 30 values from 71 to 100 post the notification.
        // cancelAll first clears this app's earlier notifications, and the notification reuses id
        // 1.
        int numeroPredecido = ran.nextInt(100) + 1;
        if (numeroPredecido > 70) {
            nm.cancelAll();
            NotificationCompat.Builder b = new NotificationCompat.Builder( getApplicationContext());
            b.setSmallIcon(R.mipmap.ic_launcher);
            b.setAutoCancel(true);
            b.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            b.setContentTitle("PuraTV");
            b.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");
            nm.notify(1, b.build());
        }
        // Same StrictMode relaxation as in CanalAdapter, here applied to the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pDialog.show();
        contenedor = findViewById(R.id.contenedor);
        // Entries come in triples: link, name, logo.
        for (int a = 0; a < canalArray.length; a = a + 3) {
            // The length of canalArray must be a multiple of three, or reading a + 1 and a + 2
            // runs past the end.
            String link = canalArray[a];
            if (link.contains("token=") == true) {
                link = link + tk;
                Log.e("Canal Con Token", canalArray[a]);
            }
            // offcast takes precedence over off. Links not already marked "mx" (a prefix) or "cast"
            // get a "cast" prefix.
            if (offcast == 1) {
                if (canalArray[a].startsWith("mx") == true) {
                    items.add(new Canal(canalArray[a + 1], link, canalArray[a + 2]));
                } else if (canalArray[a].contains("cast") == true) {
                    items.add(new Canal(canalArray[a + 1], link, canalArray[a + 2]));
                } else {
                    link = "cast" + link;
                    items.add(new Canal(canalArray[a + 1], link, canalArray[a + 2]));
                }
            } else {
                if (off == 1) {
                    if (canalArray[a].startsWith("mx") == true) {
                        items.add(new Canal(canalArray[a + 1], link, canalArray[a + 2]));
                    } else {
                        link = "mx" + link;
                        items.add(new Canal(canalArray[a + 1], link, canalArray[a + 2]));
                    }
                } else if (off == 0 || offcast == 0) {
                    items.add(new Canal(canalArray[a + 1], link, canalArray[a + 2]));
                }
            }
        }
        pDialog.dismiss();
        recycler = findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        final GridLayoutManager lManager = new GridLayoutManager(this, 2);
        recycler.setLayoutManager(lManager);
        // The adapter reads this same list, so its size is also the upper bound for posici.
        adapter = new CanalAdapter(items);
        recycler.setAdapter(adapter);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Acts on key down and repeats, not on release. It moves posici, then scrolls to it. For
        // example, with posici 1, DOWN sets 2 and then scrolls to 2. posici stays within
        // 0..items.size().
        if (event.getAction() != KeyEvent.ACTION_UP)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
            {
                if(posici>0){
                    posici=posici -1;
                }
                recycler.smoothScrollToPosition(posici);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
            {
                posici=posici +1;
                if(posici>items.size()){
                    posici=items.size();
                }
                recycler.smoothScrollToPosition(posici);
            }
        }
        // Passing the event on keeps the default key handling in place after the scroll.
        return super.dispatchKeyEvent(event);
    }
}
