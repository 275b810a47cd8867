/*
 * Lists requirements as rows of text with an icon: included ones get a dark tick and the rest a
 * grey cross. Each VerticalIncludeObject supplies the text and the included flag, and
 * onBindViewHolder sets the font, colours and icon on a ViewHolder whose views are bound with
 * ButterKnife.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.VerticalIncludeObject;

import java.util.List;

public class AdapterIncludes extends RecyclerView.Adapter<AdapterIncludes.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself; the row count and contents follow it.
     */
    private List<VerticalIncludeObject> listIncludes;

    public AdapterIncludes(Context mContext, List<VerticalIncludeObject> listIncludes) {
        this.mContext = mContext;
        this.listIncludes = listIncludes;
    }

    @Override
    public int getItemCount() {
        return listIncludes.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, while fonts and colours in onBindViewHolder use
        // mContext.
        return new AdapterIncludes.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_requirement, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // Set the font type for the text view
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        // The font is read from assets again on every bind; the asset path must exist or Typeface
        // creation fails.
        viewHolder.tvRequirement.setTypeface(tf);

        // Set the requirement's name
        viewHolder.tvRequirement.setText(listIncludes.get(position).getText());

        // Included requirements get a tick, the rest a greyed out cross
        if (listIncludes.get(position).isIncluded()) {

            // Both the text colour and the icon tint are set in each branch because a recycled row
            // may last have shown the other state.
            viewHolder.tvRequirement.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
            Picasso.get().load(R.drawable.ic_tick).into(viewHolder.imRequirement);
            viewHolder.imRequirement.setColorFilter(ContextCompat.getColor(mContext, R.color.blueDark));

        } else {

            // Not-included rows use greyMidium for both the text and the cross so that the whole
            // row looks disabled.
            viewHolder.tvRequirement.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
            Picasso.get().load(R.drawable.ic_cross).into(viewHolder.imRequirement);
            viewHolder.imRequirement.setColorFilter(ContextCompat.getColor(mContext, R.color.greyMidium));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // Bind the views
        @BindView(R.id.imRequirement)
        ImageView imRequirement;

        @BindView(R.id.tvRequirement)
        TextView tvRequirement;

        /**
         * ButterKnife.bind fills imRequirement and tvRequirement here, so they are set before
         * onBindViewHolder uses them.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
