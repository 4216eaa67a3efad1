/*
 * Binds Canal items to canal_card views by loading the logo with Picasso and setting the name
 * text. Each holder remembers the Canal it currently shows. A click on the holder requests that
 * holder's own interstitial ad, shows it once it loads, and starts RadioRep with the channel's
 * name, logo and link as the extras "Nombre", "Logo" and "URL".
 */
package norrovan.puro.puratv;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import cl.puro.puratv.Objetos.Canal;

import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RadioViewHolder> {
    /**
     * The caller's list is stored by reference, not copied.
     */
    private List<Canal> items;

    public RadioAdapter(List<Canal> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.canal_card, viewGroup, false);
        return new RadioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RadioViewHolder viewHolder, int i) {
        // Holders are recycled, so currentItem is reset on every bind. The click listener reads it
        // at click time and therefore opens the channel now shown, not the one the holder was
        // first built for.
        viewHolder.currentItem = items.get(i);
        Picasso.get().load(items.get(i).getLogo()).into(viewHolder.logo);
        viewHolder.nombre.setText(items.get(i).getNombre());
    }

    public static class RadioViewHolder extends RecyclerView.ViewHolder{
        public Canal currentItem;
        public ImageView logo;
        public TextView nombre;
        public View view;
        InterstitialAd mInterstitialAd;
        public RadioViewHolder(View v){
            super(v);
            // One InterstitialAd is created per holder, so one per inflated card rather than one
            // per bind.
            mInterstitialAd = new InterstitialAd(v.getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            logo = v.findViewById(R.id.logo);
            nombre = v.findViewById(R.id.nombre);
            view = v;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                // Mostramos el anuncio
                                mInterstitialAd.show();
                            }
                        }

                    });
                    // RadioRep reads these three extras under the same keys.
                    Context context = v.getContext();
                    Intent intent = new Intent(context, RadioRep.class);
                    intent.putExtra("Nombre",RadioViewHolder.this.currentItem.getNombre());
                    intent.putExtra("Logo",RadioViewHolder.this.currentItem.getLogo());
                    intent.putExtra("URL",RadioViewHolder.this.currentItem.getLink());
                    context.startActivity(intent);
                }
            });

        }
    };
}
