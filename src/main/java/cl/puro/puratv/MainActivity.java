/*
 * Builds the launch screen. It reads the MX and CASTT integers and the channel and radio string
 * arrays from resources, and packs them as extras into one intent per section. It then binds each
 * section button to start its intent. The intents are built once in onCreate and reused on every
 * click, so a button always starts its screen with the extras read when the screen was created.
 */
package cl.puro.puratv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The start screen: one button per section, each starting its screen with the extras it reads.
 */
public class MainActivity extends AppCompatActivity {
    protected InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The same two integers go to both the TV and radio screens; the movies screen gets only
        // MX, and the series, anime and about screens get no extras.
        int mx = getResources().getInteger(R.integer.mx);
        int castt = getResources().getInteger(R.integer.castt);

        Intent tv = new Intent(this, Cine.class);
        tv.putExtra("MX", mx);
        tv.putExtra("CASTT", castt);
        tv.putExtra("TOKEN", getString(R.string.token));
        tv.putExtra("DATA", getResources().getStringArray(R.array.canales));
        Intent radio = new Intent(this, Radio.class);
        radio.putExtra("MX", mx);
        radio.putExtra("CASTT", castt);
        radio.putExtra("DATA", getResources().getStringArray(R.array.radios));
        Intent peliculas = new Intent(this, Peliculas.class);
        peliculas.putExtra("MX", mx);

        abrir(R.id.btnTv, tv);
        abrir(R.id.btnRadio, radio);
        abrir(R.id.btnPeliculas, peliculas);
        abrir(R.id.btnSeries, new Intent(this, Series1.class));
        abrir(R.id.btnAnime, new Intent(this, Anime1.class));
        abrir(R.id.btnAcerca, new Intent(this, Acerca.class));
    }

    /**
     * Binds one button to one prebuilt intent; the intent is final so the anonymous listener can
     * capture it.
     */
    private void abrir(int boton, final Intent intent) {
        findViewById(boton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
