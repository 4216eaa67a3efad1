package norrovan.puro.puratv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import cl.puro.puratv.Objetos.Capitulos;
import cl.puro.puratv.Navegador8;
import cl.puro.puratv.RepExoplayer2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Series2Adapter extends RecyclerView.Adapter<Series2Adapter.Series2ViewHolder> {
    static ProgressDialog pDialog;
    private List<Capitulos> items;
    public Series2Adapter(List<Capitulos> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Series2Adapter.Series2ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.serie_card, viewGroup, false);
        return new Series2ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Series2ViewHolder viewHolder, int i) {
        viewHolder.currentItem = items.get(i);
        viewHolder.nombre.setText(items.get(i).getNombre());
    }

    public static class Series2ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView nombre;
        public Capitulos currentItem;
        public ImageView imgCaptcha;
        public EditText TXTCaptcha;
        public String Captcha = "";
        public static final String EXTRA_SECURE_URI = "secure_uri";
        public static final String EXTRA_TITLE = "title";
        public boolean MxPl = false;
        InterstitialAd mInterstitialAd;
        public Series2ViewHolder(View v) {
            super(v);
            // Lifts StrictMode's checks for the calling thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            pDialog = new ProgressDialog(v.getContext());
            pDialog.setTitle("PuraTV");
            pDialog.setMessage("Obteniendo Series...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);

            mInterstitialAd = new InterstitialAd(v.getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
            AdRequest adRequest = new AdRequest.Builder().build();

            nombre = v.findViewById(R.id.nombre);
            view = v;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AdRequest adRequest1 = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest1);
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    });
                    Context context = v.getContext();
                    final Handler mHandler = new Handler();
                    // The hosts' pages are read off the main thread; what they lead to opens back on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                    if (currentItem.getLink().contains("gamovideo")) {
                        try{
                            String response = getHTML(String.valueOf(new URL(currentItem.getLink())));
                            if(response.contains("v.mp4")){
                                Intent reproductor = new Intent(v.getContext(), Reproductor.class);
                                reproductor.putExtra("URL",response.substring(response.indexOf("file: \"http")+7,response.indexOf("v.mp4")+5));
                                reproductor.putExtra("CANAL",1111);
                                abrir(mHandler, v, reproductor);
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if(currentItem.getLink().contains("streamango")){
                        try {
                            String ID = "";
                            String[] listaSplit = currentItem.getLink().split("/");
                            // The file id is the last segment following "embed" or "f"
                            for(int p = 0; p < listaSplit.length;p++){
                                if(p > 0){
                                    if(listaSplit[p-1].contains("embed") || listaSplit[p-1].equals("f")){
                                        ID = listaSplit[p];
                                    }
                                }
                            }
                            String response = getHTML(String.valueOf(new URL("https://api.fruithosted.net/file/dlticket?file="+ID)));
                            JSONObject links = new JSONObject(response);
                            Object results = links.get("result");
                            final JSONObject resultsJson = new JSONObject(results+"");
                            if(!resultsJson.get("captcha_url").equals("") && !resultsJson.get("captcha_url").equals("null") && !resultsJson.get("captcha_url").equals("none")){
                                final String finalID = ID;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                                LayoutInflater inf = LayoutInflater.from(v.getContext());
                                final View dialog = inf.inflate(R.layout.imagenalert, null);
                                alertDialog.setTitle("Ingrese El Captcha");
                                Object imgCaptchaURl = resultsJson.opt("captcha_url");
                                String imgURL = (imgCaptchaURl+"").replaceAll("\\\\","");
                                imgCaptcha = dialog.findViewById(R.id.imagenCaptcha);
                                TXTCaptcha = dialog.findViewById(R.id.captchaText);
                                Picasso.get().load(imgURL).into(imgCaptcha);
                                alertDialog.setView(dialog);
                                alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Captcha = TXTCaptcha.getText().toString();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                        try{
                                            String response = getHTML(String.valueOf(new URL("https://api.fruithosted.net/file/dl?file="+finalID+"&ticket="+resultsJson.get("ticket")+"&captcha_response="+Captcha)));
                                            if(response.contains("Captcha not solved correctly")){
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                Toast.makeText(v.getContext(), "Captcha Incorrecto",Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }else{
                                                Object resultado = new JSONObject(response).get("result");
                                                Object url = new JSONObject(resultado+"").get("url");
                                                String link = url+"";
                                                link = link.replaceAll("\\\\","");
                                                if(MxPl){
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    Uri uri = Uri.parse(link);
                                                    intent.putExtra(EXTRA_TITLE, currentItem.getNombre());
                                                    intent.putExtra(EXTRA_SECURE_URI, true);
                                                    intent.setDataAndType(uri, "video/mp4");
                                                    intent.setPackage("com.mxtech.videoplayer.ad");
                                                    abrir(mHandler, v, intent);
                                                }else {
                                                    Intent repre = new Intent(v.getContext(), Reproductor.class);
                                                    repre.putExtra("URL", link);
                                                    repre.putExtra("CANAL",1111);
                                                    abrir(mHandler, v, repre);
                                                }
                                            }
                                        }catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                            }
                                        }).start();
                                    }
                                });
                                alertDialog.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.show();
                                    }
                                });
                            }else{
                                String response2 = getHTML(String.valueOf(new URL("https://api.fruithosted.net/file/dl?file="+ID+"&ticket="+resultsJson.get("ticket")+"&captcha_response=none")));
                                Object resultado = new JSONObject(response2).get("result");
                                Object url = new JSONObject(resultado+"").get("url");
                                String link = url+"";
                                link = link.replaceAll("\\\\","");
                                if(MxPl){
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse(link);
                                    intent.putExtra(EXTRA_TITLE, currentItem.getNombre());
                                    intent.putExtra(EXTRA_SECURE_URI, true);
                                    intent.setDataAndType(uri, "video/mp4");
                                    intent.setPackage("com.mxtech.videoplayer.ad");
                                    abrir(mHandler, v, intent);
                                }else {
                                    Intent repre = new Intent(v.getContext(), Reproductor.class);
                                    repre.putExtra("URL", link);
                                    repre.putExtra("CANAL",1111);
                                    abrir(mHandler, v, repre);
                                }
                            }


                        }catch (IOException e) {
                            e.printStackTrace();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(currentItem.getLink().contains("rapidvideo")){
                        try{
                            String response = getHTML(String.valueOf(new URL(currentItem.getLink())));
                            Intent reproductor = new Intent(v.getContext(), Reproductor.class);
                            reproductor.putExtra("URL",response.substring(response.indexOf(":\"480\"},{\"file\":\"")+17,response.indexOf(".mp4\",\"label\":\"720p\"")+4).replaceAll("\\\\",""));
                            reproductor.putExtra("CANAL",1111);
                            abrir(mHandler, v, reproductor);
                        }catch (IOException e){
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if(currentItem.getLink().contains("stormo")){
                        try{
                            String response = getHTML(String.valueOf(new URL(currentItem.getLink())));
                            Intent reproductor = new Intent(v.getContext(), Reproductor.class);
                            reproductor.putExtra("URL",response.substring(response.indexOf("file: '")+7,response.indexOf(".mp4/")+5));
                            reproductor.putExtra("CANAL",1111);
                            abrir(mHandler, v, reproductor);
                        }catch (IOException e){
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if(currentItem.getLink().contains("openload")){
                        try{
                            String response = getHTML(String.valueOf(new URL("http://www.cliver.tv/frm/rep.php?url="+currentItem.getLink())));
                            JSONObject linksTesteres = new JSONObject(response);
                            if(!linksTesteres.get("captcha").equals("") && !linksTesteres.get("captcha").equals("null") && !linksTesteres.get("captcha").equals("none")){
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                                LayoutInflater inf = LayoutInflater.from(v.getContext());
                                final View dialog = inf.inflate(R.layout.imagenalert, null);
                                alertDialog.setTitle("Ingrese El Captcha");
                                Object urll = linksTesteres.opt("captcha");
                                String url = (urll + "");
                                imgCaptcha = dialog.findViewById(R.id.imagenCaptcha);
                                TXTCaptcha = dialog.findViewById(R.id.captchaText);
                                Picasso.get().load(url).into(imgCaptcha);
                                alertDialog.setView(dialog);
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Captcha = TXTCaptcha.getText().toString();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                        try{
                                            String response = getHTML(String.valueOf(new URL("https://api.openload.co/1/file/dl?file="+linksTesteres.get("id")+"&ticket="+linksTesteres.get("token")+"&captcha_response="+Captcha)));
                                            if(response.contains("Captcha not solved correctly")){
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                Toast.makeText(v.getContext(), "Captcha Incorrecto",Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }else{
                                                String link = response.substring(response.indexOf(",\"url\"")+8,response.indexOf(".mp4\",\"token")+4);
                                                link = link.replaceAll("\\\\","");
                                                Intent repre = new Intent(v.getContext(), Reproductor.class);
                                                repre.putExtra("URL", link);
                                                repre.putExtra("CANAL",1111);
                                                abrir(mHandler, v, repre);
                                            }
                                        }catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                            }
                                        }).start();
                                    }
                                });
                                alertDialog.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.show();
                                    }
                                });
                            }else{
                                String html = getHTML(String.valueOf(new URL("https://api.openload.co/1/file/dl?file="+linksTesteres.get("id")+"&ticket="+linksTesteres.get("token")+"&captcha_response=none")));
                                Log.e("InformacionLinks",html);
                                String link = html.substring(html.indexOf(",\"url\"")+8,html.indexOf(".mp4\",\"token")+4);
                                link = link.replaceAll("\\\\","");
                                Intent repre = new Intent(v.getContext(), Reproductor.class);
                                repre.putExtra("URL", link);
                                repre.putExtra("CANAL",1111);
                                abrir(mHandler, v, repre);
                            }
                        }catch (IOException e) {
                            e.printStackTrace();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(currentItem.getLink().contains("FYT")){
                        Intent i = new Intent(context,Navegador8.class);
                        String canal = "";
                        canal = currentItem.getLink().replace("FYT","");
                        i.putExtra("URL",canal);
                        abrir(mHandler, v, i);
                    }
                    else{
                        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("America/Santiago"));
                        int diaActual = calendar.get(Calendar.DATE);
                        Intent repre = new Intent(context, RepExoplayer2.class);
                        // Token derived from the current day of month in Santiago time
                        if(currentItem.getLink().contains("tvandroidchiletv")){
                            repre.putExtra("URL", (currentItem.getLink() + "&token=" + (((diaActual)) * 100616)));
                        }else{
                            repre.putExtra("URL", currentItem.getLink());
                        }
                        repre.putExtra("CANAL",1111);
                        abrir(mHandler, v, repre);
                    }
                        }
                    }).start();
                }
            });
        }

        /** Starts the screen a host's answer leads to, back on the main thread. */
        static void abrir(Handler mHandler, final View v, final Intent intent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
        } finally {
            rd.close();
            conn.disconnect();
        }
        return result.toString();
    }
}
