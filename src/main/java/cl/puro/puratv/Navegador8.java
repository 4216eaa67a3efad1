/*
 * Loads the page passed as the "URL" extra in a WebView and watches every resource it requests, to
 * hand the first usable video stream to a player screen. onLoadResource remembers the latest
 * subtitle URL, launches RepExoplayer2 for an .mp4 and RepExoplayer for an .m3u8, and sets aside
 * URLs holding "exosrv" or "yandex"; yandex ones only set a flag that later decides which player a
 * "redirector" URL goes to. A ten-second CountDownTimer runs alongside. Each hand-off cancels it
 * and finishes the activity; if none happens, the timer ends by showing a notice and revealing the
 * page.
 */
package cl.puro.puratv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Navegador8 extends AppCompatActivity {
    /**
     * Shown while the page loads; dismissed by a stream hand-off or by the timer, whichever comes
     * first.
     */
    ProgressDialog pDialog;
    WebView view;
    /**
     * Ten-second timeout; player launches, the back press and onDestroy all cancel it so its
     * notice cannot appear over a closed screen.
     */
    CountDownTimer Count;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navegador);
        Bundle extra = getIntent().getExtras();
        Url = (String) extra.get("URL");

        // Cancelable, so the user can dismiss the dialog while the page keeps loading and the
        // timer keeps running.
        pDialog = new ProgressDialog(Navegador8.this);
        pDialog.setTitle("PuraTV");
        pDialog.setMessage("Obteniendo Capitulo..");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(true);
        pDialog.show();
        // Held in a final local so the timer's onFinish can reach it.
        final WebView view = this.findViewById(R.id.navegador);
        view.getSettings().setJavaScriptEnabled(true);

        view.setWebViewClient(new WebViewClient() {
            // Called for each resource the page requests. Checks run in the order subtitle, .mp4,
            // .m3u8, yandex flag, redirector, so a URL holding both ".mp4" and ".m3u8" goes to the
            // .mp4 player, because that branch returns first.
            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
                Log.d("LinkCargadoTotal", url);
                // Each match overwrites the last, so only the latest subtitle URL seen before a
                // hand-off is passed on; if none was seen, Subs stays null in the intent.
                if (url.contains(".srt") || url.contains(".vtt")) {
                    Subs = url;
                    Log.d("SubsCargado", url);
                }
                if (url.contains(".mp4")) {

                    Log.d("LinkCargado", url);

                    // Ad-server and yandex media are not played directly; yandex ones are recorded
                    // below and used once a redirector URL appears.
                    if (url.contains("exosrv") || url.contains("yandex")) {
                        //nothing..
                    } else {
                        // Stops and tears down the WebView before leaving, so the page stops
                        // fetching once a stream is chosen.
                        view.stopLoading();
                        view.destroy();
                        Intent intent3 = new Intent(Navegador8.this, RepExoplayer2.class);
                        intent3.putExtra("URL", url);
                        // "p" carries the page URL behind a fixed "sihay" prefix; a page value P
                        // becomes "sihayP".
                        intent3.putExtra("p", "sihay" + Url);
                        intent3.putExtra("Subs", Subs);
                        pDialog.dismiss();
                        startActivity(intent3);
                        // Cancelling the timer before finishing keeps its timeout notice from
                        // appearing after the hand-off.
                        Count.cancel();
                        finish();
                        // Returning skips the remaining checks, so this URL cannot also reach the
                        // redirector branch.
                        return;
                    }
                }
                if (url.contains(".m3u8")) {

                    Log.d("LinkCargado", url);

                    if (url.contains("exosrv") || url.contains("yandex")) {
                        //nothing..
                    } else {
                        view.stopLoading();
                        view.destroy();
                        Intent intent3 = new Intent(Navegador8.this, RepExoplayer.class);
                        intent3.putExtra("URL", url);
                        // The HLS player also gets a fixed desktop user agent and a referer of
                        // "no".
                        intent3.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
                        intent3.putExtra("referer", "no");
                        intent3.putExtra("p", "sihay" + Url);
                        intent3.putExtra("Subs", Subs);
                        pDialog.dismiss();
                        startActivity(intent3);
                        Count.cancel();
                        finish();
                        return;
                    }
                }
                // Only an .m3u8 or .mp4 URL that contains "yandex" sets the flag.
                if ((url.contains(".m3u8") || url.contains(".mp4")) && url.contains("yandex")) {
                    yndx = true;
                    yndxUrl = url;
                }
                // The redirector URL is itself the stream handed over; the earlier yandex match
                // only picks the player. Example: a yandex ".m3u8" seen first, then a redirector
                // URL, sends the redirector URL to RepExoplayer; with no yandex match it goes to
                // RepExoplayer2.
                if (url.contains("redirector")) {
                    Log.d("LinkCargado", url);
                    Log.d("LinkCargadoBoolean", yndx + "");
                    Log.d("LinkCargadoUrl", yndxUrl + "");
                    if (yndx) {
                        if (yndxUrl.contains(".mp4")) {
                            view.stopLoading();
                            view.destroy();
                            Intent intent3 = new Intent(Navegador8.this, RepExoplayer2.class);
                            intent3.putExtra("URL", url);
                            intent3.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
                            intent3.putExtra("referer", "no");
                            intent3.putExtra("p", "sihay" + Url);
                            intent3.putExtra("Subs", Subs);
                            pDialog.dismiss();
                            startActivity(intent3);
                            Count.cancel();
                            finish();
                        }
                        if (yndxUrl.contains(".m3u8")) {
                            view.stopLoading();
                            view.destroy();
                            Intent intent3 = new Intent(Navegador8.this, RepExoplayer.class);
                            intent3.putExtra("URL", url);
                            intent3.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
                            intent3.putExtra("referer", "no");
                            intent3.putExtra("p", "sihay" + Url);
                            intent3.putExtra("Subs", Subs);
                            pDialog.dismiss();
                            startActivity(intent3);
                            Count.cancel();
                            finish();
                        }


                    } else {
                        view.stopLoading();
                        view.destroy();
                        Intent intent3 = new Intent(Navegador8.this, RepExoplayer2.class);
                        intent3.putExtra("URL", url);
                        intent3.putExtra("userAgent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
                        intent3.putExtra("referer", "no");
                        intent3.putExtra("p", "sihay" + Url);
                        intent3.putExtra("Subs", Subs);
                        pDialog.dismiss();
                        startActivity(intent3);
                        Count.cancel();
                        finish();
                    }


                }

            }


            // Returning true keeps the WebView on the first page: navigations the page starts are
            // not followed, while resources of the loaded page still reach onLoadResource.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }

        });
        // Loading starts before the timer is created, but WebView callbacks arrive only after
        // onCreate returns, so Count is already set when a hand-off cancels it.
        view.loadUrl(Url);
        // Ticks every 1000 ms and ignores them; only the end at 10000 ms acts.
        Count = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            // With no stream after ten seconds, the progress dialog closes, an OK-only notice with
            // the StringSeries text appears, and the WebView is made visible; the activity stays
            // open.
            public void onFinish() {
                pDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(Navegador8.this);
                builder.setTitle("PuraTV");
                builder.setMessage(getResources().getString(R.string.StringSeries))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The button only closes the notice.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create();
                builder.show();
                view.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Replaced in onCreate by the "URL" extra before the page loads.
     */
    String Url = "";
    /**
     * Set once a yandex .mp4 or .m3u8 is seen and never cleared, so it affects every later
     * redirector URL.
     */
    boolean yndx = false;
    /**
     * Last yandex media URL seen; only its extension is read, to choose the player.
     */
    String yndxUrl = "";
    /**
     * Latest .srt or .vtt URL; stays null when the page loads no subtitles.
     */
    String Subs = null;

    @Override
    public void onBackPressed() {
        // super finishes the activity on the back press; the timer is then cancelled so no notice
        // fires afterwards.
        super.onBackPressed();
        this.finish();
        Count.cancel();
    }

    @Override
    protected void onDestroy() {
        // Also cancels the timer when the activity is destroyed in other ways.
        super.onDestroy();
        Count.cancel();
    }

}
