/*
 * Shows wallet entries in a list, one WalletObject per row, using the same row layout as the
 * payment list. Rows are recycled through a ViewHolder kept in the view tag, and fonts are set
 * only when a row is first inflated. Each row shows day, month, job title and amount. The item's
 * transferred and available flags then choose the row background and the status label with its
 * colour.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.WalletObject;

import java.util.ArrayList;

public class AdapterListWallet extends BaseAdapter {

    /**
     * Unlike the payment holder, this one also keeps the row's main container so that getView can
     * change the row background.
     */
    private static class ViewHolder {
        private LinearLayout main;
        private TextView tvDay;
        private TextView tvMonth;
        private TextView tvTitle;
        private TextView tvAmount;
        private TextView tvPending;
    }

    private Context mContext;
    /**
     * Stored as given and not copied, so getCount and getView read the caller's current contents.
     */
    private ArrayList<WalletObject> listWallet;

    public AdapterListWallet(Context context, ArrayList<WalletObject> storeList) {
        this.mContext = context;
        this.listWallet = storeList;
    }

    @Override
    public int getCount() {
        return listWallet.size();
    }

    @Override
    public WalletObject getItem(int position) {
        return listWallet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id moves with it whenever earlier items are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        // Inflating and font setup happen only when no recycled row is passed in. Otherwise the
        // cached holder is read from the tag.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses list_item_payment, so that layout must contain the main container as well as
            // the TextViews the payment list uses.
            view = layoutInflater.inflate(R.layout.list_item_payment, viewGroup, false);
            holder = new ViewHolder();

            holder.main = view.findViewById(R.id.main);
            holder.tvDay = view.findViewById(R.id.tvDay);
            holder.tvMonth = view.findViewById(R.id.tvMonth);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvAmount = view.findViewById(R.id.tvAmount);
            holder.tvPending = view.findViewById(R.id.tvPending);

            Typeface tfLight = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            holder.tvDay.setTypeface(tfLight);
            holder.tvMonth.setTypeface(tfLight);
            holder.tvPending.setTypeface(tfLight);
            holder.tvAmount.setTypeface(tfLight);

            Typeface tfLight2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            holder.tvTitle.setTypeface(tfLight2);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set on every call so that a reused row always shows its current item's text.
        holder.tvDay.setText(listWallet.get(position).getDay());
        holder.tvMonth.setText(listWallet.get(position).getMonth());
        holder.tvTitle.setText(listWallet.get(position).getJobTitle());
        holder.tvAmount.setText(listWallet.get(position).getAmount());

        // Transferred is checked before available, so an item with both flags true shows the
        // transferred label on white. Only an item with neither flag gets the grey background and
        // the pending label. Every branch sets the background, the text and the text colour, so a
        // recycled row never keeps the previous item's status look.
        if (listWallet.get(position).isTransfered()) {
            holder.main.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            holder.tvPending.setText(R.string.paymentTransfered);
            holder.tvPending.setTextColor(ContextCompat.getColor(mContext, R.color.blueDark));
        } else if (listWallet.get(position).isAvailable()) {
            holder.main.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            holder.tvPending.setText(R.string.verifyOk);
            holder.tvPending.setTextColor(ContextCompat.getColor(mContext, R.color.blackJobin));
        } else {
            holder.main.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyLow));
            holder.tvPending.setText(R.string.verifyPending);
            holder.tvPending.setTextColor(ContextCompat.getColor(mContext, R.color.greyMidium));
        }

        return view;
    }
}
