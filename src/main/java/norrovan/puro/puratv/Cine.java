/*
 * Builds the channel list screen from a flat string array in the launching intent's extras and
 * hands the resulting Canal items to CanalAdapter. The "MX" and "CASTT" flags prefix links with
 * "mx" or "cast" so the adapter routes every channel to the matching target, and any link
 * containing "token=" gets the "TOKEN" extra appended. On start it also requests an interstitial
 * ad, posts a notification on some launches, and lets D-pad keys scroll the list by tracking a row
 * index in posici.
 */
package norrovan.puro.puratv;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import androidx.core.app.NotificationCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import cl.puro.puratv.Objetos.Canal;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Cine extends AppCompatActivity {
    String[] canalArray;

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    List items = new ArrayList<Canal>();
    /**
     * posici starts at 1, so the first down key scrolls to index 2 and the first up key to index
     * 0.
     */
    ProgressDialog pDialog; int posici = 1;
    LinearLayout contenedor;
    InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prueba);

        // GOOGLE ADS
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            AdView adView = findViewById(R.id.adView);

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
        // MX, CASTT and DATA must be present: a missing key gives null, which throws on the int
        // unboxing or on array.length below. A missing TOKEN makes the appended text "null".
        final int mxFlag = (int) bundle.get("MX");
        final int castFlag = (int) bundle.get("CASTT");
        final String tokenJazz= (String) bundle.get("TOKEN");
        final String[] array = (String[]) bundle.get("DATA");
        final NotificationManager mNotifyMgr=
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Random r = new Random();
        // nextInt(100) returns 0 to 99, so azar runs from 1 to 100 and the notification is posted
        // for 71 to 100, 30 of the 100 values.
        int azar = r.nextInt(101 - 1) + 1;

        if (azar > 70) {
            // Clears this app's earlier notifications before posting a new one under id 1.
            mNotifyMgr.cancelAll();
            NotificationCompat.Builder mBuilder=
                    new NotificationCompat.Builder(getApplicationContext());

            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setAutoCancel(true);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            mBuilder.setContentTitle("PuraTV");
            mBuilder.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");
            mNotifyMgr.notify(1, mBuilder.build());

        }
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        pDialog.show();
        contenedor= findViewById(R.id.contenedor);
        canalArray=array;

        // Each channel takes three entries: link, name, logo
        for (int k=0; k<array.length;k+=3) {

                    // array.length must be a multiple of 3; otherwise the last k+1 or k+2 read
                    // runs past the end and throws ArrayIndexOutOfBoundsException.
                    String link = canalArray[k];

                    if (link.contains("token=")) {
                        link = link + tokenJazz;
                        Log.e("Canal Con Token", link);
                    }
                
               if (castFlag == 1) {
                    if (canalArray[k].startsWith("mx")) {

                        items.add(new Canal(canalArray[k + 1], link, canalArray[k + 2]));

                    }  else if(canalArray[k].contains("cast")) {
                        items.add(new Canal(canalArray[k + 1], link, canalArray[k + 2]));

                    } else {
                        items.add(new Canal(canalArray[k + 1], "cast" + link, canalArray[k + 2]));
                    }
                } else if (mxFlag == 1) {
                    if (canalArray[k].startsWith("mx")) {

                        items.add(new Canal(canalArray[k + 1], link, canalArray[k + 2]));

                    } else {
                        items.add(new Canal(canalArray[k + 1], "mx" + link, canalArray[k + 2]));
                    }
                } else if (mxFlag == 0 || castFlag == 0) {

                    items.add(new Canal(canalArray[k + 1], link, canalArray[k + 2]));
                }



        }
        pDialog.dismiss();

        recycler = findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);

        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        adapter = new CanalAdapter(items);
        recycler.setAdapter(adapter);


    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent ke) {
        // Runs on key down and on its repeats. Scrolling uses posici after it changes. Up stops at
        // 0, and down stops at items.size(), one past the last index. The event still goes to
        // super afterwards.
        if (ke.getAction() != KeyEvent.ACTION_UP) {
            if(ke.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP){
                if (posici>0)
                {  posici = posici-1;  }
                recycler.smoothScrollToPosition(posici);

            }
            if(ke.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
                posici = posici+1;
                if (posici>items.size()) {
                    posici = items.size();

                }
                recycler.smoothScrollToPosition(posici);
            }

        }
        return super.dispatchKeyEvent(ke);
    }


}
