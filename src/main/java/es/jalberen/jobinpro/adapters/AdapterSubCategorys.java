/*
 * Shows sub-category ParseObjects in a RecyclerView, with two lines of text per row taken from
 * each object's "DefaultTitle" and "Type" fields. onCreateViewHolder inflates
 * recycler_item_sub_category. The holder finds both TextViews once, in its constructor.
 * onBindViewHolder sets the fonts and the text each time a row is bound.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;

import es.jalberen.jobinpro.R;

import java.util.ArrayList;

public class AdapterSubCategorys extends RecyclerView.Adapter<AdapterSubCategorys.ViewHolder> {

    private Context mContext;
    /**
     * Stored as given and not copied, so the item count and the bound rows always come from the
     * caller's current list.
     */
    private ArrayList<ParseObject> categorysList;

    public AdapterSubCategorys(Context context, ArrayList<ParseObject> categorysList) {
        this.mContext = context;
        this.categorysList = categorysList;
    }

    @Override
    public int getItemCount() {
        return categorysList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_sub_category, parent, false);
        return new ViewHolder(v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * tvCategory1 receives the DefaultTitle field and tvCategory2 the Type field.
         */
        private TextView tvCategory1;
        private TextView tvCategory2;

        ViewHolder(View itemView) {
            super(itemView);

            tvCategory1 = itemView.findViewById(R.id.tvCategory1);
            tvCategory2 = itemView.findViewById(R.id.tvCategory2);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Both typefaces load the same font file, and both are created again on every bind.
        Typeface tfLight = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        viewHolder.tvCategory1.setTypeface(tfLight);

        Typeface regularHurme = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        viewHolder.tvCategory2.setTypeface(regularHurme);

        // Text is set on every bind, so a reused holder always shows the object at its current
        // position.
        viewHolder.tvCategory1.setText(categorysList.get(position).getString("DefaultTitle"));
        viewHolder.tvCategory2.setText(categorysList.get(position).getString("Type"));
    }
}
