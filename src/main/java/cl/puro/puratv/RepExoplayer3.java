package cl.puro.puratv;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

/**
 * Plays like RepExoplayerInvert, with the same extras and request headers, on a plain player view
 * that leaves the colours as they are.
 */
public class RepExoplayer3 extends RepExoplayerInvert {
    @Override
    int layout() {
        return R.layout.activity_rep_exo;
    }

    @Override
    void mostrar() {
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.setPlayer(player);
    }

    @Override
    void ocultarControles() {
        simpleExoPlayerView.hideController();
    }
}
