/*
 * Lists a user's payment cards together with one entry whose idCard is "ADD_CARD", which is drawn
 * with a separate add layout. getItemViewType picks the layout from idCard, onCreateViewHolder
 * builds the matching holder, and onBindViewHolder fills card rows with a brand logo, a default
 * marker, the number and the date. Taps and long presses go back to the hosting screen: the add
 * entry starts VinculateCardActivity for a result, a card tap asks CardActionActivity to prompt
 * for making it default, and a long press asks it to prompt for deletion, so mContext must be that
 * activity.
 */
package es.jalberen.jobinpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.configuration.card.CardActionActivity;
import es.jalberen.jobinpro.configuration.card.VinculateCardActivity;
import es.jalberen.jobinpro.mvp.model.CardObject;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;

import java.util.ArrayList;

/** @noinspection FieldCanBeLocal */
public class AdapterCards extends RecyclerView.Adapter<AdapterCards.MainHolder> {

    private Context mContext;
    private ArrayList<CardObject> listCards;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder; any value other than TYPE_ADD is built as a card row.
     */
    private final int TYPE_ADD = 1, TYPE_CARD = 2;

    public AdapterCards(Context context, ArrayList<CardObject> cardList) {
        mContext = context;
        listCards = cardList;
    }

    @Override
    public int getItemCount() {
        return listCards.size();
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            return new AddHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_card_add, parent, false));
        } else {
            return new CardHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_card, parent, false));
        }
    }

    /**
     * Shared base so both row kinds forward a tap on the whole row, with the tap-time adapter
     * position, to the callback set during binding.
     */
    class MainHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;

        MainHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getAdapterPosition());
        }
    }

    class CardHolder extends MainHolder {

        private TextView tvCard1, tvCard2;
        private ImageView imCard, imDefault;
        private LinearLayout main;

        CardHolder(View view) {
            super(view);
            main = view.findViewById(R.id.main);
            imCard = view.findViewById(R.id.imCard);
            imDefault = view.findViewById(R.id.imDefault);
            tvCard1 = view.findViewById(R.id.tvCard1);
            tvCard2 = view.findViewById(R.id.tvCard2);

            // Fonts are loaded in the constructor, so once per created holder rather than on every
            // bind.
            Typeface myTypeface1 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            tvCard1.setTypeface(myTypeface1);
            Typeface myTypeface2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            tvCard2.setTypeface(myTypeface2);
        }
    }

    class AddHolder extends MainHolder {

        private TextView tvCard;

        AddHolder(View view) {
            super(view);
            tvCard = view.findViewById(R.id.tvCard);

            Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            tvCard.setTypeface(myTypeface);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A Java switch on a null String throws NullPointerException, so each entry needs a
        // non-null idCard; only the exact text "ADD_CARD" selects the add layout.
        switch (listCards.get(position).getIdCard()) {
            case "ADD_CARD":
                return TYPE_ADD;
            default:
                return TYPE_CARD;
        }
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_CARD) {
            CardHolder cardHolder = (CardHolder) holder;
            // Matching is exact and case-sensitive: "visa" and "mastercard" get their own logos,
            // while anything else, such as "Visa", gets the generic one.
            switch (listCards.get(position).getTypeCard()) {
                case "visa":
                    Picasso.get().load(R.drawable.ic_card_visa).into(cardHolder.imCard);
                    break;
                case "mastercard":
                    Picasso.get().load(R.drawable.ic_card_mastercard).into(cardHolder.imCard);
                    break;
                default:
                    Picasso.get().load(R.drawable.ic_card_generic).into(cardHolder.imCard);
                    break;
            }
            if (listCards.get(position).isDefault()) {
                Picasso.get().load(R.drawable.ic_tick_circular_blue).into(cardHolder.imDefault);
            } else {
                Picasso.get().load(R.drawable.ic_circular).into(cardHolder.imDefault);
            }
            cardHolder.tvCard1.setText(listCards.get(position).getNumberCard());
            cardHolder.tvCard2.setText(listCards.get(position).getDateCard());
            // The position is read from the holder when the press happens, not captured at bind
            // time; returning true consumes the long press so no click follows it.
            cardHolder.main.setOnLongClickListener(view -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) ((CardActionActivity) mContext).showPromptDeleteCard(listCards.get(holder.getAdapterPosition()).getIdStripeCard());
                return true;
            });
        }
        holder.setClickListener((view, position1) -> {
            // The add entry carries no card data, so it is handled without checking the adapter
            // position.
            if (holder.getItemViewType() == TYPE_ADD) {
                Intent intent = new Intent(mContext, VinculateCardActivity.class);
                // Request code 1000 lets the hosting activity recognise the result coming back
                // from VinculateCardActivity.
                intent.putExtra("TYPE", "FROM_SETTINGS");
                ((Activity) mContext).startActivityForResult(intent, 1000);
            } else if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                ((CardActionActivity) mContext).showPromptDefaultCard(listCards.get(holder.getAdapterPosition()).getIdCard());
            }
        });
    }
}
