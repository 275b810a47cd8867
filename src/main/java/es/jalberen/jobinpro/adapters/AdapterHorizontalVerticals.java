/*
 * Shows a horizontal strip of category icons loaded from URLs, with the string "ADD_VERTICAL"
 * turned into an add tile. getItemViewType marks the add entry as type 1 and everything else as
 * type 2. onCreateViewHolder builds an AddHolder or an IconHolder to match, and onBindViewHolder
 * casts back to that class. Only the add tile is clickable, and it opens ModifyVerticalsActivity
 * for a result with request code 404.
 */
package es.jalberen.jobinpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;
import es.jalberen.jobinpro.profile.modify.ModifyVerticalsActivity;

import java.util.ArrayList;

public class AdapterHorizontalVerticals extends RecyclerView.Adapter<AdapterHorizontalVerticals.MainViewHolder> {

    private Context mContext;
    /**
     * Icon URLs plus at most any number of "ADD_VERTICAL" markers; each marker becomes an add
     * tile.
     */
    private ArrayList<String> verticalsUrl;

    /*TYPES*/
    private final int TYPE_ADD = 1;
    private final int TYPE_VERTICAL = 2;

    /**
     * Constructor
     *
     * @param mContext      mContext
     * @param verticalsUrl verticalsUrl
     */
    public AdapterHorizontalVerticals(Context mContext, ArrayList<String> verticalsUrl) {
        this.mContext = mContext;
        this.verticalsUrl = verticalsUrl;
    }

    @Override
    public int getItemCount() {
        return verticalsUrl.size();
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type other than TYPE_VERTICAL builds an AddHolder, so the casts in onBindViewHolder
        // match the classes created here.
        switch (viewType) {

            case TYPE_VERTICAL:
                return new IconHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_horizontal_vertical, parent, false));

            default:
                return new AddHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_horizontal_vertical_add, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (verticalsUrl.get(position).equals("ADD_VERTICAL")) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            // The listener is set on every bind because AddHolder starts without one and its
            // onClick calls it directly.
            case TYPE_ADD:

                AddHolder addHolder = (AddHolder) holder;
                // The returned result reaches mContext's onActivityResult with request code 404,
                // so mContext must be an Activity.
                addHolder.setClickListener((view, position1) -> {

                    // Open modify verticals
                    Intent intent = new Intent(mContext, ModifyVerticalsActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 404);
                });
                break;

            case TYPE_VERTICAL:

                IconHolder iconHolder = (IconHolder) holder;
                // The list entry is loaded as a URL; icon tiles set no click listener, so taps on
                // them do nothing.
                Picasso.get().load(verticalsUrl.get(position)).into(iconHolder.icon);
                break;
        }
    }

    class MainViewHolder extends RecyclerView.ViewHolder {

        MainViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Makes the whole tile clickable and forwards the click with its adapter position to the
     * listener set in onBindViewHolder.
     */
    private class AddHolder extends MainViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;

        AddHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getAdapterPosition());
        }
    }

    /**
     * Holds only the icon view, found by id when the holder is created.
     */
    private class IconHolder extends MainViewHolder {

        private ImageView icon;

        IconHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
        }
    }
}
