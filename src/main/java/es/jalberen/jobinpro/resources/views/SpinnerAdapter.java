/*
 * Shows country flags beside phone prefixes in a spinner. The constructor splits a pair into a
 * prefix array and a flag array, which must match index for index. The closed and the open spinner
 * both build a fresh row through getCustomView.
 */
package es.jalberen.jobinpro.resources.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.jalberen.jobinpro.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] prefix;
    private Integer[] flags;

    public SpinnerAdapter(Context context, Pair<String[], Integer[]> elements) {
        // The superclass gets only the prefixes, so the row count equals their length; the flag
        // array must be at least that long.
        super(context, R.layout.spinner_layout, R.id.tvSpinner, elements.first);
        mContext = context;
        prefix = elements.first;
        flags = elements.second;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and never reuses convertView.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_layout, parent, false);

        TextView phone_code = (TextView) row.findViewById(R.id.tvSpinner);
        phone_code.setText(prefix[position]);
        // Reads the font file from assets again for each row built.
        phone_code.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));

        ImageView country_flag = (ImageView) row.findViewById(R.id.imSpinner);
        // The flag array holds drawable resource ids, one per prefix.
        country_flag.setImageResource(flags[position]);

        return row;
    }
}
