/*
 * Full-screen landscape player that picks one video address from an integer channel number sent in
 * the launching intent and plays it in the layout's VideoView. onCreate reads the channel number
 * and three optional strings from the intent extras. It compares the number against a fixed set of
 * constants to choose an address, building a few addresses by splicing those strings into fixed
 * templates. It then hands the parsed address and a media controller to the view. A progress
 * dialog opens before loading and is closed by the prepared callback, which also starts playback,
 * so the dialog and the view are fields shared between onCreate and that listener.
 */
package norrovan.puro.puratv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Activity whose fields outlive onCreate so the anonymous prepared listener can still reach the
 * view and the dialog after onCreate has returned.
 */
public class Reproductor extends Activity {
    /**
     * Starts empty and is overwritten by whichever channel branch matches; if no branch matches,
     * this initial value is what gets parsed and handed to the view.
     */
    String VideoURL = "";
    /**
     * Held as a field rather than a local so the prepared listener registered at the end of
     * onCreate can call start on the same instance.
     */
    VideoView videoview;
    /**
     * Held as a field so the prepared listener can dismiss the same dialog that onCreate showed.
     */
    ProgressDialog pDialog;

    /**
     * These annotations only tell lint that the method needs API 21; they do not add any runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws, so this call has to stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces landscape regardless of how the device is held, which suits the wide video frame.
        setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        // Hides the status bar so the video can use the whole screen; both the flag value and the
        // mask are FLAG_FULLSCREEN, so only that one flag is changed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must contain a VideoView with id VideoView, because findViewById below looks
        // it up by that id.
        setContentView(R.layout.activity_reproductor);

        // The caller is expected to supply the extras CANAL, URL, TOKEN and TOKENTV; only CANAL is
        // required for every channel, the others matter only for the branches that read them.
        Bundle bundle = getIntent().getExtras();
        // The cast from Object to int unboxes the value, so the caller must put CANAL as an
        // Integer for this line to work.
        int i = (int)bundle.get("CANAL");
        // Read for every launch but used only by the test channel 1111 near the end of the
        // selection chain.
        String prueba = (String)bundle.get("URL");
        // token is spliced into the middle of several address templates further down; token2 is
        // appended after a question mark in a few others, so it becomes the whole query string.
        String token=(String)bundle.get("TOKEN");
        String token2=(String)bundle.get("TOKENTV");


                   // The view and the dialog are created before the try block so the code after
                   // the catch can use them even when selecting or setting the address throws.
                   videoview = findViewById(R.id.VideoView);
                   pDialog = new ProgressDialog(Reproductor.this);
                   pDialog.setTitle("PuraTV");
                   pDialog.setMessage("Cargando...");
                   pDialog.setIndeterminate(true);
                   // Making the dialog cancelable lets the back key close it; otherwise it would
                   // stay on screen until the prepared callback dismisses it.
                   pDialog.setCancelable(true);
                   // The dialog is shown before the address is set so that it covers the whole
                   // buffering period until onPrepared fires.
                   pDialog.show();
             // Any exception from address selection or URI setup is only logged, and execution
             // then continues to focus the view and register the listener.
             try {

                       // The controller supplies the on-screen play, pause and seek overlay;
                       // anchoring it to the video view positions that overlay over the video.
                       MediaController mediaController = new MediaController(Reproductor.this);
                       mediaController.setAnchorView(videoview);
                       // Each channel number selects its stream address
                    if (1 == i) {
                        VideoURL = "https://ret8eg4d4vd4u48i44.premiumtutv.com/streams/89/stream.m3u8";
                    }
                    if (2 == i) {
                        VideoURL = "http://latino-webtv.ml:8880/tpmariocs/CANAL416/PROFILE03.m3u8";
                    }
                    if (3 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/46/stream.m3u8";
                    }
                    if (4 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/54/stream.m3u8";
                    }
                    if (5 == i) {
                        VideoURL = "https://67rhdrdy6t4jhgj45j.premiumtutv.com/streams/12/stream.m3u8";
                    }
                    if (6 == i) {
                        VideoURL = "http://s2.iptvmanagerpro.com/stream.php?id=15&time=1491843152&key=KEY_PLACEHOLDER";
                    }
                    if (7 == i) {
                        VideoURL = "http://cdn2.elitegol.xyz/verliga/26/index.m3u8";
                    }
                    if (8 == i) {
                        VideoURL = "http://67rhdrdy6t4jhgj45j.premiumtutv.com/streams/15/stream.m3u8";
                    }
                    if (9 == i) {
                        VideoURL = "http://cdn2.elitegol.xyz/verliga/20/index.m3u8";
                    }
                    if (10 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/37/stream.m3u8";
                    }
                    if (11 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/56/stream.m3u8";
                    }
                    if (12 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/57/stream.m3u8";
                    }
                    if (13 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/11/stream.m3u8";
                    }
                    if (14 == i) {
                        VideoURL = "https://67rhdrdy6t4jhgj45j.premiumtutv.com/streams/9/stream.m3u8";
                    }
                    if (15 == i) {
                        VideoURL = "https://67rhdrdy6t4jhgj45j.premiumtutv.com/streams/10/stream.m3u8";
                    }
                    if (16 == i) {
                        VideoURL = "https://67rhdrdy6t4jhgj45j.premiumtutv.com/streams/8/stream.m3u8";
                    }
                    if (17 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/74/stream.m3u8";
                    }
                       //FoxLatino
                    if (18 == i) {
                        VideoURL = "http://edge7.telesport.pw/live/foxlatino/index.m3u8";
                    }
                    if (19 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/48/stream.m3u8";
                    }
                    if (20 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/69/stream.m3u8";
                    }
                    if (21 == i) {
                        // The token from the intent is inserted between a fixed prefix and a fixed
                        // suffix; for a token value T the path ends in 433-T- followed by the
                        // fixed tail.
                        VideoURL = "http://premium.exabytetv.info/HLSST/433/433-"+token+"-1011000101110101011011111010100-ExabyteTV.m3u8";
                    }
                    if (22 == i) {
                        VideoURL = "https://67rhdrdy6t4jhgj45j.premiumtutv.com/streams/6/stream.m3u8";
                    }
                    if (23 == i) {
                        VideoURL = "http://cdn2.elitegol.xyz/verliga/12/index.m3u8";
                    }
                    if (24 == i) {
                        VideoURL = "http://edge4.telesport.pw/live/nationalwild/index.m3u8";
                    }
                       //Discovery Channel
                    if (25 == i) {
                        // token2 is concatenated directly after the question mark, so whatever
                        // string the caller sent becomes the entire query part of the address.
                        VideoURL = "http://live.tvplayerlatino.com/usuarios/src1/DiscoveryChannel/web/playlist.m3u8?"+token2;
                    }
                    if (26 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/64/stream.m3u8";
                    }
                    if (27 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/61/stream.m3u8";
                    }
                    if (28 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/63/stream.m3u8";
                    }
                    if (29 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/65/stream.m3u8";
                    }
                       //Discovery World
                    if (30 == i) {
                        VideoURL = "http://live.tvplayerlatino.com/usuarios/src1/DiscoveryWorld/web/playlist.m3u8?"+token2;
                    }
                    if (31 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/71/stream.m3u8";
                    }
                    // The value 322 is checked before 32, but the two never collide because each
                    // test is an exact equality, so this ordering has no effect.
                    if (322 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/28/stream.m3u8";
                    }
                    if (32 == i) {
                        VideoURL = "http://premium.exabytetv.info/HLSST/2505/2505-"+token+"-ExabyteTV.m3u8";
                    }
                    if (33 == i) {
                        VideoURL = "http://premium.exabytetv.info/HLSST/475/475-"+token+"-ExabyteTV.m3u8";
                    }
                    if (34 == i) {
                        // Unlike the HLSST templates, this one places the token inside a path
                        // segment instead of inside the playlist file name.
                        VideoURL = "http://premium.exabytetv.info/gc/"+token+"-ExabyteTV/1735/exabytetv.m3u8";
                    }
                    if (35 == i) {
                        VideoURL = "http://premium.exabytetv.info/broadcasting/"+token+"-ExabyteTV/aHR0cDovL3R2cG9yLWludGVybmV0LmNvbS9mb3gtc3BvcnRzLTItZW4tdml2by5odG1s/exabytetv.m3u8";
                    }
                    if (36 == i) {
                        VideoURL = "http://premium.exabytetv.info/HLSST/2487/2487-"+token+"-ExabyteTV.m3u8";
                    }
                    if (37 == i) {
                        VideoURL = "http://premium.exabytetv.info/HLSST/301/301-"+token+"-ExabyteTV.m3u8";
                    }
                    if (38 == i) {
                        VideoURL = "http://premium.exabytetv.info/HLSST/3806/3806-"+token+"-ExabyteTV.m3u8";
                    }
                       //TDN
                    if (39 == i) {
                        // Unlike channels 25 and 30, this branch appends a fixed literal after the
                        // question mark instead of the token2 extra.
                        VideoURL = "http://live.tvplayerlatino.com/usuarios/src2/TDN/web/playlist.m3u8?"+"TOKEN_PLACEHOLDER";
                    }
                    if (40 == i) {
                        VideoURL = "http://premium.exabytetv.info/HLSST/13113/13113-"+token+"-ExabyteTV.m3u8";
                    }
                    if (41 == i) {
                        // Some entries point to whole files rather than live playlists; they go
                        // through the same setVideoURI call as the playlists.
                        VideoURL = "https://doc-10-58-docs.googleusercontent.com/docs/securesc/ha0ro937gcuc7l7deffksulhg5h7mbp1/ippmgo41ppcrab4fd7vjp53ptmi9b9em/1497067200000/13472773966822941991/*/0BwOfPX1TBTvbeFJpSE5halhnY1k?e=download";
                    }
                    if (42 == i) {
                        VideoURL = "http://mdstrm.com/live-stream-playlist/53d2c1a32640614e62a0e000.m3u8";
                    }
                    if (43 == i) {
                        VideoURL = "http://mdstrm.com/live-stream-playlist/57a498c4d7b86d600e5461cb.m3u8?";
                    }
                       //La Red
                    if (44 == i) {
                        VideoURL = "http://d28d7tc1ojykcy.cloudfront.net/lared/smil:lared.smil/playlist.m3u8";
                    }
                       //UCVTV
                    if (45 == i) {
                        VideoURL = "http://unlimited5-cl.digitalproserver.com/ucvtv/ucvtv.smil/playlist.m3u8";
                    }
                       //CANAL 13
                    if (46 == i) {
                        // The trailing question mark leaves an empty query string.
                        VideoURL = "http://csm-e.yospace.13.cl/csm/extlive/canal13cl01,CH13M.m3u8?" ;
                    }
                       //CNN
                    if (47 == i) {
                        VideoURL = "http://unlimited1-us.dps.live/cnn/cnn.smil/playlist.m3u8" ;
                    }
                    if (48 == i) {
                        VideoURL = "http://mdstrm.com/live-stream-playlist-v/53443c472c6e89675103cc4c.m3u8" ;
                    }
                       //T13 Vivo
                    if (49 == i) {
                        VideoURL = "http://cdn.ztreaming.com/t13vivo3/t13vivo3.m3u8" ;
                    }
                       //T13 Radio
                    if (50 == i) {
                        VideoURL = "http://cdn.ztreaming.com/t13radio/mobile.m3u8" ;
                    }
                       //CHV
                    if (51 == i) {
                        VideoURL = "http://live.hls.http.chv.ztreaming.com/chvhddesktop/chv-desktop.m3u8" ;
                    }
                       //Zeta TV
                    if (52 == i) {
                        VideoURL = "http://cdnw2.zetatv.com.uy/live_edge/_definst_/amlst:27940/chunklist_b2000000.m3u8" ;
                    }
                    if (53 == i) {
                        // These archive entries are single MP4 files, so the controller's seek bar
                        // can move through them, unlike the live playlists.
                        VideoURL = "https://archive.org/download/srregio321520/4554551n5c.mp4" ;
                    }
                    if (54 == i) {
                        VideoURL = "https://archive.org/download/srregio4710123/4r0m47d1c10n.mp4" ;
                    }
                    if (55 == i) {
                        VideoURL = "http://www.nowvideo.sx/download.php?file=mm928497318faec24a8e05432d123a0e96.mp4" ;
                    }
                    if (56 == i) {
                        VideoURL = "https://archive.org/download/srregio02020102/un-d3r-w0r1d-b-700d.mp4" ;
                    }
                       //Clairin
                    if (57 == i) {
                        VideoURL = "http://clairinlive-a.akamaihd.net/dc-1/live/hls/p/1885581/e/1_8xzo6fux/t/YO19xXbHgW_22sNZezlmTg/master.m3u8" ;
                    }
                    if (58 == i) {
                        VideoURL = "https://onedrive.live.com/download?cid=7C3944DDD3F54462&resid=7C3944DDD3F54462%21925&authkey=AUTHKEY_PLACEHOLDER";
                    }
                    if (59 == i) {
                        VideoURL = "Vean el link ahora Aweonaos" ;
                    }
                    if (60 == i) {
                        VideoURL ="https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/21/stream.m3u8";

                    }
                    if (61 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/22/stream.m3u8" ;
                    }
                    if (62 == i) {
                        VideoURL ="https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/16/stream.m3u8";

                    }
                    if (63 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/20/stream.m3u8" ;
                    }
                    if (64 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/70/stream.m3u8" ;
                    }
                    if (65 == i) {
                        VideoURL = "https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/30/stream.m3u8" ;
                    }
                    if (66 == i) {
                        VideoURL = "http://unlimited6-cl.dps.live/cdosd/cdosd.smil/playlist.m3u8" ;
                    }
                    if (67 == i) {
                        VideoURL = "http://www.nowvideo.sx/download.php?file=mmb843da9a6cee6dc0779c375b3f17d6d1.mp4" ;
                    }
                    if (68 == i) {
                        VideoURL = "http://www.nowvideo.sx/download.php?file=mm0a3bf4c9334c363f17a21423a3a64517.mp4" ;
                    }
                    if (69 == i) {
                        VideoURL ="http://www.nowvideo.sx/download.php?file=mm9920df7a6dea90d0291d55105b78c480.mp4";

                    }
                    if (70 == i) {
                        VideoURL ="https://redirector.googlevideo.com/videoplayback?api=api.sutorimingu.gq&id=a212bd5a1c309f6f&itag=18&source=webdrive&requiressl=yes&ttl=transient&mm=30&mn=sn-ab5l6nlr&ms=nxu&mv=u&pl=62&mime=video/mp4&lmt=1487307002161569&mt=1488228232&ip=2604:a880:400:d0::168b:6001&ipbits=128&expire=1488242927&sparams=ip,ipbits,expire,id,itag,source,requiressl,ttl,mm,mn,ms,mv,pl,mime,lmt&signature=89DC1A912BB3114BA6D1531143DCB56C53D1AA2B.3A97202C2AFB9A6B44EB174821CDC37282550281&key=ck2&app=explorer%22}";

                    }
                    if (71 == i) {
                        VideoURL ="https://redirector.googlevideo.com/videoplayback?api=api.sutorimingu.gq&id=762cf20098f265cf&itag=18&source=webdrive&requiressl=yes&ttl=transient&mm=30&mn=sn-ab5l6nez&ms=nxu&mv=u&pl=62&mime=video/mp4&lmt=1487305691662659&mt=1488224901&ip=2604:a880:400:d0::168b:6001&ipbits=128&expire=1488239416&sparams=ip,ipbits,expire,id,itag,source,requiressl,ttl,mm,mn,ms,mv,pl,mime,lmt&signature=963A604FE0BFD0B31C26F856FA049D79189EDF3F.9BEEA6965918EB5AA81184FE6BC91C0A0920DFAF&key=ck2&app=explorer%22}";

                    }
                    if (72 == i) {
                        VideoURL = "http://www.nowvideo.sx/download.php?file=955c849562c6fef14c17125d3487f90e-56.avi" ;
                    }
                    if (73 == i) {
                        VideoURL ="https://redirector.googlevideo.com/videoplayback?api=api.sutorimingu.gq&id=f12e1d9b5a15b454&itag=18&source=webdrive&requiressl=yes&ttl=transient&mm=30&mn=sn-ab5l6nzy&ms=nxu&mv=u&pl=62&mime=video/mp4&lmt=1486685055175025&mt=1488229006&ip=2604:a880:400:d0::168b:6001&ipbits=128&expire=1488243592&sparams=ip,ipbits,expire,id,itag,source,requiressl,ttl,mm,mn,ms,mv,pl,mime,lmt&signature=A63047E87038371D42DA299BADE85D3DD710D2B8.84D8FB673EA981459C7161D005E72F76B3F8DCD2&key=ck2&app=explorer%22}";

                    }
                    if (74 == i) {
                        VideoURL ="https://redirector.googlevideo.com/videoplayback?api=api.sutorimingu.gq&id=360e3dc91370b5a8&itag=18&source=webdrive&requiressl=yes&ttl=transient&mm=30&mn=sn-ab5l6n67&ms=nxu&mv=u&pl=62&mime=video/mp4&lmt=1486683059465118&mt=1488228232&ip=2604:a880:400:d0::168b:6001&ipbits=128&expire=1488242952&sparams=ip,ipbits,expire,id,itag,source,requiressl,ttl,mm,mn,ms,mv,pl,mime,lmt&signature=5E5C167EEDC8FB9EEEFAFB2F03732DE335E1ACDB.38273D3B78236C000A4AA8545D624AA6897668&key=ck2&app=explorer%22}";

                    }
                    if (75 == i) {
                        VideoURL ="https://redirector.googlevideo.com/videoplayback?api=api.sutorimingu.gq&id=8b89f2ab950e04de&itag=18&source=webdrive&requiressl=yes&ttl=transient&mm=30&mn=sn-ab5l6nzr&ms=nxu&mv=u&pl=62&mime=video/mp4&lmt=1486150880797934&mt=1488227302&ip=2604:a880:400:d0::168b:6001&ipbits=128&expire=1488241807&sparams=ip,ipbits,expire,id,itag,source,requiressl,ttl,mm,mn,ms,mv,pl,mime,lmt&signature=66626FFB426E4461292D1472119980E571492F5B.444F8DA6B187EDDAE89A06B09174F0A1D2B9AB60&key=ck2&app=explorer%22}";

                    }
                    if (76 == i) {
                        VideoURL ="https://redirector.googlevideo.com/videoplayback?api=api.sutorimingu.gq&id=007ff619914b0ef0&itag=18&source=webdrive&requiressl=yes&ttl=transient&mm=30&mn=sn-ab5l6n7y&ms=nxu&mv=u&pl=62&mime=video/mp4&lmt=1485557763178217&mt=1488230374&ip=2604:a880:400:d0::168b:6001&ipbits=128&expire=1488245186&sparams=ip,ipbits,expire,id,itag,source,requiressl,ttl,mm,mn,ms,mv,pl,mime,lmt&signature=27A4604F0F3EA4DC7B9B7EB3FB85A9A05EFA8E50.91D98AA7AFCDF7F53142A352E7B8FF3E5859E5C8&key=ck2&app=explorer%22}";

                    }
                    if (77 == i) {
                        VideoURL = "http://www.nowvideo.sx/download.php?file=mm026e12771bcae135cc10ce0ee94febe1.mp4" ;
                    }
                    if (78 == i) {
                        VideoURL = "http://aztecalive-lh.akamaihd.net/i/0pd7p6ys0_1@175672/master.m3u8" ;
                    }
                    if (79 == i) {
                        VideoURL = "http://aztecalive-lh.akamaihd.net/i/0oxnvzh8a_1@175671/master.m3u8" ;
                    }
                    if (80 == i) {
                        VideoURL = "http://50.7.98.234:1935/rtv/videortv/playlist.m3u8" ;
                    }
                    if (81 == i) {
                        VideoURL ="http://multimedioshls-i.akamaihd.net/hls/live/223741/57828478001-3/master.m3u8";

                    }
                    if (82 == i) {
                        VideoURL = "http://hlslive.lcdn.une.net.co/v1/AUTH_HLSLIVE/CEST/tu1_1.m3u8" ;
                    }
                    if (83 == i) {
                        VideoURL = "http://urtmpkal-f.akamaihd.net/i/05i15qzql_1@149710/master.m3u8" ;
                    }
                    if (84 == i) {
                        VideoURL = "http://185417-f.akamaihd.net/i/n0tf0r0_1@81283/master.m3u8" ;
                    }
                       //Milenio Television
                    if (85 == i) {
                        VideoURL = "http://bcoveliveios-i.akamaihd.net/hls/live/201661/57828478001/milenio_center_512k@51752.m3u8" ;
                    }
                    if (86 == i) {
                        VideoURL = "http://dl.canaldelcongreso.gob.mx:1935/ccongreso/mp4:congreso2b.mp4/playlist.m3u8" ;
                    }
                    if (87 == i) {
                        VideoURL ="https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/31/stream.m3u8";

                    }
                       //CDO Premium
                    if (88 == i) {
                        // The query parameter name is present but has no value after the equals
                        // sign.
                        VideoURL ="http://unlimited2-cl.dps.live/cdopremium/cdopremium.smil/playlist.m3u8?wmsAuthSign=";

                    }
                       //Niu Tv
                    if (89 == i) {
                        VideoURL ="http://cl.origin.grupoz.cl/niutv/smil:live.smil/chunklist.m3u8";

                    }
                    if (90 == i) {
                        VideoURL ="https://34dsdfwrwfsdf4f74d.premiumtutv.com/streams/49/stream.m3u8";

                    }
                    if (91 == i) {
                        VideoURL ="http://mediacp.cloudserver.cl:1935/CloudserverChanel/CloudserverChanel/playlist.m3u8";

                    }
                    if (92 == i) {
                        VideoURL = "http://live.g3proxy.lecloud.com/gslb?stream_id=lb_mhls_1300&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1009&format=letv&expect=1" ;

                    }

                       // Test channel: plays the address passed in the intent
                       if (1111 == i)
                       {
                           // Whatever the URL extra holds is used unchanged, which allows any
                           // address to be played without adding a new branch.
                           VideoURL =  prueba;
                           // Logs the test address under its own tag so it can be filtered in
                           // logcat.
                           Log.d("LinkPrueba",VideoURL);


                       }


                // Uri.parse does not validate the address, so a malformed string shows up as a
                // playback failure during preparation rather than as an exception here.
                Uri video = Uri.parse(VideoURL);
                // Attaching the controller lets a touch on the video show the playback controls
                // once the stream is running.
                videoview.setMediaController(mediaController);
                // setVideoURI starts preparing the media in the background; the actual start is
                // deferred to the prepared callback registered below.
                videoview.setVideoURI(video);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // Focus lets the video view receive key events, which the attached media controller
            // uses for its buttons.
            videoview.requestFocus();
            // VideoView reads this listener when preparation completes, so setting it after
            // setVideoURI still takes effect for the stream chosen above.
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The dialog is closed only here, so it stays up for the whole load, until the
                    // stream is ready or the user cancels it with the back key.
                    pDialog.dismiss();
                    // Playback starts only after preparation, because the view has no frames to
                    // render before then.
                    videoview.start();
                }
            });

        }



       }
