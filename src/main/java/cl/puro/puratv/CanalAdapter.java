/*
 * Binds a list of Canal entries to clickable cards in a RecyclerView and, on a click, turns the
 * entry's link into the launch of a player or browser activity. Each link carries text markers.
 * The click listener in CanalViewHolder picks the target screen from the first marker it finds,
 * and balancerInsert strips the known markers so that the remaining text is the address passed on.
 * Every click also loads an interstitial ad and shows it once it has loaded. The User-Agent and
 * Referer values are static and shared by all holders, and each click rewrites them before reading
 * them.
 */
package cl.puro.puratv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Canal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CanalAdapter extends RecyclerView.Adapter<CanalAdapter.CanalViewHolder> {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SECURE_URI = "secure_uri";
    public static final String EXTRA_HEADERS = "headers";
    /**
     * Each click sets this to "si" or "no", depending on whether the link holds FIREUser. It is
     * read only in the default branch, where it goes to RepExoplayer as the referer extra.
     */
    static String Referer="no";
    private List<Canal> items;
    public static int sub2=0;
    public static int sub1=0;
    /**
     * Each click rewrites this before use. It is sent as the User-Agent header to MX Player and as
     * the userAgent extra in the default branch.
     */
    static String UserAgent="";
    public  static String balancerzony=null;
    public  static String balancer24=null;
    public  static String ecdfhd=null;
    public  static String ecdfsd=null;
    public  static String balancerjanjua=null;
    public static  String tokenprop=null;
    /**
     * A single card. currentItem is the Canal most recently bound by onBindViewHolder, and the
     * click listener reads it, so a click acts on whatever entry this recycled card shows at that
     * moment.
     */
    public static class CanalViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView nombre;
        public Canal currentItem;
        public View view;
        InterstitialAd mInterstitialAd;
        public CanalViewHolder(View v) {
            super(v);
            // permitAll lifts StrictMode thread checks for the thread running this constructor,
            // normally the main thread, so blocking calls made there raise no StrictMode
            // violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // One interstitial per card, reused by every click on that card.
            mInterstitialAd = new InterstitialAd(v.getContext());
            // set the ad unit ID
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();

            logo = v.findViewById(R.id.logo);
            nombre = v.findViewById(R.id.nombre);
            view = v;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // FIREUser links get a desktop Firefox User-Agent and Referer "si". All other
                    // links get "PuraTV" and "no". This choice applies whichever screen the link
                    // is later routed to.
                    if (currentItem.getLink().contains("FIREUser")) {
                        UserAgent="Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0";
                        Referer="si";
                    } else {
                        UserAgent="PuraTV";
                        Referer="no";

                    }


                    if (UserAgent.equals("") || UserAgent==null){
                       UserAgent="Samsung SM-G837 stagefright/beyonce/1.1(Linux;Android 6.0)";
                    }
                    // A flat array of header name followed by value, the layout handed to MX
                    // Player under EXTRA_HEADERS.
                    String[] headers = new String[] {
                            "User-Agent", UserAgent
                    };

                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Load ads into Interstitial Ads
                    mInterstitialAd.loadAd(adRequest);
                    // The listener is replaced on every click. Loading is asynchronous, so
                    // onAdLoaded can fire after the activity below has started, and the ad then
                    // shows over it.
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    });
                    final Context contexto = v.getContext();
                    // The first marker that matches wins, and the "mx" prefix is tested first. So a
                    // link marked "mx" goes to MX Player, whatever other marker it carries.
                    if (currentItem.getLink().startsWith("mx")) {
                        // MX Player is used only when its package is present. Otherwise the user
                        // is sent to its store page.
                        boolean app_installed = estaInstaladaAplicacion("com.mxtech.videoplayer.ad", contexto);
                        if (app_installed) {
                            Intent intent_mx = new Intent(Intent.ACTION_VIEW);
                            String resultado;
                            resultado = balancerInsert(currentItem.getLink());
                            Uri uri = Uri.parse(resultado);
                            intent_mx.putExtra(EXTRA_TITLE, "");
                            if(currentItem.getLink().contains("token=")){
                                intent_mx.putExtra(EXTRA_HEADERS, headers);
                            }else{
                                intent_mx.putExtra(EXTRA_HEADERS, headers);
                            }

                            intent_mx.putExtra(EXTRA_SECURE_URI, true);
                            // The stripped URI is handed over as video/mp4. setPackage limits the
                            // intent to MX Player, so no app chooser appears.
                            intent_mx.setDataAndType(uri, "video/mp4");
                            intent_mx.setPackage("com.mxtech.videoplayer.ad");
                            contexto.startActivity(intent_mx);


                        } else {
                            // Tries the store app through the market: scheme first. If no activity
                            // handles that, ActivityNotFoundException leads to the web store page
                            // instead.
                            try {
                                contexto.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                                Toast.makeText(contexto, "MXPlayer No Instalado Por Favor Instale para Utilizar esta Funcion", Toast.LENGTH_SHORT).show();

                            } catch (ActivityNotFoundException anfe) {
                                contexto.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                                Toast.makeText(contexto, "MXPlayer No Instalado Por Favor Instale para Utilizar esta Funcion", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else if(currentItem.getLink().contains("KKTSTKK")){
                        // These links open nothing.
                    } else {
                        // Markers are tested in this order with contains. A link holding two
                        // markers goes to the first one listed; for example, FYT wins over NORM.
                        if (currentItem.getLink().contains("FYT")) {
                            Intent intent = new Intent(contexto, Navegador8.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        } else if (currentItem.getLink().contains("NORM")) {
                            Intent intent = new Intent(contexto, Reproductor.class);
                            Log.e("Reproductor", currentItem.getLink());
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            // The fixed value 1111 under CANAL is sent only on the NORM path.
                            intent.putExtra("CANAL", 1111);
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBCA2")) {
                            Log.d("DataDEP1", currentItem.getLink());
                            Intent intent = new Intent(contexto, AdvancedWebview2.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBCANAL")) {
                            Log.d("DataDEP2", currentItem.getLink());
                            Intent intent = new Intent(contexto, Navegador8.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBPERSO")) {
                            Intent intent = new Intent(contexto, Navegador8.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBINVERT")) {
                            Intent intent = new Intent(contexto, NavegadorInvert.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("CDFPRIV")) {
                            Intent intent = new Intent(contexto, Navegador8.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("CLOROX")) {
                            Intent intent = new Intent(contexto, Navegador8.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBFLAT")) {
                            Intent intent = new Intent(contexto, Navegador8.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("DASHCA")) {
                            String resultado;
                            String[] CanalDash;
                            resultado = balancerInsert(currentItem.getLink());
                            Log.d("infodash", currentItem.getLink());
                            CanalDash = resultado.split("°");
                            Intent intent = new Intent(contexto, RepExoplayer5.class);
                            intent.putExtra("Url", CanalDash[0]);
                            intent.putExtra("Licencia", CanalDash[1]);
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBCAINV")) {
                            Intent intent = new Intent(contexto, AdvancedWebview3.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBCA3")) {
                            Log.d("DataDEP1", currentItem.getLink());
                            Intent intent = new Intent(contexto, AdvancedWebview4.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBCA4")) {
                            Log.d("DataDEP1", currentItem.getLink());
                            Intent intent = new Intent(contexto, AdvancedWebview6.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBDAZH")) {
                            Intent intent = new Intent(contexto, Navegador8.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        }else if (currentItem.getLink().contains("OBPDAZH")) {
                            Intent intent = new Intent(contexto, Navegador8.class);
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            contexto.startActivity(intent);
                        } else {
                            // The default branch. A link with none of the markers above, such as a
                            // FIREUser link with no other marker, goes to RepExoplayer along with
                            // the User-Agent and referer flag chosen at the top of the click.
                            Intent intent = new Intent(contexto, RepExoplayer.class);
                            Log.e("Reproductor", currentItem.getLink());
                            intent.putExtra("URL", balancerInsert(currentItem.getLink()));
                            intent.putExtra("userAgent", UserAgent);
                            intent.putExtra("referer", Referer);
                            contexto.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
    /**
     * Keeps a reference to the caller's list, which getItemCount and onBindViewHolder read
     * directly.
     */
    public  CanalAdapter(List<Canal> datos) {
        items = datos;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public CanalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates canal_card without attaching it, because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.canal_card, viewGroup, false);
        return new CanalViewHolder(v);
    }
    @Override
    public void onBindViewHolder(CanalViewHolder viewHolder, int i) {
        // Storing the item here is what lets the card's click listener know which channel it
        // stands for. Picasso then loads the logo asynchronously into the ImageView.
        viewHolder.currentItem = items.get(i);
        Picasso.get()
                .load(items.get(i).getLogo())
                .into(viewHolder.logo);
        viewHolder.nombre.setText(items.get(i).getNombre());
    }
    public  static  String balancerInsert(String resultado) {
        if (resultado.startsWith("mx")) {
            resultado = resultado.substring(2);
        }
        if (resultado.contains("FYT")) {
            resultado = resultado.replace("FYT", "");
        }
        if (resultado.contains("NORM")) {
            resultado = resultado.replace("NORM", "");
        }
        if (resultado.contains("FIREUser")) {
            resultado = resultado.replace("FIREUser", "");
        }
        if (resultado.contains("OBCANAL")) {
            resultado = resultado.replace("OBCANAL", "");
        }
        if (resultado.contains("OBCA2")) {
            resultado = resultado.replace("OBCA2", "");
        }
        if (resultado.contains("OBFLAT")) {
            resultado = resultado.replace("OBFLAT", "");
        }
        if (resultado.contains("OBPERSO")) {
            resultado = resultado.replace("OBPERSO", "");
        }
        if (resultado.contains("OBPDAZH")) {
            resultado = resultado.replace("OBPDAZH", "");
        }
        if (resultado.contains("CDFPRIV")) {
            resultado = resultado.replace("CDFPRIV", "");
        }
        if (resultado.contains("CLOROX")) {
            resultado = resultado.replace("CLOROX", "");
        }
        if (resultado.contains("OBDAZH")) {
            resultado = resultado.replace("OBDAZH", "");
        }
        if (resultado.contains("OBINVERT")) {
            resultado = resultado.replace("OBINVERT", "");
        }
        if (resultado.contains("OBCAINV")) {
            resultado = resultado.replace("OBCAINV", "");
        }
        if (resultado.contains("OBCA3")) {
            resultado = resultado.replace("OBCA3", "");
        }
        if (resultado.contains("OBCA4")) {
            resultado = resultado.replace("OBCA4", "");
        }
        if (resultado.contains("DASHCA")) {
            resultado = resultado.replace("DASHCA", "");
        }


        return resultado;
    }

    /**
     * Returns true when the PackageManager finds the package, and false when getPackageInfo throws
     * NameNotFoundException. The returned PackageInfo is ignored, so GET_ACTIVITIES has no effect
     * on the result.
     */
    private static boolean estaInstaladaAplicacion(String paquete, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(paquete,
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Performs a GET and returns the whole response body as text. readLine drops line terminators,
     * so the lines are joined with nothing between them. Any failure, including an error status
     * raised by getInputStream, propagates to the caller.
     */
    public static String getHTML(String  urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        // FirebasePerfUrlConnection.instrument wraps the connection so that Firebase Performance
        // Monitoring records the request.
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
        } finally {
            // Closing the reader in finally releases the stream even when reading fails partway.
            rd.close();
        }
        return result.toString();
    }
}
