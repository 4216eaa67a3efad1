/*
 * Activity that, on creation, builds a channel link with a day-based token and shares it as plain
 * text. The link goes through a chooser titled Cast, limited to one external package.
 */
package com.ralbeza.puratv;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Casty extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casty);
        Calendar localtime = new GregorianCalendar(TimeZone.getTimeZone("America/Santiago"));
        // The day of the month, read in Santiago time, is multiplied by 100616. Day 15 gives
        // 1509240. The value changes at Santiago midnight, not device midnight.
        int key = localtime.get(Calendar.DATE) * 100616;
        Intent tubiocastt = new Intent(Intent.ACTION_SEND);
        tubiocastt.setType("text/plain");
        // setPackage narrows the share so only that one app can receive the link.
        tubiocastt.setPackage("com.aesoftware.tubio");
        String enlace = "http://channels.example/getchannel.php?canal=foxhd&token="+key;
        tubiocastt.putExtra(Intent.EXTRA_TEXT, enlace);
        startActivity(Intent.createChooser(tubiocastt, "Cast"));

    }
}
