/*
 * Shows the user's enrolled jobs in a ListView and sends two row actions outward: the action
 * button asks the presenter for the job owner's contact, and the reference box copies the job id
 * to the clipboard. getView inflates list_item_job only for new rows, binds their widgets through
 * the ButterKnife ViewHolder and sets fonts. On every call it then restyles the row from the job's
 * type ("bid", "transport", "fixed" or any other), level, urgency, bid result and deleted flag.
 * Because rows are recycled, the branches set visibility and content explicitly instead of relying
 * on the layout defaults. replaceData swaps in a new list and redraws.
 */
package es.jalberen.jobinpro.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.jobsBought.fragment.JobsBoughtFragmentPresenter;
import es.jalberen.jobinpro.mvp.model.JobEnrolledObject;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.views.CustomTypefaceLema;

import java.util.List;

public class AdapterListJobEnrolled extends BaseAdapter {

    private Context mContext;
    /**
     * Receives getContact requests from the action button.
     */
    private JobsBoughtFragmentPresenter mPresenter;
    /**
     * Kept by reference and read again with get(pPos) in every step, including inside the click
     * listeners when they fire.
     */
    private List<JobEnrolledObject> jobList;

    public AdapterListJobEnrolled(Context context, List<JobEnrolledObject> jobList, JobsBoughtFragmentPresenter pPresenter) {
        this.mContext = context;
        this.mPresenter = pPresenter;
        setList(jobList);
    }

    /**
     * Swaps the backing list and notifies the ListView, which then calls getCount and getView
     * again for the visible rows.
     */
    public void replaceData(List<JobEnrolledObject> jobList) {
        setList(jobList);
        this.notifyDataSetChanged();
    }

    private void setList(List<JobEnrolledObject> jobList) {
        this.jobList = jobList;
    }

    @Override
    public int getCount() {
        return this.jobList.size();
    }

    @Override
    public JobEnrolledObject getItem(int pPos) {
        return jobList.get(pPos);
    }

    @Override
    public long getItemId(int pPos) {
        // Every row reports id 0, so an item click's id does not identify the job; callers must
        // use the position.
        return 0;
    }

    @Override
    public View getView(final int pPos, View pConvertView, ViewGroup pParent) {

        ViewHolder holder = null;
        // A recycled row already holds its ViewHolder as its tag, so binding and font setup are
        // skipped.
        if (pConvertView != null) {
            holder = (ViewHolder) pConvertView.getTag();
        } else {
            //GET INFLATER WITH CONTEXT
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // GET INFLATE WITH XML
            pConvertView = inflater.inflate(R.layout.list_item_job, pParent, false);

            // The ViewHolder constructor runs ButterKnife.bind, which fills all annotated fields
            // before the typefaces below are applied.
            holder = new AdapterListJobEnrolled.ViewHolder(pConvertView);

            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
            holder.tvTag.setTypeface(typeface);
            holder.tvType.setTypeface(typeface);
            holder.tvTitle.setTypeface(typeface);

            typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            holder.tvUser.setTypeface(typeface);
            holder.tvLocation.setTypeface(typeface);
            holder.tvDate.setTypeface(typeface);
            // List indexes follow the @BindViews id order: tvPrice index 0 is tvPrice1 and
            // tvReference index 1 is tvReference2.
            holder.tvPrice.get(1).setTypeface(typeface);
            holder.tvReference.get(0).setTypeface(typeface);

            typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
            holder.tvNew.setTypeface(typeface);
            holder.tvPrice.get(0).setTypeface(typeface);
            holder.tvReference.get(1).setTypeface(typeface);
            holder.tvAction.setTypeface(typeface);

            pConvertView.setTag(holder);
        }

        // Plain texts are rewritten on every call, so recycled rows never keep the previous job's
        // values.
        holder.tvTitle.setText(jobList.get(pPos).getJobTitle());
        holder.tvUser.setText(jobList.get(pPos).getUserName());
        holder.tvLocation.setText(jobList.get(pPos).getJobAddress());
        holder.tvAction.setText(R.string.contact);
        holder.tvType.setText(jobList.get(pPos).getJobVertical());

        // The listener captures pPos and looks the job up when clicked. Deleted jobs and all
        // non-bid jobs always request the contact, while a live bid does so only when isBidWinner
        // is true, so a lost bid's button does nothing. The last argument is true on every path
        // here.
        holder.btAction.setOnClickListener(view -> {
            if (jobList.get(pPos).isDeleted()) {
                mPresenter.getContact(jobList.get(pPos).getUserPhone(), jobList.get(pPos).getUserId(), jobList.get(pPos).getJobId(), true);
            } else {
                if (jobList.get(pPos).getJobType().equals("bid")) {
                    if (jobList.get(pPos).isBidWinner()) {
                        mPresenter.getContact(jobList.get(pPos).getUserPhone(), jobList.get(pPos).getUserId(), jobList.get(pPos).getJobId(), true);
                    }
                } else {
                    mPresenter.getContact(jobList.get(pPos).getUserPhone(), jobList.get(pPos).getUserId(), jobList.get(pPos).getJobId(), true);
                }
            }
        });

        //COPY JOB ID TO CLIPBOARD
        holder.contReference.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard receives getJobId, not the getReference text shown in the reference
            // box; "text" is only the clip's label.
            ClipData clip = ClipData.newPlainText("text", jobList.get(pPos).getJobId());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext, "Referencia copiada al portapapeles", Toast.LENGTH_LONG).show();
        });

        // Both branches are set so a recycled row does not keep another job's verified badge.
        if (jobList.get(pPos).isVerified()) {
            holder.imVerified.setVisibility(View.VISIBLE);
        } else {
            holder.imVerified.setVisibility(View.GONE);
        }

        // The tag style is chosen by type first and by level only for other types. Bids use the
        // Jobin color, while transport and fixed share the blueDark style with different labels.
        // Other types show gold at level 3 and silver at level 2, and any other level hides the
        // tag. For example, a non-bid, non-fixed job of level 2 gets the silver stroke, silver tag
        // text and silver type text. getJobType must not be null, since equals is called on it
        // here and the switch below dereferences it.
        if (jobList.get(pPos).getJobType().equals("bid")) {
            holder.contTag.setVisibility(View.VISIBLE);
            holder.contTag.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_jobin));
            holder.tvTag.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
            holder.tvTag.setText(R.string.bid);

            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.colorJobin));
        } else if (jobList.get(pPos).getJobType().equals("transport") || jobList.get(pPos).getJobType().equals("fixed")) {
            holder.contTag.setVisibility(View.VISIBLE);
            holder.contTag.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_blue_dark));
            holder.tvTag.setTextColor(ContextCompat.getColor(mContext, R.color.blueDark));

            if (jobList.get(pPos).getJobType().equals("transport")) {
                holder.tvTag.setText(R.string.transport);
            } else {
                holder.tvTag.setText(R.string.fixedPrice);
            }

            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.blueDark));
        } else {
            // Levels other than 3 and 2 fall to the last branch, which hides the tag but still
            // resets the type color so no gold or silver is left from a recycled row.
            if (jobList.get(pPos).getJobLevel() == 3) {
                holder.contTag.setVisibility(View.VISIBLE);
                holder.contTag.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_gold_midium));
                holder.tvTag.setTextColor(ContextCompat.getColor(mContext, R.color.goldMidium));
                holder.tvTag.setText(R.string.gold);

                holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.goldMidium));
            } else if (jobList.get(pPos).getJobLevel() == 2) {
                holder.contTag.setVisibility(View.VISIBLE);
                holder.contTag.setBackground(mContext.getResources().getDrawable(R.drawable.container_rounded_4_transparent_stroke_silver));
                holder.tvTag.setTextColor(ContextCompat.getColor(mContext, R.color.silver));
                holder.tvTag.setText(R.string.silver);

                holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.silver));
            } else {
                holder.contTag.setVisibility(View.GONE);
                holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.blueDark));
            }
        }

        Typeface typeface;
        // Picks the date icon and text by job type. Fixed and transport show the calendar and the
        // job time. Bids show either a tick with a fixed string or a styled time string. Every
        // other type shows either the urgent flash or the calendar with the time.
        switch (jobList.get(pPos).getJobType()) {
            case "fixed":
            case "transport":
                holder.tvNew.setVisibility(View.GONE);

                Picasso.get().load(R.drawable.ic_calendar).into(holder.imDate);
                holder.imDate.setColorFilter(ContextCompat.getColor(mContext, R.color.blackJobin));

                typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
                holder.tvDate.setTypeface(typeface);
                holder.tvDate.setText(jobList.get(pPos).getJobTime());

                break;

            case "bid":
                holder.tvNew.setVisibility(View.GONE);

                // A winning bid replaces the time with the bid5 string and a tick icon.
                if (jobList.get(pPos).isBidWinner()) {
                    Picasso.get().load(R.drawable.ic_tick_circular).into(holder.imDate);
                    holder.imDate.setColorFilter(ContextCompat.getColor(mContext, R.color.blackJobin));

                    typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
                    holder.tvDate.setTypeface(typeface);
                    holder.tvDate.setText(R.string.bid5);
                } else {
                    typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
                    // For a lost bid, the span restyles the time text from character 14 to the
                    // end. A time string shorter than 14 characters makes setSpan throw. This
                    // branch clears imDate, so a recycled row shows no old icon.
                    Picasso.get().cancelRequest(holder.imDate);
                    holder.imDate.setImageDrawable(null);
                    SpannableStringBuilder stringTime = new SpannableStringBuilder(jobList.get(pPos).getJobTime());
                    CustomTypefaceLema bold = new CustomTypefaceLema("", typeface);
                    // Example: a 20-character time string gets the span over indexes 14 to 19, the
                    // last six characters. SPAN_EXCLUSIVE_INCLUSIVE also makes text later appended
                    // at the end take the same style.
                    stringTime.setSpan (bold, 14, jobList.get(pPos).getJobTime().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tvDate.setText(stringTime);
                }

                break;

            // Covers every type not matched above. The tvDate typeface is reset here because the
            // lost-bid branch styles only part of its text.
            default:
                typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
                holder.tvDate.setTypeface(typeface);

                if (!jobList.get(pPos).isUrgent()) {
                    Picasso.get().load(R.drawable.ic_calendar).into(holder.imDate);
                    holder.imDate.setColorFilter(ContextCompat.getColor(mContext, R.color.blackJobin));

                    String timeLabel = jobList.get(pPos).getJobTime();
                    if (timeLabel.equals("Subido hoy")) {
                        // Only an exact match of the literal label gets the trailing middle dot
                        // and the tvNew badge, so "Subido hoy" becomes "Subido hoy ·" followed by
                        // the badge.
                        holder.tvDate.setText(String.format("%s \u00b7", timeLabel));

                        holder.tvNew.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvDate.setText(timeLabel);

                        holder.tvNew.setVisibility(View.GONE);
                    }
                } else {
                    // Urgent jobs ignore the job time and show the jobUrgent string with a
                    // yellowDark flash icon.
                    Picasso.get().load(R.drawable.ic_flash).into(holder.imDate);
                    holder.imDate.setColorFilter(ContextCompat.getColor(mContext, R.color.yellowDark));
                    holder.tvDate.setText(R.string.jobUrgent);

                    holder.tvNew.setVisibility(View.GONE);
                }

                break;
        }

        // Deleted jobs show the reference box and hide contJobers and contPrice, so those
        // keep nothing from the recycled row.
        if (jobList.get(pPos).isDeleted()) {
            holder.contReference.setVisibility(View.VISIBLE);
            holder.contJobers.setVisibility(View.GONE);
            holder.contPrice.setVisibility(View.GONE);
            // Deleted jobs show the reference text in the second reference view, and the button
            // keeps the full blue background so it stays clickable.
            holder.tvReference.get(1).setText(jobList.get(pPos).getReference());

            //ADD COLORS
            holder.btAction.setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_rounded_4_blue_dark));
        } else {
            // A bid shows its maximum price in the first price view and its result in the second.
            // The button background is the full blue variant for a winner and the 50 variant for a
            // loser, matching the click rule above.
            if (jobList.get(pPos).getJobType().equals("bid")) {
                holder.contJobers.setVisibility(View.GONE);

                holder.contPrice.setVisibility(View.VISIBLE);
                holder.contReference.setVisibility(View.GONE);

                holder.tvPrice.get(0).setText(jobList.get(pPos).getPriceMax());

                if (jobList.get(pPos).isBidWinner()) {
                    holder.tvPrice.get(1).setText(R.string.bid4);

                    //ADD COLORS
                    holder.btAction.setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_rounded_4_blue_dark));
                } else {
                    holder.tvPrice.get(1).setText(R.string.bid2);

                    //ADD COLORS
                    holder.btAction.setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_rounded_4_blue_dark_50));
                }
            } else if (jobList.get(pPos).getJobType().equals("transport") || jobList.get(pPos).getJobType().equals("fixed")) {
                //ADD COLORS
                holder.btAction.setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_rounded_4_blue_dark));

                holder.contJobers.setVisibility(View.GONE);

                holder.contReference.setVisibility(View.GONE);

                // Fixed jobs show the price with the closedPrice label, while transport hides the
                // price box; the button for transport is hidden further down.
                if (jobList.get(pPos).getJobType().equals("fixed")) {
                    holder.contPrice.setVisibility(View.VISIBLE);
                    holder.tvPrice.get(0).setText(jobList.get(pPos).getPriceMax());
                    holder.tvPrice.get(1).setText(R.string.closedPrice);
                } else {
                    holder.contPrice.setVisibility(View.GONE);
                }
            } else {
                // Other types show three jober circles instead of a price. The first circle is
                // always filled, and getnJobers decides the other two, so the filled count is 3
                // minus the value. For example, 1 fills the second circle and dashes the third.
                // Any value other than 0, 1 or 2 leaves the second and third circles as the
                // recycled row last showed them.
                holder.contJobers.setVisibility(View.VISIBLE);

                holder.contPrice.setVisibility(View.GONE);
                holder.contReference.setVisibility(View.GONE);

                //ADD COLORS
                holder.btAction.setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_rounded_4_blue_dark));
                holder.contJober.get(0).setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_circular_grey_fill));

                Picasso.get().load(R.drawable.ic_jober).into(holder.imJober.get(0));

                switch (jobList.get(pPos).getnJobers()) {
                    case 2:
                        //ADD COLORS
                        holder.contJober.get(1).setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_circular_transparent_dash_line_grey_midium));
                        holder.contJober.get(2).setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_circular_transparent_dash_line_grey_midium));

                        Picasso.get().load(R.drawable.ic_jober_off).into(holder.imJober.get(1));
                        Picasso.get().load(R.drawable.ic_jober_off).into(holder.imJober.get(2));
                        break;

                    case 1:
                        //ADD COLORS
                        holder.contJober.get(1).setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_circular_grey_fill));
                        holder.contJober.get(2).setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_circular_transparent_dash_line_grey_midium));

                        Picasso.get().load(R.drawable.ic_jober).into(holder.imJober.get(1));
                        Picasso.get().load(R.drawable.ic_jober_off).into(holder.imJober.get(2));
                        break;

                    case 0:
                        //ADD COLORS
                        holder.contJober.get(1).setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_circular_grey_fill));
                        holder.contJober.get(2).setBackground(Utils.getDrawableSrc(mContext, R.drawable.container_circular_grey_fill));

                        Picasso.get().load(R.drawable.ic_jober).into(holder.imJober.get(1));
                        Picasso.get().load(R.drawable.ic_jober).into(holder.imJober.get(2));
                        break;
                }
            }
        }

        // Runs after all styling and overrides it for transport jobs, so their button, and with it
        // the getContact click path, is never visible.
        if (jobList.get(pPos).getJobType().equals("transport")) {
            holder.btAction.setVisibility(View.GONE);
        } else {
            holder.btAction.setVisibility(View.VISIBLE);
        }

        return pConvertView;
    }

    //WIDGETS
    class ViewHolder {
        //WIDGETS
        @BindView(R.id.contTag)
        LinearLayout contTag;
        @BindView(R.id.tvTag)
        TextView tvTag;
        @BindView(R.id.tvType)
        TextView tvType;

        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.imVerified)
        ImageView imVerified;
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

        @BindView(R.id.contJobers)
        LinearLayout contJobers;
        @BindView(R.id.contPrice)
        LinearLayout contPrice;
        @BindView(R.id.contReference)
        LinearLayout contReference;
        @BindView(R.id.btAction)
        LinearLayout btAction;
        @BindView(R.id.tvAction)
        TextView tvAction;

        /**
         * Order of ids fixes list positions: index 0 is the first jober circle, matching imJober
         * index 0.
         */
        @BindViews({R.id.containerJober1,R.id.containerJober2,R.id.containerJober3})
        List<LinearLayout> contJober;
        @BindViews({R.id.imageJober1,R.id.imageJober2,R.id.imageJober3})
        List<ImageView> imJober;
        /**
         * tvPrice index 0 holds the price value and index 1 holds the status or price label.
         */
        @BindViews({R.id.tvPrice1,R.id.tvPrice2})
        List<TextView> tvPrice;
        @BindViews({R.id.tvReference1,R.id.tvReference2})
        List<TextView> tvReference;

        /**
         * Binding happens here, so every annotated field is set as soon as the holder is
         * constructed.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
