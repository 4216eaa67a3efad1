package cl.puro.puratv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;

public class AdvancedWebview6 extends AppCompatActivity implements AdvancedWebView.Listener {

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private AdvancedWebView mWebView;
    String Url,linkCarga1,Refer;
    ProgressDialog pDialog;
    File path;
    CountDownTimer Count;
    boolean telerm = false;
    String[] Data;
    String teleRef = "";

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

        // The extra holds "<link>°<referer>"
        Data = Url.split("°");
        linkCarga1 = Data[0];
        try {
            Refer = Data[1];
        }catch (Exception e)
        {
            Toast.makeText(this, "Se ha producido un error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mWebView = findViewById(R.id.webview);
        mWebView.setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android "+ Build.VERSION.RELEASE+"; "+Build.MODEL + " "+ Build.ID +")");

        mWebView.setListener(this, this);
        mWebView.addHttpHeader("Referer",Refer);
        mWebView.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
                Log.d("DataURLNAV", url);

                if (url.contains("telerium"))
                {
                    telerm = true;
                }

                if (url.contains("/embed/"))
                {
                    Log.d("DataDEPRef", url);
                    teleRef = ""+url;
                }



                if (url.contains(".m3u8") && !url.contains("telerium"))
                {
                    if (telerm == true)
                    {
                        Log.d("DataDEP2", url);

                        view.stopLoading();
                        view.destroy();
                        String userAgent = "Mozilla/5.0 (Linux; Android "+ Build.VERSION.RELEASE+"; "+Build.MODEL + " "+ Build.ID +")";

                        Intent intent = new Intent(AdvancedWebview6.this, RepExoplayer.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("userAgent", userAgent);
                        intent.putExtra("referer", "si");
                        intent.putExtra("refererLINK",teleRef);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Log.d("DataDEP3", url);

                        view.stopLoading();
                        view.destroy();
                        String userAgent = "Mozilla/5.0 (Linux; Android "+ Build.VERSION.RELEASE+"; "+Build.MODEL + " "+ Build.ID +")";

                        Intent intent = new Intent(AdvancedWebview6.this, RepExoplayer.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("userAgent", userAgent);
                        intent.putExtra("referer", "no");
                        intent.putExtra("refererLINK",Url);
                        startActivity(intent);
                        finish();
                    }
                }

            }

        });

        mWebView.loadUrl(linkCarga1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("PuraTV");
        builder.setMessage("Toca en el boton play detras de este mensaje una o dos veces en el caso de que no inicie la señal.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });

        Dialog dialog;
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon)
    {
    }

    @Override
    public void onPageFinished(String url)
    {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl)
    {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent)
    {

    }

    @Override
    public void onExternalPageRequest(String url)
    {

    }
}
