package cl.puro.puratv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;

public class AdvancedWebview3 extends AppCompatActivity implements AdvancedWebView.Listener {

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private AdvancedWebView mWebView;
    String Url;
    ProgressDialog pDialog;
    File path;
    CountDownTimer Count;
    boolean telerm =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_webview2);

        Url = (String) getIntent().getExtras().get("URL");

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Obteniendo Canal..");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(true);
        pDialog.show();

        mWebView = findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("Mozilla Firefox Build/RB3N5C; wv)");




        mWebView.setListener(this, this);
        mWebView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);

                if (url.contains("telerium"))
                {
                    telerm= true;
                }

                if (url.contains(".m3u8") && !url.contains("telerium.tv/ingest"))
                {
                    if (telerm == true) {
                        Log.d("DataDEP1INV", url);

                        view.stopLoading();
                        view.destroy();

                        Intent intent = new Intent(AdvancedWebview3.this, RepExoplayerInvert.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("userAgent", "Mozilla Firefox Build/RB3N5C; wv)");
                        intent.putExtra("headers", "Referer,https://telerium.tv/");
                        pDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Log.d("DataDEP2INV", url);

                        view.stopLoading();
                        view.destroy();

                        Intent intent = new Intent(AdvancedWebview3.this, RepExoplayerInvert.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("userAgent","Mozilla Firefox Build/RB3N5C; wv)");
                        intent.putExtra("headers", "Connection,keep-alive");
                        pDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                }
            }

        });
        mWebView.loadUrl(Url);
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
