/*
 * Shows one photo slot per entry of a File array: a null slot shows a placeholder illustration
 * with an add-photo label, and a filled one shows the file with a change-photo label. Tapping a
 * slot stores its adapter position in the static Enterprise1Activity.positionEnterprise1 and
 * starts GetImageActivity for a result with request code 200, so the chosen index is still set
 * when the picker returns.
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
import es.jalberen.jobinpro.certification.enterprise.Enterprise1Activity;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.mvp.model.ItemClickListener;

import java.io.File;

/** @noinspection FieldCanBeLocal*/
public class AdapterCertificationEnterprise extends RecyclerView.Adapter<AdapterCertificationEnterprise.ViewHolder> {

    private Context mContext;
    /**
     * The array's length fixes the slot count; the caller's array is kept, so writing a File into
     * it and then notifying the adapter refreshes that slot.
     */
    private File[] dataEnterprise1;

    public AdapterCertificationEnterprise(Context context, File[] data) {
        mContext = context;
        dataEnterprise1 = data;
    }

    @Override
    public int getItemCount() {
        return dataEnterprise1.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the horizontal certification item layout; the parent is passed only for its size
        // parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_certification_horizontal, parent, false);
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
        Typeface myTypefaceSubtitle = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        holder.tvCertification.setTypeface(myTypefaceSubtitle);
        // Null marks a slot with no photo yet; Picasso then loads the bundled illustration instead
        // of a file.
        if (dataEnterprise1[position] == null) {
            Picasso.get().load(R.drawable.ilus_certification_nie).into(holder.imCertification);
            holder.tvCertification.setText(R.string.addPhoto);
        } else {
            Picasso.get().load(dataEnterprise1[position]).into(holder.imCertification);
            holder.tvCertification.setText(R.string.changePhoto);
        }
        holder.setClickListener((view, positionEnterprise1) -> {
            // Written before startActivityForResult so the index is already set when the picker
            // finishes.
            Enterprise1Activity.positionEnterprise1 = positionEnterprise1;
            Intent intent = new Intent(mContext, GetImageActivity.class);
            intent.putExtra("FROM_CHAT_CONVERSATION", false);
            ((Activity) mContext).startActivityForResult(intent, 200);
        });
    }
}
