/*
 * Shows one series. A background task sends the series name to TMDB's TV search and downloads the
 * page at the passed link. It pulls each episode's season, episode number and link out of the HTML
 * with regular expressions, choosing the extraction by which host name the link contains, and
 * flattens the results into PeliArray. onPostExecute then fills the season spinner, the backdrop,
 * the synopsis and the global active-series id, and finally sets banListo. After that, each
 * spinner selection rebuilds the RecyclerView's episode list from PeliArray, and D-pad up/down
 * moves the scroll target.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Capitulos;
import cl.puro.puratv.Objetos.GlobalVar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Series2 extends AppCompatActivity {
    /**
     * LinkSer and Nombre come from the intent extras. DataCAPS accumulates "Capitulo SxE,link,"
     * text, and InfoTMDB holds the raw TMDB search response.
     */
    String LinkSer, DataCAPS, InfoTMDB,Nombre;
    JSONArray ArrayPeliculas;
    JSONObject DataTMDB;
    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView.Adapter adapter;
    ProgressDialog pDialog;
    LinearLayout ContCap, ContSinop, contenedor, ContPrinci;
    ImageView imgPortada;
    InterstitialAd mInterstitialAd;
    Spinner selectTemp;
    /**
     * The host branch that runs refills these lists. NumTemp holds one season number per collected
     * entry and keeps its duplicates until a spinner selection merges them.
     */
    List<String> linkTemp, NumTemp, numCap;
    /**
     * Editor on the "Series" preferences, whose values are last-played labels such as "Capitulo
     * 2x5", keyed by series name.
     */
    SharedPreferences.Editor editor;
    String ultimoCapRep;
    TextView ultimCap;
    TextView DescripS;
    CountDownTimer Count;
    // Alternating entries: "Capitulo <season>x<episode>", episode link
    String [] PeliArray;
    /**
     * Spinner selections are ignored until this turns true at the end of onPostExecute, which is
     * when recycler and items are ready.
     */
    boolean banListo;
    /**
     * Target row for D-pad scrolling. It starts at 1 and is kept between 0 and items.size().
     */
    int posici = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series2);
        AdRequest adRequest;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adRequest = new AdRequest.Builder().build();
        DataCAPS = "";
        banListo = false;
        imgPortada = findViewById(R.id.imgPortada);
        ContCap = findViewById(R.id.ContCap);
        ContSinop = findViewById(R.id.ContSinop);
        ContPrinci = findViewById(R.id.ContPrinci);
        selectTemp = findViewById(R.id.selectTemp);
        ContPrinci.setVisibility(View.GONE);
        AdView mAdView = findViewById(R.id.adView);
        mInterstitialAd.loadAd(adRequest);
        // Shows the interstitial as soon as it finishes loading, over whatever is on screen.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }
        });
        // The launching intent must carry "Link" (the series page) and "Nombre" (the title).
        // Nombre is both the TMDB query and the preferences key.
        Bundle bundle = getIntent().getExtras();
        LinkSer = (String) bundle.get("Link");
        Nombre = (String) bundle.get("Nombre");
        DescripS = findViewById(R.id.txtDescripcionS);
        ultimCap = findViewById(R.id.txtUltimoCap);
        // Started only after LinkSer and Nombre are set, because doInBackground reads both.
        new Carga().execute();
        // Lets disk and network access on the main thread pass without a StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        SharedPreferences prefs = getSharedPreferences("Series", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // "none" marks a series with no recorded episode.
        ultimoCapRep = prefs.getString(Nombre, "none");
        if (!ultimoCapRep.equals("none")) {
            // For example, "Capitulo 2x5" becomes "2x5", then ["2","5"], and the label reads
            // "Temporada 2 Capitulo 5". A stored value without an "x" would leave temp[1] out of
            // range and throw.
            String [] temp = ultimoCapRep.replace("Capitulo ", "").split("x");
            ultimCap.setText("Ultimo reproducido Temporada "+temp[0]+" Capitulo "+temp[1]);
            ultimCap.setVisibility(View.VISIBLE);
        }
        contenedor = findViewById(R.id.contenedor);

    }
    /**
     * Acts on every action except ACTION_UP, so one press moves once. The event always goes on to
     * the default dispatch afterwards.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        if (event.getAction() != KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Scrolls before changing posici, so the scroll trails the counter by one
                    // press. From posici=1, a DOWN scrolls to row 1 and sets posici to 2.
                    recycler.smoothScrollToPosition(posici);
                    if (posici > 0){
                        posici--;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    recycler.smoothScrollToPosition(posici);
                    posici++;
                    // The cap is items.size(), one past the last index.
                    if(posici > items.size()){
                        posici = items.size();
                    }
                    break;

            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Blocks until the whole body is read, so it must run off the main thread, as it does from
     * doInBackground. Lines are joined without separators, which lets the later patterns match
     * across what were separate lines. Text is decoded with the platform default charset. Any I/O
     * failure, including an error status that makes getInputStream throw, propagates to the
     * caller.
     */
    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        // Wrapping the connection with Firebase Performance records the request's timing.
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
     * Shows a progress dialog, does every network read in doInBackground, then builds the UI on
     * the main thread in onPostExecute.
     */
    private class Carga extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Series2.this);
            pDialog.setTitle("PuraTV");
            pDialog.setMessage("Cargando Serie...");
            pDialog.setIndeterminate(true);
            // Because it can't be cancelled, only the CountDownTimer set up in onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // onPostExecute reads this result.
            try {String HTML = "https://api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&language=es&query="+URLEncoder.encode(Nombre, "UTF-8");
                // On failure InfoTMDB stays null, the parse in onPostExecute throws, and the TMDB
                // section is skipped.
                InfoTMDB = getHTML(HTML);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The host checks are independent substring tests on LinkSer. If none matches,
            // DataCAPS stays empty, substring(0,-1) below throws, and PeliArray stays null.
            try {
                if (LinkSer.contains("cuevana3")){
                    linkTemp = new ArrayList<>();
                    NumTemp = new ArrayList<>();
                    numCap = new ArrayList<>();
                    String HTML = getHTML(LinkSer);
                    String delimitador ="ÚLTIMOS EPISODIOS";
                    // Only text before the last "ÚLTIMOS EPISODIOS" heading is scanned, so links
                    // after it are not collected. A page without the heading throws here.
                    String recortadoHTML = HTML.substring(0,HTML.lastIndexOf(delimitador));
                    Pattern  patron = Pattern.compile("https://cuevana3.io/episodio/(.*?)\">");
                    Matcher  encaja = patron.matcher(recortadoHTML);
                    while(encaja.find()) {
                        String HTMLEPI = encaja.group();
                        // The "SxE" label is the text after "Year>" up to "</span>", and the link
                        // is the match up to its first "><". This branch leaves linkTemp and
                        // numCap empty.
                        String temp1 = HTMLEPI.substring(HTMLEPI.indexOf("Year>"));
                        temp1 = temp1.substring(0,temp1.indexOf("</span>"));
                        temp1 = temp1.replace("Year>", "");
                        String temp2 = HTMLEPI.substring(0,HTMLEPI.indexOf("><"));
                        // Two episodes give "Capitulo 1x1,L1,Capitulo 1x2,L2,", with label and
                        // link as alternating fields.
                        DataCAPS += "Capitulo " + temp1+","+temp2+",";
                        String [] temp = temp1.split("x");
                        NumTemp.add(temp[0]);
                    }
                }
                if (LinkSer.contains("entrepeliculasyseries")){
                    linkTemp = new ArrayList<>();
                    NumTemp = new ArrayList<>();
                    numCap = new ArrayList<>();
                    String HTML = getHTML(LinkSer);
                    Pattern  patron = Pattern.compile("https://entrepeliculasyseries.com/episodio/(.*?)\">");
                    Matcher  encaja = patron.matcher(HTML);
                    while(encaja.find()) {
                        String HTMLEPI = encaja.group();
                        String temp1 = HTMLEPI.replace("\">","");
                        // Both numbers come from the URL path. A path containing
                        // "temporada-2-capitulo-5/" gives episode "5" (after "capitulo-" up to
                        // "/") and season "2" (after "temporada-" up to "-cap").
                        String temp2 = temp1.substring(temp1.indexOf("capitulo-"));
                        temp2 =  temp2.substring(0,temp2.indexOf("/")).replace("capitulo-","");
                        String temp3 = HTMLEPI.substring(HTMLEPI.indexOf("temporada"));
                        temp3 = temp3.substring(0,temp3.indexOf("-cap")).replace("temporada-","");
                        linkTemp.add(temp1);
                        NumTemp.add(temp3);
                        numCap.add(temp2);
                        DataCAPS += "Capitulo " + temp3+"x"+temp2+","+temp1+",";
                    }
                }
                // Works in two levels: first season pages with their labels, then each season
                // page's episodes. linkTemp and NumTemp must stay parallel, because episodes take
                // the season at the same index.
                if (LinkSer.contains("seriesflix")){
                    linkTemp = new ArrayList<>();
                    NumTemp = new ArrayList<>();
                    String HTML = getHTML(LinkSer);
                    Pattern  patron = Pattern.compile("https://seriesflix.to/temporada/(.*?)</span>");
                    Matcher  encaja = patron.matcher(HTML);
                    while(encaja.find()) {
                        String HTMLTEMP = encaja.group();
                        // The season link is the text before the first '">'. The label is what
                        // follows, with "<span>" and "Temporada " removed, so "Temporada 3" yields
                        // "3".
                        String temp1 = HTMLTEMP.substring(0,HTMLTEMP.indexOf("\">"));
                        String temp2 = HTMLTEMP.substring(HTMLTEMP.indexOf("\">"));
                        temp2 = temp2.substring(0, temp2.indexOf("</span>")).replace("\">","")
                                    .replace("<span>","").replace("Temporada ","");
                        linkTemp.add(temp1);
                        NumTemp.add(temp2);
                    }
                    for (int i =0; i<linkTemp.size(); i++){
                        // Makes one blocking request per season, in the order the seasons were
                        // listed.
                        HTML = getHTML(linkTemp.get(i));
                        patron = Pattern.compile("class=\"MvTbTtl\"><a href=\"https://seriesflix.to/episodio/(.*?)</a>");
                        encaja = patron.matcher(HTML);
                        while(encaja.find()) {
                            String HTMLEMP = encaja.group();
                            String temp1 = HTMLEMP.substring(HTMLEMP.indexOf("<a href=\""));
                            // The link is the href value. The episode number is the anchor text
                            // with "Episodio " removed, so "Episodio 4" becomes "4".
                            temp1 = temp1.substring(0, temp1.indexOf("\">")).replace("<a href=\"","");
                            String temp2 = HTMLEMP.substring(HTMLEMP.indexOf("href=\""));
                            temp2 = temp2.substring(temp2.indexOf("\">")).replace("\">","");
                            temp2 = temp2.substring(0, temp2.indexOf("</a>")).replace("Episodio ","");
                            DataCAPS += "Capitulo " + NumTemp.get(i)+"x"+temp2+","+temp1+",";
                        }
                    }
                }
                // Drops the trailing comma so that split yields [Capitulo 1x1, L1, Capitulo 1x2,
                // L2]. A comma inside any label or link would shift every later pair.
                DataCAPS = DataCAPS.substring(0, DataCAPS.lastIndexOf(","));
                PeliArray = DataCAPS.split(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                Log.d("CargaData", ""+e);
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A destroyed activity (closed or rotated) can no longer dismiss its dialog.
            if (isDestroyed()) {
                return;
            }
            try{
                // Adds a season whenever it differs from the previous label's season, so only
                // consecutive runs merge. Labels 1x1, 1x2, 2x1, 1x3 give ["1","2","1"]. A
                // non-numeric season throws, and the spinner gets no adapter.
                List <String> CapTem = new ArrayList<>();
                int tempo = 0;
                for (int i=0; i < PeliArray.length; i=i+2){
                    String [] temp = PeliArray[i].replace("Capitulo ","").split("x");
                    if (i == 0){
                        CapTem.add(temp[0]);
                        tempo = Integer.parseInt(temp[0]);
                    }else{
                        if(tempo != Integer.parseInt(temp[0])){
                            CapTem.add(temp[0]);
                            tempo = Integer.parseInt(temp[0]);
                        }
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(Series2.this, R.layout.custom_spinntertemp, CapTem);
                adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
                selectTemp.setAdapter(adapter);
                // Tints the spinner's background with the Spinner color resource.
                selectTemp.getBackground().setColorFilter(getResources().getColor(R.color.Spinner), PorterDuff.Mode.SRC_ATOP);
            } catch (Exception e) {
                e.printStackTrace();
            }

            selectTemp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        if (banListo){
                            // items is cleared and refilled on every selection.
                            items.clear();
                            // Removes duplicate season numbers and sorts them numerically. The
                            // episodes shown are those of the season the spinner entry names, in
                            // whatever order the page listed the seasons.
                            Set<String> hs = new HashSet<>();
                            hs.addAll(NumTemp);
                            NumTemp.clear();
                            NumTemp.addAll(hs);
                            List<Integer> r1 = new ArrayList<Integer>();
                            for (int i =0; i<NumTemp.size(); i++){
                                r1.add(Integer.parseInt(NumTemp.get(i)));
                            }
                            Collections.sort(r1);
                            for(int i =0; i < PeliArray.length; i = i+2){
                                // The leading space and trailing "x" make season "1" match
                                // "Capitulo 1x4" but not "Capitulo 11x4".
                                if(PeliArray[i].contains(" "+parent.getItemAtPosition(position)+"x")){
                                    // The title becomes "Capitulo 1x4(Name)", and the link is the
                                    // slot right after the label.
                                    items.add(new Capitulos(PeliArray[i]+"("+Nombre+")", PeliArray[i+1]));
                                }
                            }
                            // A fresh adapter over the refilled items replaces the previous one.
                            adapter = new Series2Adapter(items);
                            recycler.setAdapter(adapter);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            try{
                DataTMDB = new JSONObject(InfoTMDB);
                ArrayPeliculas = DataTMDB.optJSONArray("results");
                String Name = Nombre;
                int Total = 0;
                // Name changes after the first exact title match, so later results cannot replace
                // it. With no match, Total stays 0 and the first result is used.
                for (int i=0; i<ArrayPeliculas.length(); i++){
                    String Nom = ArrayPeliculas.getJSONObject(i).getString("name");
                    if (Nom.equals(Name)){
                        Name = "ListoNadaMas";
                        Total = i;
                    }
                }
                // An empty or missing results array makes this throw. The image, synopsis and
                // active id are then left unset.
                Picasso.get().load("https://image.tmdb.org/t/p/original"+ArrayPeliculas.getJSONObject(Total).getString("backdrop_path")).into(imgPortada);
                DescripS.setText(ArrayPeliculas.getJSONObject(Total).getString("overview"));
                String bannerPeli = ArrayPeliculas.getJSONObject(Total).getString("backdrop_path");
                GlobalVar globalVarS1 = ((GlobalVar)getApplicationContext());
                // Publishes the chosen result's TMDB id through the application object.
                globalVarS1.setSerieActiva(ArrayPeliculas.getJSONObject(Total).getString("id"));
                // getString turns a JSON null backdrop_path into the text "null". In that case the
                // image view is hidden.
                if (bannerPeli.equals("null")){
                    imgPortada.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            final GlobalVar globalVar = ((GlobalVar)getApplicationContext());
            // Runs for 2 seconds and ticks every second. A tick dismisses early once
            // globalVar.BanProgress is set, and onFinish always dismisses the dialog and reveals
            // the content.
            Count = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if(globalVar.BanProgress){
                        pDialog.dismiss();
                        ContPrinci.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onFinish() {
                    pDialog.dismiss();
                    ContPrinci.setVisibility(View.VISIBLE);
                }
            }.start();
            // The adapter starts over the empty items list, which fills only when a spinner
            // selection arrives.
            recycler = findViewById(R.id.reciclador);
            lManager = new LinearLayoutManager(Series2.this);
            recycler.setLayoutManager(lManager);
            adapter = new Series2Adapter(items);
            recycler.setAdapter(adapter);
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // Set last, so only selections delivered after setup fill the list.
            banListo = true;

        }
    }
    @Override
    protected void onDestroy() {
        // The timer would otherwise dismiss the dialog of a destroyed (closed or rotated) activity.
        if (Count != null) {
            Count.cancel();
        }
        super.onDestroy();
    }
    /**
     * Raw list shared by the key handler, the spinner listener and each Series2Adapter. It exists
     * before onCreate runs.
     */
    List items = new ArrayList<Capitulos>();

}
