/*
 * Lists the episodes of one series from the String array sent by Series1Adapter under "DATA", read
 * as pairs of entries. onCreate loads a full-screen ad that shows once it is ready, posts a
 * notification on 30 of every 100 possible random draws, builds the shared items list of Capitulos
 * and gives it to Series2Adapter. dispatchKeyEvent moves the list with D-pad up and down through
 * the posici counter, which needs the recycler and items set up by onCreate.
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
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import cl.puro.puratv.Objetos.Capitulos;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Series2 extends AppCompatActivity {
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    LinearLayout contenedor;
    ProgressDialog pDialog;
    InterstitialAd mInterstitialAd;
    /**
     * Scroll target for the next D-pad press; it starts at 1, never drops below 0 and never rises
     * above items.size().
     */
    int posici = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series2);
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = Series2.this.findViewById(R.id.adView);


        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }

        });

        pDialog = new ProgressDialog(Series2.this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Series...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        Bundle datosR = getIntent().getExtras();
        // Expects the comma-split pieces that Series1Adapter put under "DATA".
        PeliArray = (String[]) datosR.get("DATA");

        // Draws 1 to 100, and only draws of 71 or more post the notification.
        int randomNumber = new Random().nextInt(100) + 1;
        int MIN = 70;
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (randomNumber > MIN){

            notificationManager.cancelAll();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());


            builder.setSmallIcon(R.mipmap.ic_launcher);


            builder.setAutoCancel(true);

            Bitmap icono = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher);
            builder.setLargeIcon(icono);


            builder.setContentTitle("PuraTV");


            builder.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");

            // Uses id 1, the same id the series list uses, so one screen's notice replaces the
            // other's.
            notificationManager.notify(1, builder.build());

        }
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pDialog.show();
        contenedor = findViewById(R.id.contenedor);




        // Entries i and i+1 go to Capitulos in order. With an odd length the last entry has no
        // link and is left out. For example, 6 entries give three episodes.
        for (int i = 0; i + 1 < PeliArray.length; i+=2) {


            items.add(new Capitulos(PeliArray[i], PeliArray[i+1]));

            
            


        }

        pDialog.dismiss();
        recycler = findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        // The adapter receives the list built just above and keeps a reference to it.
        adapter = new Series2Adapter(items);
        recycler.setAdapter(adapter);



    }

    String[] PeliArray;
    /**
     * Holds Capitulos objects only and is read by dispatchKeyEvent to cap posici.
     */
    List items = new ArrayList();
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down and repeat events count here, while key releases are ignored.
        if(event.getAction() != KeyEvent.ACTION_UP){
            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP){
                // Scrolls to the stored position first, then lowers it: a first up press scrolls
                // to 1 and leaves posici at 0.
                recycler.smoothScrollToPosition(posici);
                if (posici > 0) {
                    posici -=1;
                }

            }

        }

        if(event.getAction() != KeyEvent.ACTION_UP){
            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
                // With 2 episodes, down presses scroll to 1, 2, 2, because posici is capped at
                // items.size().
                recycler.smoothScrollToPosition(posici);
                posici +=1;
                if (posici > items.size()) {
                    posici = items.size();
                }

            }

        }
        // The key is still handed to the normal dispatch, so focus can move as well as scroll.
        return super.dispatchKeyEvent(event);
    }



}
