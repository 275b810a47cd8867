/*
 * Binds a list of discount entries to rows showing a title, a subtitle and a remotely loaded
 * image, and opens a tapped entry's URL in WebViewActivity. Each bind styles the texts, fills them
 * from the entry at that position and installs a click callback on the holder. The holder forwards
 * taps on its whole row to that callback with the adapter position at tap time, and the callback
 * logs a tracking event before starting the web view.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.DiscountObject;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.viewer.WebViewActivity;

import java.util.ArrayList;

public class AdapterAdvantages extends RecyclerView.Adapter<AdapterAdvantages.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so callers that change this list must notify the adapter
     * themselves for the rows to match.
     */
    private ArrayList<DiscountObject> discountsList;

    public AdapterAdvantages(Context context, ArrayList<DiscountObject> discountList) {
        mContext = context;
        discountsList = discountList;
    }

    @Override
    public int getItemCount() {
        return discountsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_advantages, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imAdvantage;
        private TextView tvAdvantage1, tvAdvantage2, tvAdvantage3;
        private ItemClickListener clickListener;

        ViewHolder(final View view) {
            super(view);
            imAdvantage = view.findViewById(R.id.imAdvantage);
            tvAdvantage1 = view.findViewById(R.id.tvAdvantage1);
            tvAdvantage2 = view.findViewById(R.id.tvAdvantage2);
            tvAdvantage3 = view.findViewById(R.id.tvAdvantage3);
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

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Typefaces are read from the app assets on every bind; the title gets the bold face and
        // both other text views the regular one.
        Typeface myTypefaceTitle = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        holder.tvAdvantage1.setTypeface(myTypefaceTitle);

        Typeface myTypefaceSubtitle = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        holder.tvAdvantage2.setTypeface(myTypefaceSubtitle);

        Typeface myTypefaceAdvantage3 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        holder.tvAdvantage3.setTypeface(myTypefaceAdvantage3);

        holder.tvAdvantage1.setText(discountsList.get(position).getTitleDiscount());
        holder.tvAdvantage2.setText(discountsList.get(position).getSubTitleDiscount());
        Picasso.get().load(discountsList.get(position).getImageDiscount()).into(holder.imAdvantage);

        // Replaced on each bind, so a recycled holder never keeps the previous entry's callback;
        // the lambda reads the list with the tap-time position, not the bind position.
        holder.setClickListener((view, positionListener) -> {
            if (positionListener == RecyclerView.NO_POSITION) return;
            Mixpanel.trackMixpanel(mContext, "Tarjeta pulsada");
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // positionListener comes from getAdapterPosition(), which can be -1 (NO_POSITION)
            // during a layout change; such taps are ignored above.
            intent.putExtra("URL", discountsList.get(positionListener).getUrlDiscount());
            // No new-task flag is set, so mContext must be an Activity for startActivity to
            // succeed.
            mContext.startActivity(intent);
        });
    }
}
