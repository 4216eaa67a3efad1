/*
 * Shows one movie's TMDB details, finds a torrent stream and a Spanish subtitle for it, then opens
 * a player. onCreate shows a progress dialog, reads the name and an optional id, and starts Carga,
 * which queries TMDB and fills in the title, overview and images. Carga then always starts Carga2,
 * which uses the DataTMDB value Carga left behind to get the IMDb id, the torrentio stream list
 * and the OpenSubtitles search. Carga2's onPostExecute picks a stream's infoHash and the first
 * subtitle, shows the play button, closes the dialog and checks the storage permission. The play
 * button passes StreamFinalUrl, IdPeli and the subtitle fields on to the next activity.
 */
package cl.puro.puratv;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Peliculas2Torrent extends AppCompatActivity {

    TextView Titulo, Descr;
    /**
     * StreamFinalUrl holds a torrent infoHash, not a URL. IDSUB and EncoSUB hold the chosen
     * subtitle's file id and encoding, or "Nulo" when no subtitle is used.
     */
    String InfoTrrnt1, Nombre, Link,InfoTMDB,InfoTrrnt3,InfoTrrnt2,PortadaLink,IDSUB,EncoSUB,StreamFinalUrl,InfoSub;
    /**
     * Keeps the subtitle request's failure so that Carga2's onPostExecute can rethrow it on the UI
     * thread.
     */
    Exception ErrorSub;
    Button Repro;
    ImageView ImgPortadaP,PortadaPel;
    ProgressDialog pDialog;
    InterstitialAd mInterstitialAd;
    TextView txtCargando;
    /**
     * Set true once a stream has been chosen, and it decides which player the button opens.
     */
    boolean PirateBay = false;
    /**
     * Holds the raw TMDB response, then the chosen search result, then that movie's details,
     * passed from Carga to Carga2 in that order.
     */
    JSONObject DataTMDB;
    JSONArray ArrayPeliculas;
    /**
     * 0 means the movie is searched by name; any other value is the TMDB id parsed from the name.
     */
    int IdPeli;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peliculas2torrent);
        // Lifts the main-thread network ban for the rest of the UI thread's life.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The dialog cannot be cancelled and stays up until Carga2's onPostExecute dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Buscando Pelicula...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        IdPeli = 0;
        // The extras and the Nombre extra must be present, since the code below calls methods on
        // both.
        Bundle bundle = getIntent().getExtras();
        Nombre = (String)bundle.get("Nombre");
        Link = (String)bundle.get("Link");
        ImgPortadaP = findViewById(R.id.imgPortadaP);
        PortadaPel = findViewById(R.id.imgPeli);
        Titulo = findViewById(R.id.txtTituloP);
        Descr = findViewById(R.id.txtDescripcionP);
        Repro = findViewById(R.id.btnRepro);
        txtCargando = findViewById(R.id.txtCargando);
        // Stays hidden until Carga2 finds a stream.
        Repro.setVisibility(View.GONE);
        // A TMDB id may be given inside braces in the name, e.g. "Title{1234}"
        if(Nombre.contains("{")||Nombre.contains("}")){
            Log.d("InfoTDMB",Nombre);
            // With "Title{1234}" this gives "1234", so IdPeli becomes 1234 and Nombre becomes
            // "Title". A non-numeric id, or a brace without its pair, leaves IdPeli at 0 and the
            // name unchanged, so the movie is searched by name.
            try{String cortado = Nombre.substring(Nombre.indexOf("{")+1, Nombre.indexOf("}"));
                IdPeli = Integer.parseInt(cortado);
                Nombre=Nombre.replace("{"+IdPeli+"}","");
                Log.d("InfoTDMB",IdPeli+"");}catch (Exception x){

            }}

        Repro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both branches load an interstitial ad that shows itself once loaded, and they
                // start the next activity at once without waiting for the ad.
                if(PirateBay){
                    mInterstitialAd = new InterstitialAd(Peliculas2Torrent.this);
                mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    AdView mAdView = findViewById(R.id.adView);
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }

                        }
                    });
                    // The "p" extra is "sihay" plus the id, for example "sihay1234", or "sihay0"
                    // after a name search. This player also receives the subtitle file id and
                    // encoding.
                    Intent intent = new Intent(Peliculas2Torrent.this, AdvancedWebview.class);
                    intent.putExtra("URL", StreamFinalUrl);
                    intent.putExtra("p","sihay"+IdPeli);
                    intent.putExtra("SubID",IDSUB);
                    intent.putExtra("ESub",EncoSUB);
                    startActivity(intent);}
                else {
                    mInterstitialAd = new InterstitialAd(Peliculas2Torrent.this);
                    mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    AdView mAdView = findViewById(R.id.adView);
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }

                        }
                    });
                // This branch passes no subtitle extras.
                Intent intent = new Intent(Peliculas2Torrent.this, RepExoplayer2.class);
                intent.putExtra("URL", StreamFinalUrl);
                intent.putExtra("p","sihay"+IdPeli);
                startActivity(intent);
            }}
        });
        // Starts the TMDB lookup, and Carga in turn starts Carga2.
        new Peliculas2Torrent.Carga().execute();

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a GET with a desktop browser user agent through a Firebase Performance instrumented
     * connection. It returns the body with its line breaks removed, because readLine drops them
     * and nothing is added between lines. Network and HTTP errors propagate to the caller, and
     * every caller here is inside a try block in a task's background step.
     */
    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:82.0) Gecko/20100101 Firefox/82.0");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return result.toString();
    }

    /**
     * Works the same as getHTML but sends the user agent "WVC". It is used for the subtitle
     * search.
     */
    public static String getHTMLSub(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "WVC");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return result.toString();
    }

    /**
     * Returns the device's Wi-Fi IPv4 address, or null when WifiInfo reports 0.
     */
    public static InetAddress getIpAddress(Context context) throws UnknownHostException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        if(ipAddress==0)return null;
        return InetAddress.getByAddress(convertIpAddress(ipAddress));
    }

    /**
     * Converts the little-endian int address from WifiInfo into address bytes.
     */
    private static byte[] convertIpAddress(int ipAddress) {
        // For example, 0x0100A8C0 yields bytes 0xC0, 0xA8, 0x00, 0x01, which is 192.168.0.1.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (ipAddress & 0xFF);
        bytes[1] = (byte) ((ipAddress >> 8) & 0xFF);
        bytes[2] = (byte) ((ipAddress >> 16) & 0xFF);
        bytes[3] = (byte) ((ipAddress >> 24) & 0xFF);
        return bytes;
    }

    /**
     * Deletes the files directly inside Downloads/PuraTV in public external storage. It does not
     * recurse, so a subfolder that still has contents stays, because File.delete fails on such a
     * directory.
     */
    private void deleteTempFolder() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/PuraTV");
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * On API 23 and up, if write access is missing, it shows a dialog whose Ok button sends the
     * request with code 123; if access is already granted, it clears the temp folder. Below API 23
     * it does nothing, because permissions are granted at install time there.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permisos");
                builder.setMessage("PuraTV necesita permisos para descargar los subtítulos ya que algunas películas lo requieren.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
                builder.create();
                builder.show();
            } else {
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    deleteTempFolder();
                }
            }
        }
    }

    /**
     * Both permission checks use this code, so onRequestPermissionsResult handles their answers
     * the same way.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant clears the temp folder. A denial, or any other request code, shows a toast and
        // hides the play button, even after a stream was found.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    deleteTempFolder();
                } else {
                    // Permission Denied
                    Toast.makeText(this, "Se necesitan los permisos", Toast.LENGTH_LONG).show();
                    Repro.setVisibility(View.GONE);

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                Toast.makeText(this, "Se necesitan los permisos", Toast.LENGTH_LONG).show();
                Repro.setVisibility(View.GONE);
        }
    }

    /**
     * Works like checkPermission but for read access, and it sends the request directly without an
     * explanatory dialog.
     */
    private void checkPermission2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    deleteTempFolder();
                }
            }
        }
    }

    /**
     * Second stage, started by Carga. It fetches the stream list and the subtitle search in the
     * background, then chooses a stream and a subtitle on the UI thread.
     */
    private class Carga2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // This needs DataTMDB from Carga, and Carga always starts this task after its own
                // parse, whether that parse failed or not. A search result carries no imdb_id, so
                // the chosen result's own details are fetched first. If imdb_id is missing, the
                // exception is caught here and InfoTrrnt3 stays null.
                if(IdPeli==0){DataTMDB = new JSONObject(getHTML("https://api.themoviedb.org/3/movie/"+DataTMDB.getInt("id")+"?api_key=YOUR_TMDB_API_KEY&language=es"));}
                Log.d("PeliculaWey",DataTMDB.getString("imdb_id"));
                InfoTrrnt3 = getHTML("https://torrentio.strem.fun/stream/movie/"+DataTMDB.getString("imdb_id")+".json");
                Log.d("PeliculaWey",InfoTrrnt3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The subtitle search also runs here, off the UI thread. The IMDb id is sent without
                // its "tt" prefix. For example, "tt0133093" becomes "0133093".
                InfoSub = getHTMLSub("https://rest.opensubtitles.org/search/imdbid-"+DataTMDB.getString("imdb_id").replace("tt","")+"/sublanguageid-spa");
            } catch (Exception e) {
                ErrorSub = e;
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The first attempt reads InfoTrrnt1 and takes its first stream with no subtitle. Any
            // failure there falls through to the InfoTrrnt3 list below.
            try{
                txtCargando.setText("Buscando la película..");
                JSONObject InfosTor = new JSONObject(InfoTrrnt1);
                JSONArray arrayTor = InfosTor.optJSONArray("streams");
                StreamFinalUrl =  arrayTor.getJSONObject(0).getString("infoHash");
                IDSUB = "Nulo";
                EncoSUB="Nulo";
                PirateBay=true;
                txtCargando.setVisibility(View.GONE);
                Repro.setVisibility(View.VISIBLE);
            }catch (Exception e){
                Log.d("PeliculaTorrent","Error2 "+e);
                e.printStackTrace();
                try{
                JSONObject InfosTor = new JSONObject(InfoTrrnt3);
                JSONArray arrayTor = InfosTor.optJSONArray("streams");
                // A failed subtitle search is thrown here, so its message still names the request.
                if(InfoSub==null){throw ErrorSub;}
                JSONArray openSubArray = new JSONArray(InfoSub);
                // Stays at this out-of-range index when no title matches, so the getJSONObject
                // call after the loop throws and the not-found message is shown.
                int PrioridadMP4=9999999;
                // The first non-MKV stream matching a known release pattern is chosen
                for(int x = 0;x<arrayTor.length();x++){
                    // Position in the list decides, not which pattern matched. Each title is
                    // tested against the patterns in turn, and the first hit ends the loop by
                    // moving x past the end. For example, with "Movie.1080p.MKV" followed by
                    // "Movie.YTS.MP4", the first is skipped because of MKV and the second is
                    // chosen through its MP4 match. A title with both YTS and YIFY can only be
                    // chosen through the AAC-RARBG or MP4 tests.
                    if(arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("MKV")){
                    }else{
                        if(arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("AAC-RARBG")) {
                            PrioridadMP4 = x;
                            x = arrayTor.length() + 1;
                        }else{
                            if(arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("MP4")) {
                                PrioridadMP4 = x;
                                x = arrayTor.length() + 1;
                            }else{if(arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("BRRIP") && arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("YIFY")) {
                                if(arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("YTS")) {
                                }else {
                                    PrioridadMP4 = x;
                                    x = arrayTor.length() + 1;
                                }
                            }else{if(arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("YTS")) {
                                if(arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("YIFY")) {

                                }else {
                                    PrioridadMP4 = x;
                                    x = arrayTor.length() + 1;
                                }
                            }else{if(arrayTor.getJSONObject(x).getString("title").toUpperCase().contains("WEBRIP.X264")) {
                                PrioridadMP4 = x;
                                x = arrayTor.length() + 1;
                            }
                            }}}}
                    }
                }
                // The subtitle fields come from the first search result, so an empty subtitle
                // array throws here and leads to the not-found message.
                StreamFinalUrl =  arrayTor.getJSONObject(PrioridadMP4).getString("infoHash");
                IDSUB = openSubArray.getJSONObject(0).getString("IDSubtitleFile");
                EncoSUB = openSubArray.getJSONObject(0).getString("SubEncoding");
                PirateBay=true;
                txtCargando.setVisibility(View.GONE);
                Repro.setVisibility(View.VISIBLE);
            } catch (Exception e2) {
                e2.printStackTrace();
                if(e2.toString().contains(" https://rest.opensubtitles.org")){
                    txtCargando.setText("Lo sentimos tenemos problemas para encontrar los subtítulos. Inténtalo de nuevo más tarde.");
                }else
                    txtCargando.setText("Lo sentimos no hemos encontrado la película :(");
            }
            }
            // Runs after either outcome, so the dialog always closes and the permission check
            // always follows the search.
            pDialog.dismiss();
            checkPermission();
        }
    }

   /**
    * First stage. It fetches TMDB data for the movie, displays it and hands off to Carga2.
    */
   private class Carga extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Search TMDB by name, or fetch the movie directly when an id was given
                if(IdPeli==0){
                InfoTMDB =getHTML("https://api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&language=es&query="+URLEncoder.encode(Nombre, "UTF-8"));}else
                InfoTMDB =getHTML("https://api.themoviedb.org/3/movie/"+IdPeli+"?api_key=YOUR_TMDB_API_KEY&&language=es");
            } catch (Exception e) {
                // On failure InfoTMDB stays null, the parse in onPostExecute throws, and Carga2
                // still runs.
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            try{
                // Index of the displayed result, which stays 0 when no title matches exactly.
                int a = 0;
                if(IdPeli==0) {
                    DataTMDB = new JSONObject(InfoTMDB);
                    ArrayPeliculas = DataTMDB.optJSONArray("results");
                    for (int x = 0; x < ArrayPeliculas.length(); x++) {
                        if (ArrayPeliculas.getJSONObject(x).getString("title").equals(Nombre)) {
                            // Overwriting Nombre means no later title can equal it, so the first
                            // exact match wins. For example, with results "Alien 3", "Alien",
                            // "Alien" and a search for "Alien", a becomes 1.
                            Nombre = "ListoNadaMas";
                            a = x;
                        }
                    }
                }else{
                    // With an id, the response is the movie's own details, which already include
                    // imdb_id, so Carga2 skips its extra detail request.
                    DataTMDB = new JSONObject(InfoTMDB);
                }
                if(IdPeli==0){
                Titulo.setText(ArrayPeliculas.getJSONObject(a).getString("title"));
                Descr.setText(ArrayPeliculas.getJSONObject(a).getString("overview"));
                // Each TMDB image path is added to the end of the original-size image base URL.
                Picasso.get().load("https://image.tmdb.org/t/p/original" + ArrayPeliculas.getJSONObject(a).getString("backdrop_path")).into(ImgPortadaP);
                Picasso.get().load("https://image.tmdb.org/t/p/original" + ArrayPeliculas.getJSONObject(a).getString("poster_path")).into(PortadaPel);
                ImgPortadaP.setImageAlpha(900);
                    PortadaLink = ArrayPeliculas.getJSONObject(a).getString("backdrop_path");
                    // Carga2 looks up the shown result's details by its id.
                    DataTMDB = ArrayPeliculas.getJSONObject(a);}else{
                    Titulo.setText(DataTMDB.getString("title"));
                    Descr.setText(DataTMDB.getString("overview"));
                    Picasso.get().load("https://image.tmdb.org/t/p/original" + DataTMDB.getString("backdrop_path")).into(ImgPortadaP);
                    Picasso.get().load("https://image.tmdb.org/t/p/original" + DataTMDB.getString("poster_path")).into(PortadaPel);
                    ImgPortadaP.setImageAlpha(900);
                    PortadaLink = DataTMDB.getString("backdrop_path"); }
                if(PortadaLink.equals("null")){

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs even when the parse above threw, so Carga2 has to work with whatever DataTMDB
            // holds at that point.
            new Carga2().execute();
            super.onPostExecute(result);
        }
    }
}
