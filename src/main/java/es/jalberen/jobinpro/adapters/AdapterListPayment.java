/*
 * Shows payment records in a list, one PaymentObject per row, read from the list given to the
 * constructor. getCount, getItem and getItemId index straight into that list, so a row's position,
 * its item and its id all match. getView reuses a recycled row when one is passed in and gets that
 * row's views back from a ViewHolder kept in the view tag. Only new rows are inflated and given
 * fonts. Each row then shows day, month and credits, and the payment type string picks the title
 * and the label on the right, along with that label's colour.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.PaymentObject;

import java.util.ArrayList;

public class AdapterListPayment extends BaseAdapter {

    /**
     * Holds the row's TextViews so that findViewById runs once per inflated row instead of on
     * every getView call.
     */
    private static class ViewHolder {
        private TextView tvDay;
        private TextView tvMonth;
        private TextView tvTitle;
        private TextView tvAmount;
        private TextView tvPending;
    }

    private Context mContext;
    /**
     * Stored as given and not copied, so getCount and getView always read the caller's current
     * contents.
     */
    private ArrayList<PaymentObject> saldoList;

    public AdapterListPayment(Context context, ArrayList<PaymentObject> storeList) {
        this.mContext = context;
        this.saldoList = storeList;
    }

    @Override
    public int getCount() {
        return saldoList.size();
    }

    @Override
    public PaymentObject getItem(int position) {
        return saldoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        // A null view means there is no recycled row to reuse, so the layout is inflated and the
        // fonts applied only here. Reused rows already have both.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.list_item_payment, viewGroup, false);
            holder = new ViewHolder();

            holder.tvDay = view.findViewById(R.id.tvDay);
            holder.tvMonth = view.findViewById(R.id.tvMonth);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvAmount = view.findViewById(R.id.tvAmount);
            holder.tvPending = view.findViewById(R.id.tvPending);

            Typeface tfLight = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            holder.tvDay.setTypeface(tfLight);
            holder.tvMonth.setTypeface(tfLight);
            holder.tvAmount.setTypeface(tfLight);

            Typeface tfLight2 = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            holder.tvTitle.setTypeface(tfLight2);
            holder.tvPending.setTypeface(tfLight2);
            // Saving the holder in the tag lets the else branch recover the cached views without
            // looking them up again.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // These three fields are set on every call, so a reused row never shows the previous
        // item's date or credits.
        holder.tvDay.setText(saldoList.get(position).getDay());
        holder.tvMonth.setText(saldoList.get(position).getMonth());
        holder.tvAmount.setText(saldoList.get(position).getCredits());

        // The type string chooses the content. "pack" and "subscription" show the price in silver.
        // "oferta" shows the offer text in silver and "regalo" shows the gift text in blueDark.
        // "falso" uses the job title as the title and shows the fake text in blueDark. Every other
        // type uses the rechargement or subscription title. A null type throws
        // NullPointerException in a string switch. A type matching none of the five cases sets
        // neither tvTitle nor tvPending, so a reused row keeps what its last item showed.
        switch (saldoList.get(position).getType()) {
            case "pack":
                holder.tvTitle.setText(R.string.rechargement);
                holder.tvPending.setText(saldoList.get(position).getPrice());
                holder.tvPending.setTextColor(ContextCompat.getColor(mContext, R.color.silver));
                break;
            case "oferta":
                holder.tvTitle.setText(R.string.rechargement);
                holder.tvPending.setText(R.string.offer);
                holder.tvPending.setTextColor(ContextCompat.getColor(mContext, R.color.silver));
                break;
            case "regalo":
                holder.tvTitle.setText(R.string.rechargement);
                holder.tvPending.setText(R.string.gift);
                holder.tvPending.setTextColor(ContextCompat.getColor(mContext, R.color.blueDark));
                break;
            case "subscription":
                holder.tvTitle.setText(R.string.subscriptionResume4);
                holder.tvPending.setText(saldoList.get(position).getPrice());
                holder.tvPending.setTextColor(ContextCompat.getColor(mContext, R.color.silver));
                break;
            case "falso":
                holder.tvTitle.setText(saldoList.get(position).getTitleJob());
                holder.tvPending.setText(R.string.fake);
                holder.tvPending.setTextColor(ContextCompat.getColor(mContext, R.color.blueDark));
                break;
        }

        return view;
    }
}
