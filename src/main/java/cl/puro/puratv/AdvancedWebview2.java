/*
 * Captures a stream playlist from the page named by the URL extra. A WebView with JavaScript and a
 * device-built user agent loads that page. The first .m3u8 resource without telerium in its
 * address sends RepExoplayer the address, the same user agent and a referer chosen from earlier
 * loads. A cancelable progress dialog shows until then.
 */
package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;

public class AdvancedWebview2 extends AppCompatActivity implements AdvancedWebView.Listener {

    private AdvancedWebView mWebView;
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 123;
    String Url;
    CountDownTimer Count;
    File path;

    boolean telerm = false;
    String teleRef="";

    ProgressDialog pDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_advanced_webview2);

        Bundle extras = this.getIntent().getExtras();
        // The URL extra is required. It is both the page loaded and the refererLINK sent when no
        // telerium resource came first.
        Url = (String) extras.get("URL");


        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Obteniendo Canal..");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(true);
        pDialog.show();


        //WEBVIEW
        mWebView = findViewById(R.id.webview);

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        // The page requests and the userAgent extra passed to the player carry the same string,
        // built from release, model and build id.
        mWebSettings.setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL +" "+ Build.ID + ")");

        mWebView.setListener(this, this);


        mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true blocks every navigation the page starts, so the WebView never
                    // leaves Url; subresources are unaffected.
                    return true;
                }


                @Override
                public void onLoadResource(final WebView view, String url) {
                    super.onLoadResource(view, url);

                    // Every resource address is logged here, not only stream ones.
                    Log.d("DataURLNAV", url);

                    // Once any address contains telerium, telerm stays true for the rest of the
                    // page. teleRef keeps only the latest /embed/ address, so loads telerium.js,
                    // /embed/a, /embed/b, a.m3u8 give referer si and refererLINK /embed/b.
                    if (url.contains("telerium")){
                        telerm = true;
                    }
                    if (url.contains("/embed/")){
                        Log.d("DataDEPRef", url);
                        teleRef = "" + url;
                    }
                    if ((url.contains(".m3u8")) && !url.contains("telerium")) {

                        if (telerm) {
                            Log.d("DataDEP2", url);
                            // Stopping and destroying the WebView before startActivity means it
                            // makes no further requests, and finish drops this screen.
                            view.stopLoading();
                            view.destroy();

                            String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL +" "+ Build.ID + ")";
                            Intent i = new Intent(AdvancedWebview2.this, RepExoplayer.class);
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
                            Intent i = new Intent(AdvancedWebview2.this, RepExoplayer.class);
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

        mWebView.loadUrl(Url);

    }






    /**
     * The listener callbacks stay empty; capture happens only in the WebViewClient above.
     */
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
