/*
 * Shows a grid of images whose entries are file paths, plus "EMPTY_PHOTO" marker entries that use
 * an empty-cell layout. Photo cells load their file with Picasso, and a long press asks
 * JobFixedPresenter to confirm deleting the image at that position. A click on any cell, empty or
 * not, asks the presenter for a new image. replaceData swaps in a new list and redraws the whole
 * grid.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.jobFixed.JobFixedPresenter;

import java.io.File;
import java.util.List;

public class AdapterGridImages extends RecyclerView.Adapter<AdapterGridImages.ViewHolder> {

    /**
     * View-type ids chosen in getItemViewType and used to pick the layout; both map to the same
     * ViewHolder class.
     */
    private final int TYPE_PHOTO = 0;
    private final int TYPE_EMPTY = 1;

    private Context mContext;
    private JobFixedPresenter mPresenter;

    private List<String> imagesList;

    public AdapterGridImages(Context mContext, List<String> imagesList, JobFixedPresenter mPresenter) {
        this.mContext = mContext;
        this.mPresenter = mPresenter;
        setList(imagesList);
    }

    /**
     * Stores the new list and calls notifyDataSetChanged, so every cell is rebound without item
     * animations.
     */
    public void replaceData(List<String> imagesList) {
        setList(imagesList);
        notifyDataSetChanged();
    }

    private void setList(List<String> imagesList) {
        // The list passed in is kept as is, and the grid reads it by index afterwards.
        this.imagesList = imagesList;
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_PHOTO:
                viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_grid_image, parent, false), mPresenter);
                break;
            case TYPE_EMPTY:
                viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_grid_image_empty, parent, false), mPresenter);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an exact "EMPTY_PHOTO" string makes an empty cell; any other string is treated as a
        // file path. A null entry would make the switch throw.
        String urlImage = imagesList.get(position);
        switch (urlImage) {
            case "EMPTY_PHOTO":
                return TYPE_EMPTY;
            default:
                return TYPE_PHOTO;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Empty cells are not bound at all: they keep the static layout and only react to clicks.
        if (holder.getItemViewType() == TYPE_PHOTO) {

            Picasso.get()
                    .load(new File(imagesList.get(position)))
                    .into(holder.image);

            holder.image.setOnLongClickListener(view -> {
                // The position is read at press time, so the presenter receives the cell's current
                // index even after earlier deletions. Returning true consumes the long click.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) mPresenter.promptDeleteImage(holder.getAdapterPosition());
                return true;
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        @BindView(R.id.image)
        ImageView image;

        private JobFixedPresenter mPresenter;

        /**
         * Both layouts are bound with ButterKnife, so each must contain a view with id image.
         */
        public ViewHolder(View view, JobFixedPresenter mPresenter) {
            super(view);
            ButterKnife.bind(this, view);
            this.mPresenter = mPresenter;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A null presenter turns clicks into no-ops, while long presses on photo cells still
            // call the presenter.
            if (mPresenter != null) {
                mPresenter.getNewImage();
            }
        }
    }
}
