/*
 * Shows a horizontal row of workers in three kinds of slot: the signed-in user, another worker and
 * an empty placeholder. Each JoberInObject's type string chooses the view type. onBindViewHolder
 * fills one shared layout by showing either the worker container or the empty container, loads a
 * photo, and sets a medal and ring for levels 2 and 3. Tapping a worker slot passes its id to the
 * JobPresenter. Level and thumbnail for the "me" slot come from ParseUser.getCurrentUser(), not
 * from the list.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.job.details.JobPresenter;
import es.jalberen.jobinpro.mvp.model.JoberInObject;
import es.jalberen.jobinpro.resources.Utils;

import java.util.List;

public class AdapterHorizontalJobers extends RecyclerView.Adapter<AdapterHorizontalJobers.ViewHolder> {

    private Context mContext;
    private List<JoberInObject> joberList;
    /**
     * May be null, in which case taps do nothing; it is handed to each ViewHolder when the holder
     * is created.
     */
    private JobPresenter mPresenter;

    /*TYPES*/
    private final int TYPE_ME = 0;
    private final int TYPE_JOBER = 1;
    /**
     * These are the values RecyclerView sees as view types, but onCreateViewHolder inflates the
     * same layout for all three and binding alone makes them look different.
     */
    private final int TYPE_EMPTY = 2;

    public AdapterHorizontalJobers(Context mContext, List<JoberInObject> joberList, JobPresenter mPresenter) {
        this.mContext = mContext;
        this.joberList = joberList;
        this.mPresenter = mPresenter;
    }

    @Override
    public int getItemCount() {
        return joberList.size();
    }

    @NonNull
    @Override
    public AdapterHorizontalJobers.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new AdapterHorizontalJobers.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_horizontal_jober, viewGroup, false), mPresenter);
    }

    @Override
    public int getItemViewType(int position) {

        // Example: entries typed "TYPE_ME", "TYPE_JOBER" and "OTHER" give 0, 1 and 2, so any
        // unrecognised type string is shown as an empty slot.
        switch (joberList.get(position).getType()) {

            case "TYPE_ME":
                return TYPE_ME;
            case "TYPE_JOBER":
                return TYPE_JOBER;
            default:
                return TYPE_EMPTY;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterHorizontalJobers.ViewHolder viewHolder, int position) {

        switch (viewHolder.getItemViewType()) {

            case TYPE_ME:

                // Set the parse thumbnail
                if (Utils.getUserThumbnail(ParseUser.getCurrentUser()) != null) {
                    Picasso.get().load(ParseUser.getCurrentUser().getParseFile("Thumbnail").getUrl()).into(viewHolder.imJober);

                } else {
                    Picasso.get().load(R.drawable.ic_jober_default).into(viewHolder.imJober);
                }

                // Set medal if Jober has one
                switch (ParseUser.getCurrentUser().getInt("Level")) {

                    case 2:
                        viewHolder.imMedal.setVisibility(View.VISIBLE);
                        Picasso.get().load(R.drawable.ic_medal_silver).into(viewHolder.imMedal);
                        viewHolder.contImage.setBackgroundResource(R.drawable.container_circular_silver);
                        break;

                    case 3:
                        viewHolder.imMedal.setVisibility(View.VISIBLE);
                        Picasso.get().load(R.drawable.ic_medal_gold).into(viewHolder.imMedal);
                        viewHolder.contImage.setBackgroundResource(R.drawable.container_circular_gold);
                        break;

                    default:
                        viewHolder.imMedal.setVisibility(View.GONE);
                        break;
                }

                // Both containers are set explicitly on every bind because a recycled holder may
                // last have shown an empty slot.
                viewHolder.contEmpty.setVisibility(View.GONE);
                viewHolder.contJober.setVisibility(View.VISIBLE);
                break;

            case TYPE_JOBER:

                // Set the parse thumbnail
                if (joberList.get(position).getUrl() != null && !joberList.get(position).getUrl().equals("NO_URL")) {
                    Picasso.get().load(joberList.get(position).getUrl()).into(viewHolder.imJober);

                } else {
                    Picasso.get().load(R.drawable.ic_jober_default).into(viewHolder.imJober);
                }

                // Set medal if Jober has one
                switch (joberList.get(position).getLevel()) {

                    case 2:
                        viewHolder.imMedal.setVisibility(View.VISIBLE);
                        Picasso.get().load(R.drawable.ic_medal_silver).into(viewHolder.imMedal);
                        viewHolder.contImage.setBackgroundResource(R.drawable.container_circular_silver);
                        break;

                    case 3:
                        viewHolder.imMedal.setVisibility(View.VISIBLE);
                        Picasso.get().load(R.drawable.ic_medal_gold).into(viewHolder.imMedal);
                        viewHolder.contImage.setBackgroundResource(R.drawable.container_circular_gold);
                        break;

                    default:
                        viewHolder.imMedal.setVisibility(View.GONE);
                        // Puts back the background saved in the constructor so that a recycled
                        // holder does not keep a silver or gold ring from an earlier bind.
                        viewHolder.contImage.setBackground(viewHolder.defaultImageBackground);
                        break;
                }

                viewHolder.contEmpty.setVisibility(View.GONE);
                viewHolder.contJober.setVisibility(View.VISIBLE);
                break;

            case TYPE_EMPTY:

                // An empty slot hides the worker container and the medal; it leaves the image and
                // background untouched because they are hidden with it.
                viewHolder.contEmpty.setVisibility(View.VISIBLE);
                viewHolder.contJober.setVisibility(View.GONE);
                viewHolder.imMedal.setVisibility(View.GONE);
                break;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Bind the views
        @BindView(R.id.contEmpty)
        RelativeLayout contEmpty;

        @BindView(R.id.contImage)
        RelativeLayout contImage;

        @BindView(R.id.contJober)
        RelativeLayout contJober;

        @BindView(R.id.imJober)
        ImageView imJober;

        @BindView(R.id.imMedal)
        ImageView imMedal;

        /**
         * This is the contImage background as inflated from the layout, saved before any bind
         * changes it.
         */
        private Drawable defaultImageBackground;

        private JobPresenter mPresenter;

        public ViewHolder(View itemView, JobPresenter mPresenter) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            // Must come after ButterKnife.bind, because contImage is null until binding has run.
            defaultImageBackground = contImage.getBackground();
            this.mPresenter = mPresenter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mPresenter != null) {

                // getAdapterPosition can return -1 during pending layout changes, so it is checked
                // before the get.
                if (getAdapterPosition() != RecyclerView.NO_POSITION && joberList.get(getAdapterPosition()).getType().equals("TYPE_JOBER")) {
                    // Only slots typed "TYPE_JOBER" react, so tapping the user's own slot or an
                    // empty one does nothing.
                    mPresenter.onJoberSelected(joberList.get(getAdapterPosition()).getId());
                }
            }
        }
    }
}
