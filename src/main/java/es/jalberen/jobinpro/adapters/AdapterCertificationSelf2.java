/*
 * Shows a row of photo slots from a File array, where a null entry is a slot with no photo yet.
 * Every empty slot shows the same self-employed placeholder drawable, and a filled one shows its
 * file; the label reads addPhoto or changePhoto to match. A tap stores the index in
 * SelfEmployed2Activity.positionSelf2 and starts GetImageActivity for a result with request code
 * 200. This requires the Context to be an Activity.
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
import es.jalberen.jobinpro.certification.selfEmployed.SelfEmployed2Activity;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;

import java.io.File;

public class AdapterCertificationSelf2 extends RecyclerView.Adapter<AdapterCertificationSelf2.ViewHolder> {

    private Context mContext;
    /**
     * The array length sets the slot count, and null marks a slot that has no file yet.
     */
    private File[] dataSelf2;

    public AdapterCertificationSelf2(Context mContext, File[] dataSelf2) {
        this.mContext = mContext;
        this.dataSelf2 = dataSelf2;
    }

    @Override
    public int getItemCount() {
        return dataSelf2.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(layoutInflater.inflate(R.layout.recycler_item_certification_horizontal, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");

        //set font
        holder.tvCertification.setTypeface(tfRegular);

        // Unlike the first-step adapter, every empty slot uses one placeholder whatever its
        // position.
        if(dataSelf2[position] == null){
            Picasso.get()
                    .load(R.drawable.ilus_certification_selfemployed)
                    .into(holder.imCertification);

            holder.tvCertification.setText(R.string.addPhoto);
        }else {
            // A filled slot shows its file, and the label changes so the tap reads as replacing
            // the photo.
            Picasso.get()
                    .load(dataSelf2[position])
                    .into(holder.imCertification);

            holder.tvCertification.setText(R.string.changePhoto);
        }

        //set on click
        holder.setClickListener((view, position1) -> {
            // The tapped index is kept only in this static field, because the intent carries no
            // position.
            SelfEmployed2Activity.positionSelf2 = position1;
            Intent intent = new Intent(mContext, GetImageActivity.class);
            intent.putExtra("FROM_CHAT_CONVERSATION", false);
            ((Activity) mContext).startActivityForResult(intent, 200);
        });
    }

    /**
     * Binds one slot's image and label from the horizontal item layout and sends row clicks to the
     * listener set at bind time.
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
            // The position is read when the click happens, so it reflects moves made after
            // binding.
            clickListener.onClick(view, getAdapterPosition());
        }
    }
}
