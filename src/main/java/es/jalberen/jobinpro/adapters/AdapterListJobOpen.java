/*
 * Fills the rows of a list with open jobs. Each row is inflated once from a layout, its child
 * views are held in a ViewHolder that ButterKnife binds, and the holder is stored as the row's
 * tag, so a recycled row skips inflation and view lookups. getView then resets every part of the
 * row from the JobOpenObject at that position: title, user, address, verified mark, closed
 * overlay, tag colours, date line, price or jober slots, and action button. This matters because a
 * recycled row still carries the previous job's state. The action button passes the position to
 * the HomePresenter, and replaceData swaps the backing list and redraws.
 */
package es.jalberen.jobinpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.home.HomePresenter;
import es.jalberen.jobinpro.mvp.model.JobOpenObject;
import es.jalberen.jobinpro.mvp.model.VerticalObject;
import es.jalberen.jobinpro.resources.views.CustomTypefaceLema;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AdapterListJobOpen extends BaseAdapter {

    /**
     * Backing list, kept by reference, so getCount, getItem and getView always read whatever list
     * was set last.
     */
    private List<JobOpenObject> jobList;
    private Context mContext;
    /**
     * Receives the row position when an open job's action button is clicked.
     */
    private HomePresenter mPresenter;
    /**
     * Lookup table used by imagen_vertical; it must be non-null before that method is called.
     */
    private List<VerticalObject> verticalList;

    public AdapterListJobOpen(Context context, List<JobOpenObject> jobList, HomePresenter presenter, List<VerticalObject> verticalObjectList) {
        this.mContext = context;
        this.mPresenter = presenter;
        setList(jobList);
        verticalList = verticalObjectList;

    }

    /**
     * Replaces the list reference, then notifies the list view so every visible row is rebuilt
     * through getView.
     */
    public void replaceData(List<JobOpenObject> jobList) {
        setList(jobList);
        notifyDataSetChanged();
    }
    /**
     * Scans every entry without stopping early, so when two verticals share a name the icon of the
     * last one wins; with no match it returns an empty string. Example: for entries A, B, A with
     * icons x, y, z, the name A returns z.
     */
    public String imagen_vertical(String verticalj){
        String iconvert = "";
        for(int i = 0; i<verticalList.size(); i++){
            if(verticalList.get(i).getNameVertical().equals(verticalj)){
                iconvert = verticalList.get(i).getIconVertical();
            }
        }
        return iconvert;
    }


    private void setList(List<JobOpenObject> jobList) {
        this.jobList = jobList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because size is called on it directly.
        return jobList.size();
    }

    @Override
    public JobOpenObject getItem(int position) {
        return jobList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A non-null convertView was inflated here before and had its holder stored as its tag, so
        // the holder is read back instead of looking up the views again.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_job, parent, false);
            viewHolder = new ViewHolder(convertView);

            // Fonts are applied only when a row is first inflated; recycled rows keep them, so
            // this block need not run again on each bind.
            Typeface fontHurmeBold = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
            viewHolder.tvTag.setTypeface(fontHurmeBold);
            viewHolder.tvType.setTypeface(fontHurmeBold);
            viewHolder.tvTitle.setTypeface(fontHurmeBold);

            Typeface fontHurmeReg = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            viewHolder.tvUser.setTypeface(fontHurmeReg);
            viewHolder.tvLocation.setTypeface(fontHurmeReg);
            viewHolder.tvDate.setTypeface(fontHurmeReg);
            // Index 1 of tvPrice is the tvPrice2 view, and index 0 below is tvPrice1, following
            // the @BindViews order.
            viewHolder.tvPrice.get(1).setTypeface(fontHurmeReg);

            Typeface fontHurmeLight = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            viewHolder.tvNew.setTypeface(fontHurmeLight);
            viewHolder.tvPrice.get(0).setTypeface(fontHurmeLight);
            viewHolder.tvAction.setTypeface(fontHurmeLight);
            viewHolder.tvClosed.setTypeface(fontHurmeLight);

            // Storing the holder as the tag is what lets the convertView branch above cast getTag
            // back to a ViewHolder.
            convertView.setTag(viewHolder);
        }
        Log.d("datos", "num"+jobList.get(position).getTotalSlots());


        viewHolder.tvTitle.setText(jobList.get(position).getJobTitle());
        viewHolder.tvUser.setText(jobList.get(position).getUserName());
        viewHolder.tvLocation.setText(jobList.get(position).getJobAddress());
        // This is set on every bind because a recycled row may carry another job's state.
        viewHolder.imAction.setVisibility(View.VISIBLE);
        viewHolder.tvType.setText(jobList.get(position).getJobVertical());
        // Sets the ads block visibility on every bind, so a recycled row never keeps it from
        // another job.
        wollyAdsListJob(position, viewHolder);

        viewHolder.id_pendiente.setOnClickListener(v -> {
            Log.d("click","g");

        });


        // Replaced on every bind so a recycled row captures its current position. isOpen is
        // checked at click time, so clicks on closed jobs do nothing.
        viewHolder.btAction.setOnClickListener(v -> {
            if (jobList.get(position).isOpen()) {
                mPresenter.checkOptionsJob(position);
            }
        });

        // Verificated user
        if (jobList.get(position).isVerified()) {
            viewHolder.imVerified.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imVerified.setVisibility(View.GONE);
        }

        // Open or Closed
        if (jobList.get(position).isOpen() ) {
            viewHolder.contClosed.setVisibility(View.GONE);
        } else {
            viewHolder.contClosed.setVisibility(View.VISIBLE);
        }

        // Job Tag (Silver/Gold/Bid)
        if (jobList.get(position).getJobType().equals("bid")) {
            viewHolder.contTag.setVisibility(View.VISIBLE);
            viewHolder.contTag.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_jobin));
            viewHolder.tvTag.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
            viewHolder.tvTag.setText(R.string.bid);
            viewHolder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
        } else if (jobList.get(position).getJobLevel() == 3) { //Gold
            viewHolder.contTag.setVisibility(View.VISIBLE);
            viewHolder.contTag.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_gold_midium));
            viewHolder.tvTag.setTextColor(ContextCompat.getColor(mContext, R.color.goldMidium));
            viewHolder.tvTag.setText(R.string.gold);
            viewHolder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.goldMidium));

        } else if (jobList.get(position).getJobLevel() == 2) { //Silver
            viewHolder.contTag.setVisibility(View.VISIBLE);
            viewHolder.contTag.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_silver));
            viewHolder.tvTag.setTextColor(ContextCompat.getColor(mContext, R.color.silver));
            viewHolder.tvTag.setText(R.string.silver);
            viewHolder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.silver));
        } else {
            viewHolder.contTag.setVisibility(View.GONE);
            viewHolder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.blueDark));
        }

        // Bid job or silver/gold Job
        if (jobList.get(position).getJobType().equals("bid")) {
            // BID JOB //

            //Spannable
            Typeface fontHurmeLight = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            // The span runs from index 14 to the end of the job time text, so that text must be at
            // least 14 characters long or setSpan throws. The first 14 characters keep the view's
            // own font.
            SpannableStringBuilder spanTxt = new SpannableStringBuilder(jobList.get(position).getJobTime());
            spanTxt.setSpan(new CustomTypefaceLema("", fontHurmeLight), 14, jobList.get(position).getJobTime().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.tvDate.setText(spanTxt);
            Picasso.get().load(R.drawable.ic_calendar).into(viewHolder.imDate);
            viewHolder.imDate.setColorFilter(ContextCompat.getColor(mContext, R.color.blackJobin));

            viewHolder.tvNew.setVisibility(View.GONE);

            // Visible/Gone
            viewHolder.contJobers.setVisibility(View.GONE);
            // Bid rows show the price block and hide the jober slots; the other branch does the
            // reverse, so each bind leaves only one of the two visible.
            viewHolder.contPrice.setVisibility(View.VISIBLE);

            // Action Button text
            viewHolder.btAction.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_jobin));
            Picasso.get().load(R.drawable.ic_hammer).into(viewHolder.imAction);
            viewHolder.tvAction.setText(R.string.toBid);

            // Price
            if (!jobList.get(position).getPriceMax().equals("no_price")) {
                viewHolder.tvPrice.get(0).setText(jobList.get(position).getPriceMax());
                viewHolder.tvPrice.get(1).setText(R.string.bid1);
            } else {
                // No maximum price is given, so a placeholder amount is shown.
                viewHolder.tvPrice.get(0).setText("- €");
                viewHolder.tvPrice.get(1).setText(R.string.bid3);
            }

        } else {
            // SILVER/GOLD JOB //

            // Date
            if (jobList.get(position).isUrgent()) {
                //Date String
                Picasso.get().load(R.drawable.ic_flash).into(viewHolder.imDate);
                viewHolder.imDate.setColorFilter(ContextCompat.getColor(mContext, R.color.yellowDark));
                viewHolder.tvDate.setText(R.string.jobUrgent);

                viewHolder.tvNew.setVisibility(View.GONE);
            } else {
                //Date String
                Picasso.get().load(R.drawable.ic_calendar).into(viewHolder.imDate);
                viewHolder.imDate.setColorFilter(ContextCompat.getColor(mContext, R.color.blackJobin));
                String textTime = jobList.get(position).getJobTime();
                // Only this exact time text gets a trailing separator and shows the new label; any
                // other text is shown as it is, with the label hidden.
                if (textTime.equals("Subido hoy")) {
                    viewHolder.tvDate.setText(String.format("%s %s", textTime, "·"));
                    viewHolder.tvNew.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvDate.setText(textTime);

                    viewHolder.tvNew.setVisibility(View.GONE);
                }
            }
            // Visible/Gone
            viewHolder.contJobers.setVisibility(View.VISIBLE);
            // A job with exactly 3 total slots shows the jober circles and hides the totalslots
            // block; any other count does the reverse. This decision overrides the visibility set
            // on the line above.
            if(jobList.get(position).getTotalSlots() == 3) {
                viewHolder.contJobers.setVisibility(View.VISIBLE);
                viewHolder.totalslots.setVisibility(View.GONE);
            }else{
                viewHolder.totalslots.setVisibility(View.VISIBLE);
                viewHolder.contJobers.setVisibility(View.GONE);


            }
            viewHolder.contPrice.setVisibility(View.GONE);

            // Action Button text
            viewHolder.btAction.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_blue_dark));
            Picasso.get().load(R.drawable.ic_lock_full).into(viewHolder.imAction);
            viewHolder.tvAction.setText(R.string.contact);

            // nJobers
            switch (jobList.get(position).getnJobers()) {
                case 0:
                    viewHolder.contJober.get(0).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_gold_fill));
                    viewHolder.contJober.get(1).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_gold_fill));
                    viewHolder.contJober.get(2).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_gold_fill));

                    Picasso.get().load(R.drawable.ic_jober).into(viewHolder.imJober.get(0));
                    Picasso.get().load(R.drawable.ic_jober).into(viewHolder.imJober.get(1));
                    Picasso.get().load(R.drawable.ic_jober).into(viewHolder.imJober.get(2));
                    break;
                case 1:
                    viewHolder.contJober.get(0).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_gold_fill));
                    viewHolder.contJober.get(1).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_gold_fill));
                    viewHolder.contJober.get(2).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_transparent_dash_line_grey_midium));

                    Picasso.get().load(R.drawable.ic_jober).into(viewHolder.imJober.get(0));
                    Picasso.get().load(R.drawable.ic_jober).into(viewHolder.imJober.get(1));
                    Picasso.get().load(R.drawable.ic_jober_off_transparent).into(viewHolder.imJober.get(2));
                    break;
                case 2:
                    viewHolder.contJober.get(0).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_gold_fill));
                    viewHolder.contJober.get(1).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_transparent_dash_line_grey_midium));
                    viewHolder.contJober.get(2).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_transparent_dash_line_grey_midium));

                    Picasso.get().load(R.drawable.ic_jober).into(viewHolder.imJober.get(0));
                    Picasso.get().load(R.drawable.ic_jober_off_transparent).into(viewHolder.imJober.get(1));
                    Picasso.get().load(R.drawable.ic_jober_off_transparent).into(viewHolder.imJober.get(2));
                    break;
                default:
                    viewHolder.contJober.get(0).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_transparent_dash_line_grey_midium));
                    viewHolder.contJober.get(1).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_transparent_dash_line_grey_midium));
                    viewHolder.contJober.get(2).setBackground(mContext.getResources().getDrawable(R.drawable.container_circular_transparent_dash_line_grey_midium));

                    Picasso.get().load(R.drawable.ic_jober_off_transparent).into(viewHolder.imJober.get(0));
                    Picasso.get().load(R.drawable.ic_jober_off_transparent).into(viewHolder.imJober.get(1));
                    Picasso.get().load(R.drawable.ic_jober_off_transparent).into(viewHolder.imJober.get(2));
                    break;
            }

        }
        return convertView;
    }

    /**
     * The ads block is shown only on API level 29 or higher, when the current time lies strictly
     * between the two parsed bounds and the job's vertical is one of the three listed names.
     * Bounds are parsed in dd/MM/yyyy, so each one is midnight in the device's default time zone;
     * an instant equal to a bound does not count.
     */
    private void wollyAdsListJob(int position, ViewHolder viewHolder) {
        String[] adsSelectedVertical = new String[]{"Electrodomésticos","Climatización","Fontanero"};
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dateAdsInit = simpleDateFormat.parse("20/10/2023");
            Date dateAdsEnd = simpleDateFormat.parse("13/11/2023");
            Date dateNow = new Date();
            if(Build.VERSION.SDK_INT > 28){
                // List.contains compares with equals, so the vertical must match a listed name
                // exactly, including case and accents; a null vertical matches none of them.
                if(dateNow.after(dateAdsInit) && dateNow.before(dateAdsEnd) && Arrays.asList(adsSelectedVertical).contains(jobList.get(position).getJobVertical())){
                    viewHolder.layoutAds.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.layoutAds.setVisibility(View.GONE);
                }
            } else {
                viewHolder.layoutAds.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            // The pattern and the literal strings are fixed, so a ParseException here can only
            // come from a change to them; it is rethrown unchecked and aborts getView.
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds one row's child views so getView does not search the view tree on each bind; fields
     * are filled by the companion ViewBinding class.
     */
    static class ViewHolder {
        @BindView(R.id.contTag)
        LinearLayout contTag;

        @BindView(R.id.layoutAds)
        LinearLayout layoutAds;

        @BindView(R.id.tvTag)
        TextView tvTag;
        @BindView(R.id.tvType)
        TextView tvType;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.imVerified)
        ImageView imVerified;
        @BindView(R.id.icon_vertical)
        ImageView icon_vertical;
        @BindView(R.id.tvUser)
        TextView tvUser;
        @BindView(R.id.tvLocation)
        TextView tvLocation;
        @BindView(R.id.tvDate)
        TextView tvDate;
        @BindView(R.id.tvNew)
        TextView tvNew;
        @BindView(R.id.imDate)
        ImageView imDate;
        @BindView(R.id.id_mapeo)
        TextView id_map;



        @BindView(R.id.contJobers)
        LinearLayout contJobers;

        @BindView(R.id.id_totalslots)
        LinearLayout totalslots;



        @BindView(R.id.contPrice)
        LinearLayout contPrice;

        @BindView(R.id.id_pendiente)
        LinearLayout id_pendiente;

        @BindView(R.id.btAction)
        LinearLayout btAction;
        @BindView(R.id.imAction)
        ImageView imAction;
        @BindView(R.id.tvAction)
        TextView tvAction;
        @BindView(R.id.contClosed)
        RelativeLayout contClosed;
        @BindView(R.id.tvClosed)
        TextView tvClosed;

        /**
         * Order of ids sets list order: indexes 0 to 2 are the three jober circles from left id to
         * right id, as getView's switch expects.
         */
        @BindViews({R.id.containerJober1, R.id.containerJober2, R.id.containerJober3})
        List<LinearLayout> contJober;
        @BindViews({R.id.imageJober1, R.id.imageJober2, R.id.imageJober3})
        List<ImageView> imJober;
        @BindViews({R.id.tvPrice1, R.id.tvPrice2})
        List<TextView> tvPrice;

        /**
         * Binds through the class whose name is this class's binary name followed by _ViewBinding;
         * a missing or mistyped view throws here, during inflation in getView.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
