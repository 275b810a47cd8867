/*
 * Shows tax-document photo slots in the vertical item layout, backed by a File array where null
 * marks an empty slot. Empty slots get the tribu placeholder drawable and the addPhoto label,
 * while filled slots load their file and read changePhoto. A tap saves the index in
 * CertificationTribuActivity.positionTribu and starts GetImageActivity for a result with request
 * code 200. For that reason the Context must be an Activity.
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
import es.jalberen.jobinpro.certification.CertificationTribuActivity;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;

import java.io.File;

public class AdapterCertificationSelfTribu extends RecyclerView.Adapter<AdapterCertificationSelfTribu.ViewHolder> {

    private Context mContext;
    /**
     * One element per slot; getItemCount returns its length, and null means no file has been
     * picked for that slot.
     */
    private File[] dataSelf4;

    public AdapterCertificationSelfTribu(Context mContext, File[] dataSelf4) {
        this.mContext = mContext;
        this.dataSelf4 = dataSelf4;
    }

    @Override
    public int getItemCount() {
        return dataSelf4.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // This adapter inflates the vertical item layout; the view ids it looks up are the same as
        // in the horizontal one.
        return new ViewHolder(layoutInflater.inflate(R.layout.recycler_item_certification_vertical, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");

        //set font
        holder.tvCertification.setTypeface(tfRegular);

        // Every empty slot gets the same placeholder image, whatever its index.
        if(dataSelf4[position] == null){
            Picasso.get()
                    .load(R.drawable.ilus_certification_tribu)
                    .into(holder.imCertification);

            holder.tvCertification.setText(R.string.addPhoto);
        }else {
            // A filled slot loads the stored file and offers changePhoto instead of addPhoto.
            Picasso.get()
                    .load(dataSelf4[position])
                    .into(holder.imCertification);

            holder.tvCertification.setText(R.string.changePhoto);
        }

        //set on click
        holder.setClickListener((view, position1) -> {
            // The intent does not carry the index, so the static field is the only place the
            // tapped slot is recorded.
            CertificationTribuActivity.positionTribu = position1;
            Intent intent = new Intent(mContext, GetImageActivity.class);
            intent.putExtra("FROM_CHAT_CONVERSATION", false);
            ((Activity) mContext).startActivityForResult(intent, 200);
        });
    }

    /**
     * Keeps one slot's image and label views and routes row clicks to the listener installed by
     * onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        private ImageView imCertification;
        private TextView tvCertification;

        private ItemClickListener clickListener;

        ViewHolder(View itemView) {
            super(itemView);

            imCertification = itemView.findViewById(R.id.imCertification);
            tvCertification = itemView.findViewById(R.id.tvCertification);

            itemView.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so the index follows any later change in
            // the row's place.
            clickListener.onClick(view, getAdapterPosition());
        }
    }
}
