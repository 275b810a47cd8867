/*
 * Shows a horizontal strip of photo URLs in which "ADD_PHOTO" becomes an add tile and
 * "EMPTY_PHOTO" a blank tile. The entry string chooses the view type, onCreateViewHolder builds an
 * ImageHolder only for photos, and a single click listener set on every holder branches on the
 * type. The add tile opens ModifyNotedJobsActivity for a result, and a photo opens ImageActivity
 * at that position. mContext must be an Activity for the add tile to work.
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
import es.jalberen.jobinpro.image.ImageActivity;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;
import es.jalberen.jobinpro.profile.modify.ModifyNotedJobsActivity;

import java.util.ArrayList;

public class AdapterHorizontalPhotos extends RecyclerView.Adapter<AdapterHorizontalPhotos.MainViewHolder> {

    private Context mContext;
    /**
     * Holds image URLs and marker strings; this is the caller's list object itself, not a copy.
     */
    private ArrayList<String> photosList;

    /*TYPES*/
    private final int TYPE_ADD = 0;
    private final int TYPE_PHOTO = 1;
    /**
     * These match the literals 0, 1 and 2 returned by getItemViewType; the empty type falls to the
     * default branch in onCreateViewHolder.
     */
    private final int TYPE_EMPTY = 2;

    /**
     * Constructor
     *
     * @param mContext   mContext
     * @param photosList photosList
     */
    public AdapterHorizontalPhotos(Context mContext, ArrayList<String> photosList) {
        this.mContext = mContext;
        this.photosList = photosList;
    }

    @Override
    public int getItemCount() {
        return photosList.size();
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only photo tiles get the ImageHolder subclass, which also looks up the image view; add
        // and empty tiles need nothing beyond a clickable root.
        switch (viewType) {

            case TYPE_ADD:
                return new MainViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_horizontal_add, parent, false));

            case TYPE_PHOTO:
                return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_horizontal, parent, false));

            default:
                return new MainViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_horizontal_empty, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {

        switch (photosList.get(position)) {

            case "ADD_PHOTO":
                return 0;

            case "EMPTY_PHOTO":
                return 2;

            default:
                return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {

        // The cast below holds because only view type 1 is created as an ImageHolder.
        if (holder.getItemViewType() == 1) {

            // We load the image
            ImageHolder holder1 = (ImageHolder) holder;
            Picasso.get().load(photosList.get(position)).into(holder1.image);
        }

        // Every holder gets a listener, but empty tiles match neither branch, so tapping them does
        // nothing.
        holder.setClickListener((view, position1) -> {

            // Check the item type clicked so we do different actions
            if (holder.getItemViewType() == 0) {

                // Add a photo, so we open the noted jobs editor
                Intent intent = new Intent(mContext, ModifyNotedJobsActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 405);

            } else if (holder.getItemViewType() == 1) {

                // We start a new Intent with the photo list
                Intent intent = new Intent(mContext, ImageActivity.class);

                // ImageActivity receives the whole list, markers included, together with the
                // adapter position of the tapped photo.
                intent.putExtra("URL", photosList);
                intent.putExtra("ADAPTER_POSITION", position1);
                mContext.startActivity(intent);
            }
        });
    }

    class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;

        MainViewHolder(View view) {
            super(view);
            itemView.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // The listener is always set in onBindViewHolder, so it is in place before the bound
            // item can be clicked.
            clickListener.onClick(view, getAdapterPosition());
        }
    }

    /**
     * Adds only the image view lookup; click handling is inherited from MainViewHolder.
     */
    private class ImageHolder extends MainViewHolder {

        private ImageView image;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }
    }
}
