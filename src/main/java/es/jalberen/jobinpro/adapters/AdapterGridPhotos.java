/*
 * Shows a grid of image URLs with one large layout per item and opens ImageActivity on the tapped
 * image. onBindViewHolder loads each URL with Picasso and gives the holder a click listener that
 * passes the full list and the clicked position.
 */
package es.jalberen.jobinpro.adapters;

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

import java.util.ArrayList;

public class AdapterGridPhotos extends RecyclerView.Adapter<AdapterGridPhotos.ImageHolder> {

    private Context mContext;
    private ArrayList<String> photosList;

    /**
     * Constructor
     *
     * @param mContext   mContext
     * @param photosList photosList
     */
    public AdapterGridPhotos(Context mContext, ArrayList<String> photosList) {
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
        // Every item uses the same layout, so getItemViewType is left at its default and each
        // entry is treated as an image URL.
        return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_grid_big, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {

        // We load the image
        Picasso.get().load(photosList.get(position)).into(holder.image);

        // Set click listeners
        holder.setClickListener((view, position1) -> {

            // We start a new Intent with the photo list
            Intent intent = new Intent(mContext, ImageActivity.class);

            intent.putExtra("URL", photosList);
            // position1 comes from getAdapterPosition at click time, so the index stays correct if
            // items moved after binding.
            intent.putExtra("ADAPTER_POSITION", position1);
            mContext.startActivity(intent);
        });
    }

    /**
     * The holder makes the whole item view clickable and forwards each click with its current
     * adapter position to the listener set during binding.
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
            // The listener is set in onBindViewHolder, so a click only reaches it once the holder
            // has been bound.
            clickListener.onClick(view, getAdapterPosition());
        }
    }
}
