/*
 * Shows a grid of photo URLs in which the special strings "ADD_PHOTO" and "EMPTY_PHOTO" become an
 * add tile and a blank tile. getItemViewType turns each list entry into a view type,
 * onCreateViewHolder picks a layout for that type, and onBindViewHolder attaches behaviour to each
 * tile. A photo tile loads its URL with Picasso, opens ImageActivity on tap and asks the host to
 * delete it on long press. The add tile starts GetImageActivity for a result. mContext must be an
 * Activity, and for long press a ModifyNotedJobsActivity, because the handlers cast it.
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
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.image.ImageActivity;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;
import es.jalberen.jobinpro.profile.modify.ModifyNotedJobsActivity;

import java.util.ArrayList;

public class AdapterGridNotedJobs extends RecyclerView.Adapter<AdapterGridNotedJobs.ImageHolder> {

    private Context mContext;
    /**
     * Holds image URLs mixed with the two marker strings; it is the caller's own list object, so
     * entries the caller adds or removes show up here once the adapter is notified.
     */
    private ArrayList<String> photosList;

    /*TYPES*/
    private final int TYPE_ADD = 1;
    /**
     * These match the literals 1 and 2 returned by getItemViewType; the value 3 for "EMPTY_PHOTO"
     * has no constant and reaches the default branch in onCreateViewHolder.
     */
    private final int TYPE_PHOTO = 2;

    /**
     * Constructor
     *
     * @param mContext   mContext
     * @param photosList photosList
     */
    public AdapterGridNotedJobs(Context mContext, ArrayList<String> photosList) {
        this.mContext = mContext;
        this.photosList = photosList;
    }

    @Override
    public int getItemCount() {
        return photosList.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADD:
                return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_grid_small_add, parent, false));

            case TYPE_PHOTO:
                return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_grid_small, parent, false));

            default:
                return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_grid_small_empty, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {

        switch (photosList.get(position)) {

            case "ADD_PHOTO":
                return 1;

            case "EMPTY_PHOTO":
                return 3;

            default:
                return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {

        // If holder is TYPE_PHOTO, we set the listener on long click
        if (holder.getItemViewType() == 2) {

            // We load the image
            Picasso.get().load(photosList.get(position)).into(holder.image);

            // Set the OnLongClickListener so we can delete the photo if we want
            holder.image.setOnLongClickListener(view -> {

                // Uses the holder's current adapter position rather than the bound one, so the
                // delete prompt gets the item's index even after earlier items were removed; the
                // cast fails unless the grid lives in ModifyNotedJobsActivity.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) ((ModifyNotedJobsActivity) mContext).showPromptDelete(holder.getAdapterPosition());
                return true;
            });

            // Open the image when click
            holder.image.setOnClickListener(view -> {

                // We start a new Intent with the photo list
                Intent intent = new Intent(mContext, ImageActivity.class);

                intent.putExtra("URL", photosList);
                // This is the position captured when the tile was bound, handed to ImageActivity
                // together with the whole list so it can start on the tapped photo.
                intent.putExtra("ADAPTER_POSITION", position);
                mContext.startActivity(intent);
            });
        }

        // Set the click listener
        holder.setClickListener((view, position1) -> {

            // If is the photo added, we open GetImage
            if (holder.getItemViewType() == 1) {

                // startActivityForResult needs an Activity, so mContext is cast; the picked image
                // comes back to that activity's onActivityResult under request code 200.
                Intent intent = new Intent(mContext, GetImageActivity.class);
                intent.putExtra("FROM_CHAT_CONVERSATION", false);
                ((Activity) mContext).startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * The whole tile view is clickable; the click is forwarded to the listener that
     * onBindViewHolder sets on every bind, while image clicks on photo tiles are handled
     * separately.
     */
    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private ItemClickListener clickListener;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            view.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while a layout change is pending; the
            // listener set in this adapter ignores the position value.
            clickListener.onClick(view, getAdapterPosition());
        }
    }
}
