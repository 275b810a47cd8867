/*
 * Shows a list of requirement strings in a RecyclerView, one text row per string.
 * onCreateViewHolder inflates recycler_item_requirement and builds a ViewHolder, whose constructor
 * fills its TextView through ButterKnife. onBindViewHolder then sets the font and puts the string
 * at that position into the row.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.jalberen.jobinpro.R;

import java.util.ArrayList;

public class AdapterRequirements extends RecyclerView.Adapter<AdapterRequirements.ViewHolder> {

    private Context mContext;
    /**
     * Stored as given, so getItemCount and onBindViewHolder both read the caller's current
     * contents.
     */
    private ArrayList<String> requirementList;

    public AdapterRequirements(Context context, ArrayList<String> requiList) {
        this.mContext = context;
        this.requirementList = requiList;
    }

    @Override
    public int getItemCount() {
        return requirementList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_requirement, parent, false);
        return new ViewHolder(v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * ButterKnife.bind fills this field from the annotated id. The binding class assigns it
         * directly, so the field cannot be private.
         */
        @BindView(R.id.tvRequirement)
        TextView tvRequirement;

        ViewHolder(View itemView) {
            super(itemView);
            // Must run after super so that itemView is set before the binding reads views from it.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The font is loaded from assets on every bind rather than once per holder.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        viewHolder.tvRequirement.setTypeface(tf);
        viewHolder.tvRequirement.setText(requirementList.get(position));
    }
}
