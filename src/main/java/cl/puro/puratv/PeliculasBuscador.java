/*
 * Searches four movie sites for the title passed in the "Nombre" extra and shows each site's hits
 * in its own horizontal list. onCreate encodes the title, starts an interstitial ad and a progress
 * dialog, then runs SubCargaPeli. The task's background step downloads each site's search page
 * with getHTML and cuts titles, links, years and posters out of the HTML into parallel string
 * lists, using regexes and index searches. onPostExecute turns those lists into Pelicula rows for
 * five RecyclerViews and reveals only the containers whose flag the background step set.
 * dispatchKeyEvent moves the first list with the D-pad, and getHTML2 and getJSON are standalone
 * request helpers.
 */
package cl.puro.puratv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Pelicula;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class PeliculasBuscador extends AppCompatActivity {

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView recycler2;
    private RecyclerView.Adapter adapter2;
    private RecyclerView recycler3;
    private RecyclerView.Adapter adapter3;
    private RecyclerView recycler4;
    private RecyclerView.Adapter adapter4;
    private RecyclerView recycler5;
    private RecyclerView.Adapter adapter5;
    /**
     * Reassigned for each list in onPostExecute, so it ends up holding only the last manager
     * created.
     */
    private RecyclerView.LayoutManager lManager;
    LinearLayout contenedor,Cont1,Cont2,Cont3,Cont4,Cont5;
    /**
     * Set in the background task when a site's pattern matched at least once; onPostExecute shows
     * Cont1 to Cont5 from them.
     */
    boolean SV1=false,SV2=false,SV3=false,SV4=false,SV5=false;
    ProgressDialog pDialog;
    /**
     * Next position for D-pad scrolling of the first list; it starts at 1 and is kept between 0
     * and items.size().
     */
    int posici = 1;
    InterstitialAd mInterstitialAd;
    int mx;

    CountDownTimer Count;

    /**
     * Search text already URL-encoded in onCreate and appended as is to every site's search URL.
     */
    String NombrePeliBus="";

    String[] PeliArray;

    //<editor-fold desc="Listas Adapter Individuales">
    List items = new ArrayList<Pelicula>();
    /**
     * Each of these backs one RecyclerView row: items, items2, items3 and items5 hold the four
     * sites in request order, and items4 is filled from the LinkPeliRepe lists.
     */
    List items2 = new ArrayList<Pelicula>();
    List items3 = new ArrayList<Pelicula>();
    List items4 = new ArrayList<Pelicula>();
    List items5 = new ArrayList<Pelicula>();
    //</editor-fold>

    //<editor-fold desc="CUEVANA3.IO">
    List<String> linkPeliCuev;
    /**
     * Parallel lists: index i in each describes the same search hit, so they are always appended
     * together and must stay the same length.
     */
    List<String> postPeliCuev;
    List<String> nomPeliCuev;
    List<String> ListAñoCuev;
    //</editor-fold>

    //<editor-fold desc="PELISHOUSE">
    List<String> linkPeliPH;
    List<String> postPeliPH;
    List<String> nomPeliPH;
    //</editor-fold>

    //<editor-fold desc="TUCINECLASICO">
    List<String> LinkPeliCla;
    List<String> postPeliCla;
    List<String> nomPeliCla;
    //</editor-fold>

    List<String> LinkPeliRepe;
    List<String> postPeliRepe;
    List<String> nomPeliRepe;
    List<String> AñoPeliRepe;

    //<editor-fold desc="PELISGRATIS.NU">
    List<String> LinkPelGra;
    List<String> postPelGra;
    List<String> nomPelGra;
    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peliculasbuscador);

        Cont1=findViewById(R.id.Cont1);
        Cont2=findViewById(R.id.Cont2);
        Cont3=findViewById(R.id.Cont3);
        Cont4=findViewById(R.id.Cont4);
        Cont5=findViewById(R.id.Cont5);

        // Every result row starts hidden, and onPostExecute reveals only the rows whose site
        // produced matches.
        Cont1.setVisibility(View.GONE);
        Cont2.setVisibility(View.GONE);
        Cont3.setVisibility(View.GONE);
        Cont4.setVisibility(View.GONE);
        Cont5.setVisibility(View.GONE);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Encoded for the search URLs; a year suffix "&primary_release_year=" stays a parameter.
        NombrePeliBus = Uri.encode((String) extras.get("Nombre")).replace("%26primary_release_year%3D", "&primary_release_year=");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        AdView mAdView = findViewById(R.id.adView);

        mInterstitialAd.loadAd(adRequest);
        // The interstitial is shown the moment it finishes loading, with no other trigger.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                if (mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }
        });

        // Non-cancelable spinner that is shown at the end of onCreate and dismissed in
        // onPostExecute.
        pDialog = new ProgressDialog(this);

        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Cargando Peliculas...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        mx = 0;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Random rand = new Random();
        // num is uniform in 1 to 100, so only the values 71 to 100 post the notification, about 30
        // percent of launches.
        int num = rand.nextInt(100) + 1 ;

        if (num>70) {
            // Clears this app's earlier notifications first, so the one posted with id 1 is the
            // only one left.
            notificationManager.cancelAll();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle("PuraTV");
            builder.setContentText("Apoyanos Haciendo Click En Nuestra Publicidad");

            Notification notification = builder.build();

            notificationManager.notify(1, notification);
        }

        // Lifts the thread policy checks, so blocking calls on the UI thread are not flagged; the
        // downloads themselves still run in the task's background step.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        pDialog.show();
        // The task starts after pDialog.show() because onPostExecute is what dismisses the dialog.
        new SubCargaPeli().execute();
    }

    /**
     * Loads all search results. Each site is fetched and parsed in its own try block, so a failing
     * site leaves its lists as they stood and the next site still runs.
     */
    private class SubCargaPeli extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // getHTML returns the page as one line, which lets the regex .*? groups (which
                // don't match line breaks) span what were separate lines.
                String HTML1 = getHTML("https://cuevana3.io/?s="+NombrePeliBus);
                Log.d("InfoHTML1",HTML1);

                // Only the text before the last "PELICULAS DESTACADAS" is parsed, leaving out the
                // block after it; if the heading is absent, lastIndexOf gives -1, substring
                // throws, and this site yields no lists.
                int posicinonecesaria = HTML1.lastIndexOf("PELICULAS DESTACADAS");
                String Subhtml = HTML1.substring(0,posicinonecesaria);

                linkPeliCuev = new ArrayList();
                ListAñoCuev = new ArrayList();
                nomPeliCuev = new ArrayList();
                postPeliCuev= new ArrayList();

                // Each match runs from a result link through "Year" to the "</h2> </a><div class"
                // that closes the title.
                String patron = "<a href=https://cuevana3.io/\\S+[0-9]/(.*?)Year(.*?)</h2> </a><div class";
                Pattern pt = Pattern.compile(patron);
                Matcher mt = pt.matcher(Subhtml);
                while (mt.find()){
                    // Set on any match, before parsing, so the row is shown even if parsing fails
                    // for every match.
                    SV1=true;
                    String Cuevana3=mt.group();
                    // Dropping "<a href=" and every '>' leaves the link at the front of the match,
                    // ending at the first "<div class".
                    Cuevana3=Cuevana3.replaceAll("<a href=","");
                    Cuevana3=Cuevana3.replaceAll(">","");

                    int a=Cuevana3.indexOf("Year");
                    String Cuevana4=Cuevana3.substring(a);
                    Cuevana4=Cuevana4.replace("Year","");
                    Cuevana4=Cuevana4.replace("</span","");
                    // Text after "Year", used below for the year and the poster
                    String Datos=Cuevana4;

                    int b=Cuevana4.indexOf("<h2 class=\"Title\"");
                    Cuevana4=Cuevana4.substring(b);
                    Cuevana4=Cuevana4.replace("<h2 class=\"Title\"","");
                    int c=Cuevana4.indexOf("</h2");
                    Cuevana4=Cuevana4.substring(0,c);
                    // A title such as "Up (2009)" is cut at the first " (" to give "Up".
                    if (Cuevana4.contains(" (")) {
                        int d=Cuevana4.indexOf(" (");
                        Cuevana4=Cuevana4.substring(0,d);
                    }

                    // The year is whatever sits between "Year" and "<figure class", with "</span"
                    // already removed.
                    int e=Datos.indexOf("<figure class");
                    String Años=Datos.substring(0,e);

                    int f=Cuevana3.indexOf("<div class");
                    String LinkPeli=Cuevana3.substring(0,f);

                    // The poster URL runs from "data-src=" up to the 'class="lazy' that follows
                    // it.
                    int g=Datos.indexOf("data-src=");
                    String poster=Datos.substring(g);
                    int h=poster.indexOf("class=\"lazy");
                    poster=poster.substring(0,h);
                    poster=poster.replace("data-src=","");

                    // Values are added only after every index search has succeeded; a -1 earlier
                    // throws out of the while loop, which keeps the hits already stored, drops the
                    // rest, and leaves the lists the same length.
                    postPeliCuev.add(poster);
                    linkPeliCuev.add(LinkPeli);
                    ListAñoCuev.add(Años);
                    nomPeliCuev.add(Cuevana4);

                }

            } catch (final JSONException e) {
                Log.d("CargaDatos", e + "");
                e.printStackTrace();

            } catch (Exception e) {
                Log.d("CargaDatos", e + "");
                e.printStackTrace();

            }

            try {
                String HTML2 = getHTML("https://pelishouse.com/?s="+NombrePeliBus);
                Log.d("InfoHTML2",HTML2);

                linkPeliPH = new ArrayList();
                postPeliPH= new ArrayList();
                nomPeliPH= new ArrayList();

                // The groups cover the link, the poster .jpg, the alt text and the year span of
                // one result.
                String patron = "2\"><a href=\"https://pelishouse.com/movies/(.*?).jpg\" alt(.*?)\">(.*?)<span class=\"year\">(.*?)</span>";
                Pattern pt = Pattern.compile(patron);
                Matcher mt = pt.matcher(HTML2);
                while (mt.find()){
                    SV2=true;
                    String PeliHouse=mt.group();
                    PeliHouse=PeliHouse.replaceAll("2\"><a href=\"","");

                    // The year is the text after 'class="year">' with the closing "</span>"
                    // removed.
                    int p=PeliHouse.indexOf("class=\"year\">");
                    String Año=PeliHouse.substring(p);
                    Año=Año.replace("class=\"year\">","");
                    Año=Año.replace("</span>","");

                    int y=PeliHouse.indexOf("\"><img");
                    String LinkPeli=PeliHouse.substring(0,y);
                    PeliHouse=PeliHouse.substring(y);
                    PeliHouse=PeliHouse.replace("\"><img src=\"","");
                    PeliHouse=PeliHouse.replace("\" alt","");
                    // After the img prefix and '" alt' are stripped, the first '=' separates the
                    // poster URL before it from '="name"' after it.
                    int z=PeliHouse.indexOf("=");
                    String Nom=PeliHouse.substring(z);
                    String poster=PeliHouse.substring(0,z);
                    Nom=Nom.replace("=\"","");
                    int a=Nom.indexOf("\"");
                    Nom=Nom.substring(0,a);
                    // Anything from the first "(" on is dropped, so "Alien (1979)" keeps "Alien "
                    // with its trailing space.
                    if (Nom.contains("(")) {
                        int b=Nom.indexOf("(");
                        Nom=Nom.substring(0,b);
                    }

                    // Hits whose link contains "Todas las Peliculas" are skipped, but SV2 is
                    // already set, so the row can still appear with no entries.
                    if (!LinkPeli.contains("Todas las Peliculas")) {
                        linkPeliPH.add(LinkPeli);
                        postPeliPH.add(poster);
                        // The year is attached in the same "&primary_release_year=" form that the
                        // search extra uses.
                        nomPeliPH.add(Nom+"&primary_release_year="+Año);
                    }
                }

            } catch (final JSONException e) {
                Log.d("CargaDatos", e + "");
                e.printStackTrace();

            } catch (Exception e) {
                Log.d("CargaDatos", e + "");
                e.printStackTrace();

            }

            try {
                String HTML3 = getHTML("https://online.tucineclasico.es/?s="+NombrePeliBus);
                Log.d("InfoHTML3",HTML3);

                LinkPeliCla= new ArrayList();
                nomPeliCla = new ArrayList();
                postPeliCla= new ArrayList();


                // The trailing \\S+[0-9] makes the match end at the last digit of the year token.
                String patron = "2\"><a href=\"https://online.tucineclasico.es/peliculas/(.*?)class=\"year\">\\S+[0-9]";
                Pattern pt = Pattern.compile(patron);
                Matcher mt = pt.matcher(HTML3);
                while (mt.find()){
                    SV3=true;
                    String Tucine=mt.group();
                    Tucine=Tucine.replaceAll("2\"><a href=\"","");

                    int i=Tucine.indexOf("\"><img");
                    String LinkPeliCl=Tucine.substring(0,i);

                    // The name is the alt text, taken from "alt" up to '" /><span' with the
                    // 'alt="' prefix then removed.
                    int j=Tucine.indexOf("alt");
                    int k=Tucine.indexOf("\" /><span");
                    String NomPeliCl=Tucine.substring(j,k);
                    NomPeliCl=NomPeliCl.replaceAll("alt=\"","");

                    int l=Tucine.indexOf("class=\"year\"");
                    String AñoPeliCl=Tucine.substring(l);
                    AñoPeliCl=AñoPeliCl.replaceAll("class=\"year\">","");

                    LinkPeliCla.add(LinkPeliCl);
                    nomPeliCla.add(NomPeliCl+"&primary_release_year="+AñoPeliCl);
                    // This site gives no poster here; the literal "none" keeps postPeliCla the
                    // same length as the other two lists.
                    postPeliCla.add("none");

                }

            } catch (final JSONException e) {
                Log.d("CargaDatos", e + "");
                e.printStackTrace();

            } catch (Exception e) {
                Log.d("CargaDatos", e + "");
                e.printStackTrace();

            }

            try {
                String HTML5 = getHTML("https://pelisgratis.nu/?s="+NombrePeliBus);
                Log.d("InfoHTML4",HTML5);

                // One match spans an item block from its content div through the link and figure
                // up to the image's alt attribute.
                String patron = "<div class=\"item-content\">(.*?)<a href=\"https://pelisgratis.nu/(.*?)<figure>(.*?)alt=\"";
                Pattern pt = Pattern.compile(patron);
                Matcher mt = pt.matcher(HTML5);

                // These lists are created only after the page has downloaded; if getHTML throws,
                // they keep their earlier value, which is null on the first run.
                LinkPelGra = new ArrayList();
                nomPelGra= new ArrayList();
                postPelGra = new ArrayList();

                while (mt.find()) {
                    SV5=true;
                    String PeliGratis=mt.group();

                    // The link runs from the site's own URL to the next double quote.
                    int inicioLink=PeliGratis.indexOf("https://pelisgratis.nu");
                    String LinkPeliGra=PeliGratis.substring(inicioLink);

                    int finLink=LinkPeliGra.indexOf("\"");
                    LinkPeliGra=LinkPeliGra.substring(0,finLink);

                    // The name runs from 'title="' to '"><fi', with the prefix removed.
                    int inicioNombre=PeliGratis.indexOf("title=\"");
                    String NombrePeliGra=PeliGratis.substring(inicioNombre);

                    int finNombre=NombrePeliGra.indexOf("\"><fi");
                    NombrePeliGra=NombrePeliGra.substring(0,finNombre);
                    NombrePeliGra=NombrePeliGra.replace("title=\"","");

                    // The poster runs from 'img src="' to '" alt="', with the prefix removed.
                    int inicioPoster=PeliGratis.indexOf("img src=\"");
                    String PosterPeliGra=PeliGratis.substring(inicioPoster);

                    int finPoster=PosterPeliGra.indexOf("\" alt=\"");
                    PosterPeliGra=PosterPeliGra.substring(0,finPoster);
                    PosterPeliGra=PosterPeliGra.replace("img src=\"","");

                    LinkPelGra.add(LinkPeliGra);
                    // Names from this site get no year suffix, unlike the other three.
                    nomPelGra.add(NombrePeliGra);
                    postPelGra.add(PosterPeliGra);

                }

            } catch (final JSONException e) {
                Log.d("CargaDatos", e + "");
                e.printStackTrace();

            } catch (Exception e) {
                Log.d("CargaDatos", e + "");
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            contenedor = findViewById(R.id.contenedor);

            // Each site's conversion has its own try with an empty catch, so a null list or lists
            // of unequal size stop only that row.
            try {
                for (int i = 0; i < linkPeliCuev.size(); i++) {
                    // First-site years are joined here rather than during parsing, giving the same
                    // "name&primary_release_year=year" form as the other sites.
                    items.add(new Pelicula(nomPeliCuev.get(i).toString()+"&primary_release_year="+ListAñoCuev.get(i).toString(),linkPeliCuev.get(i).toString(),postPeliCuev.get(i).toString(),""));
                }
            }catch (Exception e) {}

            try {
                for (int p=0;p<linkPeliPH.size();p++) {
                    items2.add(new Pelicula(nomPeliPH.get(p).toString(),linkPeliPH.get(p).toString(),postPeliPH.get(p).toString(),""));
                }
            }catch (Exception e) {}

            try {
                for (int b=0;b<LinkPeliCla.size();b++) {
                    items3.add(new Pelicula(nomPeliCla.get(b).toString(),LinkPeliCla.get(b).toString(),postPeliCla.get(b).toString(),""));
                }
            }catch (Exception e) {}

            try {
                for (int f=0;f<LinkPeliRepe.size();f++) {
                    items4.add(new Pelicula(nomPeliRepe.get(f).toString()+"&primary_release_year="+AñoPeliRepe.get(f).toString(),LinkPeliRepe.get(f).toString(),postPeliRepe.get(f).toString(),""));
                }
            }catch (Exception e) {}

            try {
                for (int b=0;b<LinkPelGra.size();b++) {
                    items5.add(new Pelicula(nomPelGra.get(b).toString(),LinkPelGra.get(b).toString(),postPelGra.get(b).toString(),""));
                }
            }catch (Exception e) {}



            // The dialog is dismissed only after all five item lists are built.
            pDialog.dismiss();
            recycler = findViewById(R.id.reciclador1);
            recycler.setHasFixedSize(true);

            recycler2 = findViewById(R.id.reciclador2);
            recycler2.setHasFixedSize(true);

            recycler3 = findViewById(R.id.reciclador3);
            recycler3.setHasFixedSize(true);

            recycler4 = findViewById(R.id.reciclador4);
            recycler4.setHasFixedSize(true);

            recycler5 = findViewById(R.id.reciclador5);
            recycler5.setHasFixedSize(true);


            // Each RecyclerView gets its own LinearLayoutManager because one manager cannot be
            // attached to two RecyclerViews at once.
            lManager = new LinearLayoutManager(PeliculasBuscador.this, LinearLayoutManager.HORIZONTAL, false);
            recycler.setLayoutManager(lManager);

            lManager = new LinearLayoutManager(PeliculasBuscador.this, LinearLayoutManager.HORIZONTAL, false);
            recycler2.setLayoutManager(lManager);

            lManager = new LinearLayoutManager(PeliculasBuscador.this, LinearLayoutManager.HORIZONTAL, false);
            recycler3.setLayoutManager(lManager);

            lManager = new LinearLayoutManager(PeliculasBuscador.this, LinearLayoutManager.HORIZONTAL, false);
            recycler4.setLayoutManager(lManager);

            lManager = new LinearLayoutManager(PeliculasBuscador.this, LinearLayoutManager.HORIZONTAL, false);
            recycler5.setLayoutManager(lManager);


            // Each adapter wraps the items list built above for its row; a row whose list stayed
            // empty shows nothing.
            adapter = new PeliculaAdapter(items);
            recycler.setAdapter(adapter);

            adapter2 = new PeliculaAdapter(items2);
            recycler2.setAdapter(adapter2);

            adapter3 = new PeliculaAdapter(items3);
            recycler3.setAdapter(adapter3);

            adapter4 = new PeliculaAdapter(items4);
            recycler4.setAdapter(adapter4);

            adapter5 = new PeliculaAdapter(items5);
            recycler5.setAdapter(adapter5);

            // Containers are shown from the match flags, not from the list sizes.
            if(SV1==true) {
                Cont1.setVisibility(View.VISIBLE);
            }

            if(SV2==true) {
                Cont2.setVisibility(View.VISIBLE);
            }

            if(SV3==true) {
                Cont3.setVisibility(View.VISIBLE);
            }

            if(SV4==true) {
                Cont4.setVisibility(View.VISIBLE);
            }

            if(SV5==true) {
                Cont5.setVisibility(View.VISIBLE);
            }

            SharedPreferences settings2 = getSharedPreferences("PeliAct",MODE_PRIVATE);
            SharedPreferences.Editor editor2 = settings2.edit();
            int Anun=settings2.getInt("diagpe",0);


        }
    }


    /**
     * Handles D-pad up and down on press and repeat (any action but ACTION_UP) by scrolling only
     * the first list, then passes every event on to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

                // The scroll uses posici before it changes, so each press lands on the position
                // the previous press computed.
                recycler.smoothScrollToPosition(posici);
                if (posici > 0) {
                    posici = posici - 1;
                }

            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                recycler.smoothScrollToPosition(posici);
                posici = posici + 1;
                // Example with three items and posici at 1: successive down presses scroll to 1, 2
                // and 3, and posici stops at 3 instead of reaching 4.
                if (posici > items.size()) {
                    posici = items.size();
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Downloads a page with GET through Firebase Performance instrumentation and joins its lines
     * with no separator, so the whole page becomes one string without line breaks. Network and
     * HTTP errors are thrown to the caller.
     */
    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return result.toString();
    }

    /**
     * The same download as getHTML but with caching turned off; the body is then treated as Base64
     * text and returned decoded through Dec.
     */
    public static String getHTML2(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return Dec(result.toString());
    }

    /**
     * Base64-decodes text into a string. If the UTF-8 step throws, decoded stays empty and "" is
     * returned; malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
     * caught here.
     */
    private static String Dec(String Encriptado){
        byte[] decoded = new byte[0];
        try {
            decoded = Base64.decode(Encriptado.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
        }

        return new String(decoded);
    }

    /**
     * Sends a JSON request with the given method and applies timeout, in milliseconds, to both
     * connecting and reading. The body is written first when it is not null. Only status 200 or
     * 201 returns the response; every other status and every exception ends in null, and the
     * connection is disconnected in finally.
     */
    public static String getJSON(String url, String body, int timeout, String method) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");

            c.setAllowUserInteraction(false);
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);

            if (body != null) {
                // The length is counted in bytes, not characters.
                c.setRequestProperty("Content-length", body.getBytes().length + "");
                c.setDoInput(true);
                c.setDoOutput(true);
                c.setUseCaches(false);
                OutputStream outputstream = c.getOutputStream();
                outputstream.write(body.getBytes("UTF-8"));
                outputstream.close();
            }

            c.connect();
            int status = c.getResponseCode();
            Log.i("HTTPClient", "HTTP status code : " + status);
            // Statuses other than 200 and 201 fall out of the switch to the final return null
            // without the body being read.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // A "\n" is added after each line, so unlike getHTML the returned text
                        // keeps its line breaks.
                        sb.append(line + "\n");
                    }
                    br.close();
                    Log.i("HTTPClient", "Received String : " + sb.toString());
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
            Log.e("HTTPClient", "Error in http connection" + ex.toString());
        } catch (IOException ex) {
            Log.e("HTTPClient", "Error in http connection" + ex.toString());
        } catch (Exception ex) {
            Log.e("HTTPClient", "Error in http connection" + ex.toString());
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                    Log.e("HTTPClient", "Error in http connection" + ex.toString());
                }
            }
        }

        return null;
    }

}
