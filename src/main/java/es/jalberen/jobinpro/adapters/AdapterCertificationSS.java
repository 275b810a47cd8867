/*
 * Shows one photo slot per entry of a File array in the vertical certification layout: a null slot
 * shows the bundled illustration with an add-photo label, and a filled one shows the file itself
 * with a change-photo label. A tap stores the slot's adapter position in the static
 * CertificationSSActivity.positionSS and then starts GetImageActivity for a result with request
 * code 200, so that index is still set when the picked image comes back.
 */
package es.jalberen.jobinpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.certification.CertificationSSActivity;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;

import java.io.File;

/** @noinspection FieldCanBeLocal*/
public class AdapterCertificationSS extends RecyclerView.Adapter<AdapterCertificationSS.ViewHolder> {

    private Context mContext;
    /**
     * The caller's array is kept as is; its length is the item count and null entries are empty
     * slots.
     */
    private File[] dataSS;

    public AdapterCertificationSS(Context context, File[] data) {
        mContext = context;
        dataSS = data;
    }

    @Override
    public int getItemCount() {
        return dataSS.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_certification_vertical, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;
        private ImageView imCertification;
        private TextView tvCertification;

        ViewHolder(View view) {
            super(view);
            imCertification = view.findViewById(R.id.imCertification);
            tvCertification = view.findViewById(R.id.tvCertification);
            view.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The font is read from assets on every bind and applied to the label before its text is
        // set.
        Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        holder.tvCertification.setTypeface(myTypeface);

        if (dataSS[position] == null) {
            Picasso.get().load(R.drawable.ilus_certification_ss).into(holder.imCertification);
            holder.tvCertification.setText(R.string.addPhoto);
        } else {
            Picasso.get().load(dataSS[position]).into(holder.imCertification);
            holder.tvCertification.setText(R.string.changePhoto);
        }
        // The callback is replaced on each bind, so a recycled holder reports taps for its current
        // slot; positionSS comes from getAdapterPosition at tap time.
        holder.setClickListener((view, positionSS) -> {
            CertificationSSActivity.positionSS = positionSS;
            Intent intent = new Intent(mContext, GetImageActivity.class);
            intent.putExtra("FROM_CHAT_CONVERSATION", false);
            ((Activity) mContext).startActivityForResult(intent, 200);
        });
    }
}
