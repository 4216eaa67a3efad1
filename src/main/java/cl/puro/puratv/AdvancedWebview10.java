/*
 * Loads a fixed live-channel page in a WebView with JavaScript, DOM storage and app cache on, and
 * watches each resource it requests. The first .m3u8 address without telerium in it stops and
 * destroys the WebView. It then starts RepExoplayer with that address, a device-built user agent
 * and referer extras. The referer is the latest /embed/ address when a telerium resource appeared
 * earlier, otherwise the page URL itself. A progress dialog stays up until that hand-off. getHTML
 * is a separate blocking GET helper.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdvancedWebview10 extends AppCompatActivity implements AdvancedWebView.Listener {

    private AdvancedWebView mWebView;
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 123;
    String Url;
    CountDownTimer Count;
    File path;

    /**
     * telerm and teleRef carry state between onLoadResource calls. telerm becomes true once any
     * address contains telerium and never resets, while teleRef holds the most recent /embed/
     * address.
     */
    boolean telerm = false;
    String teleRef="";

    ProgressDialog pDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_advanced_webview2);

        getIntent().getExtras();
        Url = "https://futbollibre.net/en-vivo/espn-2/" ;


        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Obteniendo Canal..");
        pDialog.setIndeterminate(true);
        // Cancelable, so back dismisses the dialog while the page keeps loading.
        pDialog.setCancelable(true);
        pDialog.show();


        //WEBVIEW
        mWebView = findViewById(R.id.webview);

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mWebSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // Later settings override earlier ones, so file access ends up allowed and, further down,
        // mixed content ends up disallowed.
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        mWebSettings.setDatabaseEnabled(true);
        mWebView.setMixedContentAllowed(true);
        mWebView.setThirdPartyCookiesEnabled(true);

        mWebView.setMixedContentAllowed(false);

        mWebView.setListener(this, this);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Copies page console output to logcat with its line and source, then lets default
                // handling continue.
                Log.d("MyApplication", cmsg.message() + " -- From line " +
                        cmsg.lineNumber() + " of " + cmsg.sourceId());
                return super.onConsoleMessage(cmsg);
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public void onReceivedHttpError(
                                              WebView view,
                                              WebResourceRequest request,
                                              WebResourceResponse errorResponse) {
                                          Log.i("ErrorWebview","error code:" + errorResponse);
                                          super.onReceivedHttpError(view,request,errorResponse);
                                      }

                                      @Override
                                      public void onReceivedError(
                                              WebView view,
                                              WebResourceRequest request,
                                              WebResourceError error
                                      ) {
                                          Log.i("ErrorWebview","error code:" + error);
                                          super.onReceivedError(view,request,error);
                                      }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("DataURLNAVaa", url);

                    // Returning true cancels every navigation the page starts, so the WebView
                    // stays on Url. Subresources still load and reach onLoadResource.
                    return true;
                }


                @Override
                public void onLoadResource(final WebView view, String url) {
                    super.onLoadResource(view, url);

                    // The .mpd and cv.php matches are only logged.
                    if (url.contains(".mpd"))       {  Log.d("DataURLNAV", url);  }
                    if (url.contains("cv.php"))       {  Log.d("DataURLNAV", url);  }

                    if (url.contains("telerium")){
                        telerm = true;
                    }
                    if (url.contains("/embed/")){
                        Log.d("DataDEPRef", url);
                        teleRef = "" + url;
                    }
                    // An address containing telerium is skipped even when it names a .m3u8, so
                    // only a playlist address without that word ends the page.
                    if ((url.contains(".m3u8")) && !url.contains("telerium")) {

                        // Example: with loads telerium.js, then /embed/x, then a.m3u8, the player
                        // gets referer si and refererLINK /embed/x. With no telerium load before
                        // the playlist, it gets referer no and Url. An /embed/ seen after telerium
                        // still replaces teleRef.
                        if (telerm) {
                            Log.d("DataDEP2", url);
                            // The WebView is stopped and destroyed so it issues no further
                            // requests, and finish removes this screen once the player is started.
                            view.stopLoading();
                            view.destroy();

                            String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL +" "+ Build.ID + ")";
                            Intent i = new Intent(AdvancedWebview10.this, RepExoplayer.class);
                            i.putExtra("URL", url);
                            i.putExtra("userAgent", userAgent);
                            i.putExtra("referer", "si");
                            i.putExtra("refererLINK", teleRef);
                            pDialog.dismiss();
                            startActivity(i);
                            finish();

                        } else {
                            Log.d("DataDEP3", url);
                            view.stopLoading();
                            view.destroy();

                            String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL +" "+ Build.ID + ")";
                            Intent i = new Intent(AdvancedWebview10.this, RepExoplayer.class);
                            i.putExtra("URL", url);
                            i.putExtra("userAgent", userAgent);
                            i.putExtra("referer", "no");
                            i.putExtra("refererLINK", Url);
                            pDialog.dismiss();
                            startActivity(i);
                            finish();

                        }
                    }

                }
            }
        );

        mWebView.loadUrl(Url, true);

    }


/**
 * Blocking GET that joins all response lines without line breaks, decoded with the platform
 * default charset. The connection is wrapped for Firebase Performance monitoring. On the main
 * thread Android throws NetworkOnMainThreadException, and any failure propagates to the caller.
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



    @Override
    public void onPageStarted(String url, Bitmap favicon) {


    }

    @Override
    public void onPageFinished(String url) {


    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

        // Page load errors are only logged by their description.
        Log.d("DataURLNAV", description);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {


    }

    @Override
    public void onExternalPageRequest(String url) {

        // External page requests are logged, not opened.
        Log.d("DataURLNAV", url);
    }



}
