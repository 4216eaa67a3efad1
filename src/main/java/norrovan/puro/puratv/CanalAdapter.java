/*
 * Binds a list of Canal items to card rows and, on a tap, opens the channel's link in an external
 * video player, Navegador8, Reproductor or RepExoplayer. The target is picked by marker substrings
 * inside the link, and balancerInsert strips the known markers before the URL goes into an intent.
 * Each view holder fetches a user-agent string over the network when built and keeps it in a
 * static field shared by all holders. A tap uses a fixed browser agent for "FIREUser" links,
 * otherwise that fetched value, with a built-in fallback when empty. Each tap also requests an
 * interstitial ad.
 */
package norrovan.puro.puratv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import cl.puro.puratv.Objetos.Canal;
import cl.puro.puratv.Navegador8;
import cl.puro.puratv.RepExoplayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CanalAdapter extends RecyclerView.Adapter<CanalAdapter.CanalViewHolder> {

    /**
     * They hold the same keys that the external-player intent below writes as string literals.
     */
    public static final String EXTRA_HEADERS = "headers";
    public static final String EXTRA_SECURE_URI = "secure_uri";
    public static final String EXTRA_TITLE = "title";
    public static  String balancerzony;
    public static  String balancer24;
    public static  String balancerjanjua;
    public static  String tokenprop;
    public static  String ecdfhd;
    public static  String ecdfsd;
    public static int sub1;
    public static int sub2;
    /**
     * Static, so a tap's chosen agent and referer are shared by every holder and stay until the
     * next tap overwrites them. Referer holds the text "si" or "no", which RepExoplayer receives
     * as its "referer" extra.
     */
    static String UserAgentOnline = "";
    static String UserAgent = "";
    static String Referer = "no";

    /**
     * Held by reference, not copied; the adapter reads its size and entries on each bind.
     */
    private List<Canal> items;

    public CanalAdapter(List<Canal>items){

        this.items = items;
    }

    @Override
    public CanalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.canal_card, parent, false);
        return new CanalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CanalViewHolder holder, int position) {
        // Set on every bind because holders are recycled across positions, and the click listener
        // reads this field instead of a position.
        holder.currentItem = items.get(position);

        // Picasso loads the logo asynchronously and cancels any earlier load into the same
        // ImageView, so a recycled row does not end up with the previous channel's image.
        Picasso.get().load(items.get(position).getLogo()).into(holder.logo);
        holder.nombre.setText(items.get(position).getNombre());
    }


    @Override
    public int getItemCount() { return items.size();}

    /**
     * Each holder carries its own interstitial and click listener; the listener routes whichever
     * Canal was last bound to it.
     */
    public static class CanalViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView nombre;
        public Canal currentItem;
        public View view;

        InterstitialAd mInterstitialAd;
        public CanalViewHolder(View itemView) {
            super(itemView);
            // Lets the blocking request below run on the main thread, where RecyclerView creates
            // holders; the setting stays in force for that thread afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            try {
                // Runs each time a holder is created, so a screen that builds ten holders makes
                // ten blocking requests. On failure the exception is only printed and
                // UserAgentOnline keeps its previous value, which starts empty.
                UserAgentOnline = getHTML("https://pastebin.com/raw/6zdYYiv1");
            } catch (Exception e) {
                e.printStackTrace();
            }

            mInterstitialAd = new InterstitialAd(itemView.getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();


            logo = itemView.findViewById(R.id.logo);
            nombre = itemView.findViewById(R.id.nombre);
            view = itemView;
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Only "FIREUser" links get the fixed browser agent and a referer flag of
                    // "si"; every other link uses the fetched agent with "no".
                    if (currentItem.getLink().contains("FIREUser")) {
                        UserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0";
                        Referer = "si";

                    } else {
                        UserAgent = UserAgentOnline;
                        Referer = "no";
                    }

                    // Covers a failed or empty fetch: with UserAgentOnline still "", the tap falls
                    // back to this fixed agent string.
                    if (UserAgent.equals("") || UserAgent == null)
                        UserAgent = "Samsung SM-G837 stagefright/beyonce/1.1(Linux;Android 6.0)";

                    // Flat array alternating header name and value, here holding one pair.
                    final String[] headers = new String[]{"User-Agent", UserAgent};

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    // Each tap starts a new ad load, and the listener set next shows the ad once
                    // it has loaded.
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    });
                    Context context = v.getContext();
                    // Routing takes the first marker the link contains, and the "mx" prefix and
                    // "cast" are tested before the upper-case markers. So a link marked "mx" goes
                    // to the external player.
                    if (currentItem.getLink().startsWith("mx")) {

                        // Checks that the external player's package is installed; if not, the user
                        // is sent to its store page instead of the stream.
                        if (estaInstaladaAplicacion("com.mxtech.videoplayer.ad", context)) {
                            Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(CanalAdapter.balancerInsert(currentItem.getLink()));
                            mxIntent.putExtra("title", "");
                            if (currentItem.getLink().contains("token=")) {
                                mxIntent.putExtra("headers", headers);
                            } else {
                                mxIntent.putExtra("headers", headers);
                            }
                            mxIntent.putExtra("secure_uri", true);
                            mxIntent.setDataAndType(uri, "video/mp4");
                            // setPackage limits the intent to that one installed package, so no
                            // other app can receive it.
                            mxIntent.setPackage("com.mxtech.videoplayer.ad");

                            context.startActivity(mxIntent);
                        } else {
                            try {
                                // The market: scheme needs a store app; if none handles it,
                                // startActivity throws ActivityNotFoundException and the catch
                                // opens the same page over https instead.
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                                context.startActivity(viewIntent);
                                Toast.makeText(context, "MXPlayer No Instalado Por Favor Instale para Utilizar esta Funcion", Toast.LENGTH_SHORT).show();
                            } catch (ActivityNotFoundException anfe) {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad"));
                                context.startActivity(viewIntent);
                                Toast.makeText(context, "MXPlayer No Instalado Por Favor Instale para Utilizar esta Funcion", Toast.LENGTH_SHORT).show();
                            }


                        }

                    } else if(currentItem.getLink().contains("cast")){


                    }else {
                        // Markers are tested in this order and the first match wins: FYT, OBCANAL,
                        // OBPERSO, CDFPRIV, CLOROX, OBFLAT and OBDASH all open Navegador8, NORM
                        // opens Reproductor, and a link with none of them goes to RepExoplayer.
                        if (currentItem.getLink().contains("FYT")) {
                            Intent nuevoIntet = new Intent(v.getContext(), Navegador8.class);

                            nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                            context.startActivity(nuevoIntet);
                        }else if (currentItem.getLink().contains("NORM")){
                            Intent nuevoIntet = new Intent(v.getContext(), Reproductor.class);
                            Log.e("Reproductor",currentItem.getLink());
                            nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                            nuevoIntet.putExtra("CANAL",1111);
                            context.startActivity(nuevoIntet);
                        } else if (currentItem.getLink().contains("OBCANAL")){
                            Intent nuevoIntet = new Intent(v.getContext(), Navegador8.class);
                            nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                            context.startActivity(nuevoIntet);

                        }else if(currentItem.getLink().contains("OBPERSO")) {
                            Intent nuevoIntet = new Intent(v.getContext(), Navegador8.class);
                            nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                            context.startActivity(nuevoIntet);}
                        else if(currentItem.getLink().contains("CDFPRIV")) {
                            Intent nuevoIntet = new Intent(v.getContext(), Navegador8.class);
                            nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                            context.startActivity(nuevoIntet);}
                        else if(currentItem.getLink().contains("CLOROX")){
                            Intent nuevoIntet = new Intent(v.getContext(), Navegador8.class);
                            nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                            context.startActivity(nuevoIntet);
                        } else if(currentItem.getLink().contains("OBFLAT")) {
                            Intent nuevoIntet = new Intent(v.getContext(), Navegador8.class);
                        nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                        context.startActivity(nuevoIntet);}
                        else if(currentItem.getLink().contains("OBDASH")){
                            Intent nuevoIntet = new Intent(v.getContext(), Navegador8.class);
                            nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                            context.startActivity(nuevoIntet);
                        }else {
                                // Only this route passes the chosen user agent and referer flag;
                                // the other routes here get the URL alone, plus CANAL for
                                // Reproductor.
                                Intent nuevoIntet = new Intent(v.getContext(), RepExoplayer.class);
                                Log.e("Reproductor", currentItem.getLink());
                                nuevoIntet.putExtra("URL", balancerInsert(currentItem.getLink()));
                                nuevoIntet.putExtra("userAgent", UserAgent);
                                nuevoIntet.putExtra("referer", Referer);
                                context.startActivity(nuevoIntet);
                        }
                    }
                }
            });
        }

    }

    public static String balancerInsert(String setURI) {

        if (setURI.startsWith("mx")) {

            setURI = setURI.substring(2);
        }

        if (setURI.contains("FYT")) {

            setURI = setURI.replace("FYT", "");
        }

        if (setURI.contains("NORM")) {

            setURI = setURI.replace("NORM", "");
        }

        if (setURI.contains("FIREUser")) {

            setURI = setURI.replace("FIREUser", "");
        }
         if (setURI.contains("OBCANAL")) {

            setURI = setURI.replace("OBCANAL", "");
        } if (setURI.contains("OBFLAT")) {

            setURI = setURI.replace("OBFLAT", "");
        }
        if (setURI.contains("OBPERSO")) {

            setURI = setURI.replace("OBPERSO", "");
        } if (setURI.contains("CDFPRIV")) {

            setURI = setURI.replace("CDFPRIV", "");
        } if (setURI.contains("CLOROX")) {

            setURI = setURI.replace("CLOROX", "");
        }
        if (setURI.contains("OBDASH")) {

            setURI = setURI.replace("OBDASH", "");
        }


        return setURI;
    }

    /**
     * Returns true when the package manager knows the package and false when getPackageInfo throws
     * NameNotFoundException; other exceptions are not caught here.
     */
    private static boolean estaInstaladaAplicacion(String paquete, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(paquete, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * Blocks until the whole body is read. readLine drops line endings and the lines are appended
     * with no separator, so a body of "a\nb" comes back as "ab". Bytes are decoded with the
     * platform default charset, and an error status makes getInputStream throw, which the caller
     * in the view holder catches.
     */
    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return result.toString();
    }

}
