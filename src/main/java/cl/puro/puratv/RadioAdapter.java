/*
 * Shows a list of Canal items as cards in a RecyclerView and opens RadioRep for the card the user
 * taps. onCreateViewHolder inflates a card, and onBindViewHolder stores the item in its holder and
 * fills in the logo and the name. The holder's click handler passes that item's name, logo and
 * link to RadioRep as extras. Each click also requests an interstitial ad, which is shown when it
 * loads, while the radio screen opens straight away.
 */
package cl.puro.puratv;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.puro.puratv.Objetos.Canal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RadioViewHolder> {


    /**
     * The caller's list is kept as given, so later changes to it reach the screen only when the
     * adapter is notified.
     */
    private List<Canal> items;

    public static class RadioViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView nombre;
        public View view;
        /**
         * Set in onBindViewHolder each time the holder is reused, so a click always opens the item
         * now shown on this card.
         */
        public Canal currentItem;
        /**
         * Each holder has its own ad object, built with the card's context, and a new ad is loaded
         * on every click.
         */
        InterstitialAd mInterstitialAd;

        public RadioViewHolder(View v) {
            super(v);

            mInterstitialAd = new InterstitialAd(v.getContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequestIn = new AdRequest.Builder().build();


            logo = v.findViewById(R.id.logo);
            nombre = v.findViewById(R.id.nombre);

            view = v;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // The ad is shown only from onAdLoaded, so nothing is shown if loading fails.
                    // The screen change below does not wait for the ad.
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    });

                    Context context = view.getContext();


                    // The keys Nombre, Logo and URL must match the keys RadioRep reads from its
                    // extras.
                    Intent intent = new Intent(context, RadioRep.class);
                    intent.putExtra("Nombre", currentItem.getNombre());
                    intent.putExtra("Logo", currentItem.getLogo());
                    intent.putExtra("URL", currentItem.getLink());
                    context.startActivity(intent);
                }
            });
        }
    }

    public RadioAdapter(List<Canal> data) {
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RadioAdapter.RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View frameCanales = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.canal_card, parent, false);
        return new RadioViewHolder(frameCanales);
    }

    @Override
    public void onBindViewHolder(final RadioViewHolder holder, int position) {
        // Stored before the views are filled so that the click handler uses the current item, not
        // one from the position this holder showed before.
        holder.currentItem = items.get(position);
        Picasso.get().load(items.get(position).getLogo())
                .into(holder.logo);


        holder.nombre.setText(items.get(position).getNombre());


    }


}
