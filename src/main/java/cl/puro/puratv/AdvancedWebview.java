/*
 * Plays a stream started inside a local HTML page, optionally with a subtitle file downloaded
 * beside it. onCreate empties Downloads/PuraTV and reads the URL, SubID and ESub extras. It then
 * queues the subtitle download and polls it with a timer that re-encodes the finished file to
 * UTF-8. Finally it loads the torrent.html asset with the URL spliced in. The WebViewClient
 * watches each loaded resource, and the first address holding both the checked API host and mp4
 * stops the page; after the user taps Ok, that address goes to an external video app.
 */
package cl.puro.puratv;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class AdvancedWebview extends AppCompatActivity implements AdvancedWebView.Listener {

    private AdvancedWebView mWebView;
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * PathSub names the subtitle file inside Downloads/PuraTV. It starts as Sub.srt and switches
     * to SubD.srt only after a complete re-encode.
     */
    String Url, PathSub, EncoSub;
    String IDSUB;
    CountDownTimer Count;
    File path;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_advanced_webview);

        // Runs before the new download is queued, so an earlier Sub.srt or SubD.srt is not taken
        // for this title's subtitle.
        deleteTempFolder();

        EncoSub = "UTF-8";

        Bundle extras = this.getIntent().getExtras();
        Url = (String) extras.get("URL");
        IDSUB = (String) extras.get("SubID");
        // Any ESub name other than UTF-8 triggers the conversion pass below. An unknown charset
        // name makes the reader throw UnsupportedEncodingException, which is only logged.
        EncoSub = (String) extras.get("ESub");

        PathSub = "Sub.srt";

        //Dialog

        AlertDialog.Builder builder1 = new AlertDialog.Builder(AdvancedWebview.this);
        builder1.setTitle("PuraTV");
        builder1.setMessage("Por favor, deje que la barra superior se complete, luego toque el botón Reproducir/Play en la pantalla detrás de esta mensaje.");
        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder1.create();
        builder1.show();

         // The literal Nulo in SubID means no subtitle was picked. In that case no download, timer
         // or conversion happens, and PathSub stays Sub.srt.
         if (!IDSUB.equals("Nulo")) {
             //Download Sub

             DownloadManager downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
             Uri uri = Uri.parse("https://dl.opensubtitles.org/es/download/file/" + IDSUB);

             DownloadManager.Request request = new DownloadManager.Request(uri);
             request.addRequestHeader("Referer", "https://www.opensubtitles.org/");

             request.setTitle("Subtitulos");
             request.setDescription("Descargando");
             request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PuraTV/Sub.srt");
             final long descarga = downloadmanager.enqueue(request);
             path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
             //Convert Sub

             Count = new CountDownTimer(3000, 1000) {
                 public void onTick(long millisUntilFinished) {

                 }

                 public void onFinish() {
                     Cursor estado = downloadmanager.query(new DownloadManager.Query().setFilterById(descarga));
                     // DownloadManager status values are single bits, so masking with
                     // pending|running|paused (1|2|4 = 7) is non-zero only while the download is
                     // unfinished. Running gives 2 & 7 = 2 and waits again; successful gives 8 & 7
                     // = 0 and moves on. An empty cursor counts as finished.
                     boolean enCurso = estado.moveToFirst() && (estado.getInt(estado.getColumnIndex(DownloadManager.COLUMN_STATUS))
                             & (DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED)) != 0;
                     estado.close();
                     if (enCurso) {
                         // The subtitle is still downloading: look again in three seconds.
                         start();
                         return;
                     }

                     // A failed download also reaches this point. Reading the absent Sub.srt then
                     // throws FileNotFoundException, which is logged and leaves PathSub unchanged.
                     if (!EncoSub.equals("UTF-8")) {
                         //convert
                         try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path.getAbsolutePath()+ "/PuraTV/Sub.srt"), EncoSub));
                              BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path.getAbsolutePath() + "/PuraTV/SubD.srt"), "UTF-8"))) {

                             String line;
                             // readLine strips the source line endings, so every line is rewritten
                             // ending in CRLF. Text is decoded with EncoSub and written as UTF-8.
                             while ((line = br.readLine()) != null) {
                                 bw.write(line);
                                 bw.write("\r\n");
                             }
                             bw.close();

                             // PathSub is set only after the whole copy succeeds, so an exception
                             // partway leaves it at Sub.srt.
                             PathSub = "SubD.srt";
                         } catch (UnsupportedEncodingException e) {
                             e.printStackTrace();
                             Log.d("Subtitles", "" + e);
                         } catch (FileNotFoundException e) {
                             e.printStackTrace();
                             Log.d("Subtitles", "" + e);
                         } catch (IOException e) {
                             e.printStackTrace();
                             Log.d("Subtitles", "" + e);
                         }
                     }
                 }
             };
             Count.start();
         }
        //WEBVIEW
        mWebView = findViewById(R.id.webview);
        mWebView.setListener(this, this);



        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }


            @Override
            public void onLoadResource(WebView view, String URL) {
                super.onLoadResource(view, URL);
                if (URL.contains("m3u8")) {
                    Log.d("WebViewAD", URL);
                }

                // Both checks are substring tests, so either marker may sit anywhere in the
                // address, query string included. The WebView is destroyed before the dialog so it
                // loads nothing more.
                if(URL.contains("api.webtor.io") && URL.contains("mp4")){

                    mWebView.stopLoading();
                    mWebView.destroy();

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(AdvancedWebview.this);
                    builder2.setTitle("PuraTV");
                    builder2.setMessage("Si la película no inicia en unos minutos inténtelo más tarde.");
                    builder2.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // setDataAndType sets the same Uri with type video/mp4, so the
                                    // intent resolves to apps that accept mp4 video. finish runs
                                    // only after the user taps Ok.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                                    i.setDataAndType(Uri.parse(URL),"video/mp4");
                                    startActivity(i);
                                    finish();

                                }

                            });

                    builder2.create();
                    builder2.show();

                }




            }
        });

        String buffer = null;
        try {
        InputStream stream =  getAssets().open("torrent.html");
        // available() is taken as the asset's full size and filled by one read. The bytes are
        // decoded with the platform default charset.
        byte[] buff = new byte[stream.available()];
        stream.read(buff);
        stream.close();
            buffer= new String(buff);
            // Each occurrence of Remplazar in the page is replaced by the URL after
            // percentEncodeMarkupChars, so the inserted text holds no quote, angle bracket,
            // backslash or backtick.
            buffer= buffer.replace("Remplazar", percentEncodeMarkupChars(Url));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mWebView.loadDataWithBaseURL("file:///android_asset/torrent.html", buffer, "text/html", "UTF-8", null);




    }

    /**
     * Escapes only characters below 0x20, DEL, and the six characters "'<>\` as %XX with
     * upper-case hex. Spaces, % and non-ASCII letters are copied unchanged. Example: a"b<c becomes
     * a%22b%3Cc.
     */
    private static String percentEncodeMarkupChars(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == 0x7F || "\"'<>\\`".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Count exists only when a subtitle was requested. Cancelling it stops the polling loop
        // from running after the activity is gone.
        if (Count != null) {
            Count.cancel();
        }
    }

    /**
     * Deletes each entry directly inside Downloads/PuraTV. A non-empty subfolder remains, since
     * File.delete removes only files and empty folders. Does nothing when the folder is absent.
     */
    private void deleteTempFolder(){

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/PuraTV/");
       if (dir.isDirectory()) {
          String[] children = dir.list();
          for (int i = 0; i < children.length; i++) {
            new File(dir, children[i]).delete();
          }

        }

    }




    @Override
    public void onPageStarted(String url, Bitmap favicon) {


    }

    @Override
    public void onPageFinished(String url) {


    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {


    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {


    }

    @Override
    public void onExternalPageRequest(String url) {

    }


}
