/*
 * Shows a list of VerticalObjects in a RecyclerView as selectable rows, each with an icon loaded
 * by Picasso, a name and a check image. onBindViewHolder draws the selected or unselected look
 * from the item's inTasks flag. It also gives the holder a click listener that flips that flag and
 * redraws the row in place. The selection is stored in the VerticalObjects themselves, so the
 * caller's list holds the chosen items afterwards.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;
import es.jalberen.jobinpro.mvp.model.VerticalObject;

import java.util.List;

public class AdapterVerticals extends RecyclerView.Adapter<AdapterVerticals.VerticalHolder> {

    private Context mContext;
    /**
     * Stored as given, so toggling inTasks changes the caller's own objects.
     */
    private List<VerticalObject> verticalList;

    public AdapterVerticals(Context context, List<VerticalObject> verticalsList) {
        this.mContext = context;
        this.verticalList = verticalsList;
    }

    @Override
    public int getItemCount() {
        return verticalList.size();
    }

    @Override
    public VerticalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vertical, parent, false);
        return new VerticalHolder(v);
    }

    /**
     * The holder listens for clicks on the whole row and forwards them, with the row's adapter
     * position, to the listener set during bind.
     */
    class VerticalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mainVertical;
        private ImageView imVertical;
        private TextView tvVertical;
        private ImageView imCheck;

        /**
         * Replaced on every bind, so a reused holder always acts on the item it currently shows.
         */
        private ItemClickListener clickListener;

        VerticalHolder(View itemView) {
            super(itemView);

            mainVertical = itemView.findViewById(R.id.mainVertical);
            imVertical = itemView.findViewById(R.id.imVertical);
            tvVertical = itemView.findViewById(R.id.tvVertical);
            imCheck = itemView.findViewById(R.id.imCheck);

            itemView.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the item's current position rather than the position
            // captured at bind time, and that is the index the listener uses.
            clickListener.onClick(view, getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(VerticalHolder verticalHolder, int position) {

        final Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        verticalHolder.tvVertical.setTypeface(tf);

        Picasso.get().load(verticalList.get(position).getIconVertical()).into(verticalHolder.imVertical);
        verticalHolder.tvVertical.setText(verticalList.get(position).getNameVertical());
        // A selected item gets the stroked rounded background and the on icon. An unselected one
        // gets a white background and the off icon. Both views are set in each case, so a reused
        // holder never keeps the previous item's look.
        if (verticalList.get(position).isInTasks()){
            verticalHolder.mainVertical.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_grey_home));
            Picasso.get().load(R.drawable.ic_radio_rect_on).into(verticalHolder.imCheck);
        } else {
            verticalHolder.mainVertical.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            Picasso.get().load(R.drawable.ic_radio_rect_off).into(verticalHolder.imCheck);
        }

        // Each click inverts inTasks on the model and redraws this holder directly, without
        // notifying the adapter. For example, an item with inTasks false becomes true and takes
        // the stroked background and the on icon. Because the flag lives on the model, a later
        // bind shows the same state.
        verticalHolder.setClickListener((view, pos) -> {

            if (verticalList.get(pos).isInTasks()) {
                verticalList.get(pos).setInTasks(false);
                verticalHolder.mainVertical.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                Picasso.get().load(R.drawable.ic_radio_rect_off).into(verticalHolder.imCheck);
            } else {
                verticalList.get(pos).setInTasks(true);
                verticalHolder.mainVertical.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_grey_home));
                Picasso.get().load(R.drawable.ic_radio_rect_on).into(verticalHolder.imCheck);
            }
        });
    }

}
