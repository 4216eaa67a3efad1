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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedWebview4 extends AppCompatActivity implements AdvancedWebView.Listener {

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private AdvancedWebView mWebView;
    String Url;
    String headers;
    ProgressDialog pDialog;
    File path;
    CountDownTimer Count;
    JSONObject jsonjObject;
    String Data;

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
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");

        mWebView.setListener(this, this);
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);

                if (url.contains(".m3u8") && !url.contains("telerium.tv/ingest"))
                {
                    Log.d("DataDEP2INV", url);

                    view.stopLoading();
                    view.destroy();

                    Intent intent = new Intent(AdvancedWebview4.this, RepExoplayer3.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("userAgent","Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
                    intent.putExtra("headers", headers);
                    pDialog.dismiss();
                    startActivity(intent);
                    finish();
                }
            }

        });

        // The descriptor is fetched off the main thread; its page loads from the main thread once
        // it has arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Data = getHTML(Url);
                    jsonjObject = new JSONObject(Data);
                    headers = jsonjObject.getString("headers");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (jsonjObject == null) {
                            Toast.makeText(AdvancedWebview4.this, "Error", Toast.LENGTH_LONG).show();
                            pDialog.dismiss();
                            finish();
                            return;
                        }
                        try
                        {
                            mWebView.loadUrl(jsonjObject.getString("link"));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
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

    public static String getHTML(String urlToRead) throws Exception {
        StringBuilder result = new StringBuilder();
        URL url = new URL(urlToRead);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
        } finally {
            rd.close();
        }
        Log.d("DatosNuevos",""+result.toString());
        return result.toString();
    }
}
