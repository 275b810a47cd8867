/*
 * Shows a row of document-photo slots backed by a File array, where a null entry is a slot with no
 * photo yet. Each bind loads either a placeholder drawable or the stored file with Picasso and
 * sets the label to add or change the photo. Tapping a slot stores its index in a static field of
 * SelfEmployed1Activity and starts GetImageActivity for a result with request code 200. Because of
 * that call, the Context passed in must be an Activity.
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
import es.jalberen.jobinpro.certification.selfEmployed.SelfEmployed1Activity;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;

import java.io.File;

public class AdapterCertificationSelf1 extends RecyclerView.Adapter<AdapterCertificationSelf1.ViewHolder> {

    private Context mContext;
    /**
     * One entry per slot; the array length fixes how many slots are shown, and a null entry means
     * that slot has no file yet.
     */
    private File[] dataSelf1;

    public AdapterCertificationSelf1(Context mContext, File[] dataSelf1) {
        this.mContext = mContext;
        this.dataSelf1 = dataSelf1;
    }

    @Override
    public int getItemCount() {
        return dataSelf1.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(layoutInflater.inflate(R.layout.recycler_item_certification_horizontal, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The font is loaded from the app assets on every bind and applied to the label before its
        // text is set.
        Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");

        //set font
        holder.tvCertification.setTypeface(tfRegular);

        // Empty slot: position 0 gets the first placeholder illustration and every other index
        // gets the second, so a two-slot array shows two different drawings.
        if(dataSelf1[position] == null){
            if(position == 0){
                Picasso.get()
                        .load(R.drawable.ilus_dni_1)
                        .into(holder.imCertification);
            }else{
                Picasso.get()
                        .load(R.drawable.ilus_dni_2)
                        .into(holder.imCertification);
            }

            holder.tvCertification.setText(R.string.addPhoto);
        }else {
            // A filled slot shows the file itself, and the label switches from addPhoto to
            // changePhoto.
            Picasso.get()
                    .load(dataSelf1[position])
                    .into(holder.imCertification);

            holder.tvCertification.setText(R.string.changePhoto);
        }

        //set on click
        holder.setClickListener((view, position1) -> {
            // The intent carries no index, so the tapped slot is kept only in this static field;
            // position1 comes from getAdapterPosition at click time, not from the bound position.
            SelfEmployed1Activity.positionSelf1 = position1;
            Intent intent = new Intent(mContext, GetImageActivity.class);
            intent.putExtra("FROM_CHAT_CONVERSATION", false);
            ((Activity) mContext).startActivityForResult(intent, 200);
        });
    }

    /**
     * Holds one slot's image and label and forwards whole-row clicks to the listener that
     * onBindViewHolder sets, replacing it on every bind.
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
            // Passes the holder's current adapter position, so a row that has moved since it was
            // bound still reports its present index.
            clickListener.onClick(view, getAdapterPosition());
        }
    }
}
