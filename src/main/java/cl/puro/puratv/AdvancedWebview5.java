package cl.puro.puratv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import im.delight.android.webview.AdvancedWebView;

public class AdvancedWebview5 extends AppCompatActivity implements AdvancedWebView.Listener {

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private AdvancedWebView mWebView;
    String Url;
    ProgressDialog pDialog;
    CountDownTimer Count;
    boolean yndx = false;
    String yndxUrl ="";
    String Subs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_webview2);

        Url = (String) getIntent().getExtras().get("URL");

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Obteniendo Pelicula..");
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

                Log.d("LinkCargado",""+url);
                if (url.contains(".srt") || url.contains(".vtt"))
                {
                    Subs =""+url;
                    Log.d("SubsCargado",""+url);
                }

                if (url.contains(".mp4"))
                {
                    Log.d("LinkCargado",""+url);
                    if (!url.contains("exosrv") && !url.contains("yandex"))
                    {
                        view.stopLoading();
                        view.destroy();

                        Intent intent = new Intent(AdvancedWebview5.this, RepExoplayer2.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("p","sihay"+Url);
                        intent.putExtra("Subs",Subs);
                        pDialog.dismiss();
                        startActivity(intent);
                        Count.cancel();
                        finish();
                        return;
                    }
                }
                else if (url.contains(".m3u8"))
                {
                    Log.d("LinkCargado",""+url);
                    if (!url.contains("exosrv") && !url.contains("yandex"))
                    {
                        view.stopLoading();
                        view.destroy();

                        Intent intent = new Intent(AdvancedWebview5.this, RepExoplayer.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
                        intent.putExtra("referer", "no");
                        intent.putExtra("p","sihay"+Url);
                        intent.putExtra("Subs",Subs);
                        pDialog.dismiss();
                        startActivity(intent);
                        Count.cancel();
                        finish();
                        return;
                    }
                }

                if ((url.contains(".m3u8") || url.contains(".mp4")) && url.contains("yandex"))
                {
                    yndx = true;
                    yndxUrl= url;
                }

                if (url.contains("redirector"))
                {
                    Log.d("LinkCargado",""+url);
                    Log.d("LinkCargadoBoolean",""+yndx);
                    Log.d("LinkCargadoUrl",""+yndxUrl);
                    if (yndx == true)
                    {
                        if(yndxUrl.contains(".mp4"))
                        {
                            view.stopLoading();
                            view.destroy();

                            Intent intent = new Intent(AdvancedWebview5.this, RepExoplayer2.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
                            intent.putExtra("referer", "no");
                            intent.putExtra("p","sihay"+Url);
                            intent.putExtra("Subs",Subs);
                            pDialog.dismiss();
                            startActivity(intent);
                            Count.cancel();
                            finish();

                        }
                        if(yndxUrl.contains(".m3u8"))
                        {
                            view.stopLoading();
                            view.destroy();

                            Intent intent = new Intent(AdvancedWebview5.this, RepExoplayer.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
                            intent.putExtra("referer", "no");
                            intent.putExtra("p","sihay"+Url);
                            intent.putExtra("Subs",Subs);
                            pDialog.dismiss();
                            startActivity(intent);
                            Count.cancel();
                            finish();

                        }
                    }

                }

            }

        });

        mWebView.loadUrl(Url);

        Count = new CountDownTimer(10000, 1000)
        {

            public void onTick(long millisUntilFinished)
            {

            }

            public void onFinish()
            {
                pDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedWebview5.this);
                builder.setTitle("PuraTV");
                builder.setMessage("Para iniciar la película toque el botón Reproducir/Play en la pantalla detrás de este mensaje, si no aparece o hay algún error es porque lo han borrado.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {

                            }
                        });

                Dialog dialog;
                dialog = builder.create();
                dialog.show();

                mWebView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Count.cancel();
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
