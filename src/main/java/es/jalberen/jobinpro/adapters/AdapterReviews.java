/*
 * Shows reviews in a RecyclerView, one ReviewJoberObject per row, with the job name, reviewer,
 * date, text and rating. The holder finds all of its views once when it is created.
 * onBindViewHolder fills them and then decides what to show below the review. If the review
 * already has an answer, the answer block is shown. If not, the current user gets a container that
 * opens SetReviewActivity to leave an answer, and other users see neither block. The context must
 * be an Activity, because that click starts the activity for a result.
 */
package es.jalberen.jobinpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.model.ReviewJoberObject;
import es.jalberen.jobinpro.profile.review.SetReviewActivity;

import java.util.ArrayList;

public class AdapterReviews extends RecyclerView.Adapter<AdapterReviews.ReviewTabHolder> {

    /**
     * An inner class rather than a static one, so it keeps a reference to the enclosing adapter.
     * Every view lookup happens in the constructor.
     */
    class ReviewTabHolder extends RecyclerView.ViewHolder {

        private TextView tvNameJob;
        private TextView tvNameJober;
        private TextView tvDayReview;
        private RatingBar ratingBarJob;
        private TextView tvTextReview;
        private LinearLayout contAnswer;
        private LinearLayout contLeaveAnswer;
        private TextView tvAnswer1;
        private TextView tvAnswer2;
        private TextView tvAnswer3;

        ReviewTabHolder(View itemView) {
            super(itemView);

            tvNameJob = itemView.findViewById(R.id.tvNameJob);
            tvNameJober = itemView.findViewById(R.id.tvNameJober);
            tvDayReview = itemView.findViewById(R.id.tvDayReview);
            ratingBarJob = itemView.findViewById(R.id.ratingBarJob);
            tvTextReview = itemView.findViewById(R.id.tvTextReview);
            contAnswer = itemView.findViewById(R.id.contAnswer);
            contLeaveAnswer = itemView.findViewById(R.id.contLeaveAnswer);
            tvAnswer1 = itemView.findViewById(R.id.tvAnswer1);
            tvAnswer2 = itemView.findViewById(R.id.tvAnswer2);
            tvAnswer3 = itemView.findViewById(R.id.tvAnswer3);
        }

    }

    private Context mContext;
    /**
     * Stored as given, so the counts and bindings follow the caller's current contents.
     */
    private ArrayList<ReviewJoberObject> reviewsList;

    public AdapterReviews(Context context, ArrayList<ReviewJoberObject> reviewsArrayList) {
        this.mContext = context;
        this.reviewsList = reviewsArrayList;
    }

    @Override
    public int getItemCount() {
        return reviewsList.size();
    }

    @Override
    public ReviewTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_review, parent, false);
        return new ReviewTabHolder(v);
    }

    @Override
    public void onBindViewHolder(ReviewTabHolder reviewTabHolder, int position) {

        // Both typefaces are loaded from the same font file on every bind. They differ only in
        // which views they are applied to.
        Typeface regularHurme = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        reviewTabHolder.tvNameJob.setTypeface(regularHurme);
        reviewTabHolder.tvAnswer1.setTypeface(regularHurme);
        reviewTabHolder.tvAnswer3.setTypeface(regularHurme);

        Typeface regularLato = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        reviewTabHolder.tvNameJober.setTypeface(regularLato);
        reviewTabHolder.tvDayReview.setTypeface(regularLato);
        reviewTabHolder.tvTextReview.setTypeface(regularLato);
        reviewTabHolder.tvAnswer2.setTypeface(regularLato);

        // Text and rating are set on every bind, so a reused holder always shows its current
        // review.
        reviewTabHolder.tvNameJob.setText(reviewsList.get(position).getNameJob());
        reviewTabHolder.tvNameJober.setText(reviewsList.get(position).getNameUser());
        reviewTabHolder.tvDayReview.setText(reviewsList.get(position).getDayReview());
        reviewTabHolder.tvTextReview.setText(reviewsList.get(position).gettextReview());
        reviewTabHolder.ratingBarJob.setRating(reviewsList.get(position).getrateReview());

        // An answer counts only when it is neither null nor empty. In that case the leave-answer
        // container is hidden and the answer block is shown.
        if(reviewsList.get(position).getTextReviewAnswer() != null && !reviewsList.get(position).getTextReviewAnswer().equals("")) {

            reviewTabHolder.contLeaveAnswer.setVisibility(View.GONE);
            reviewTabHolder.contAnswer.setVisibility(View.VISIBLE);

            // The label depends on whose review it is: the current user sees their own answer
            // label, and anyone else sees the jober-answer label.
            if(reviewsList.get(position).getIsCurrentUser()) {
                reviewTabHolder.tvAnswer1.setText(R.string.yourAnswer);
            } else {
                reviewTabHolder.tvAnswer1.setText(R.string.joberAnswer);
            }

            reviewTabHolder.tvAnswer2.setText(reviewsList.get(position).getTextReviewAnswer());

        } else {

            // With no answer, only the current user gets the leave-answer container. Every branch
            // sets the visibility of both containers, so a reused row never keeps the previous
            // review's layout.
            if(reviewsList.get(position).getIsCurrentUser()) {
                reviewTabHolder.contLeaveAnswer.setVisibility(View.VISIBLE);
                reviewTabHolder.contAnswer.setVisibility(View.GONE);

                // The listener captures position at bind time and passes it to SetReviewActivity
                // as "ADAPTER_POSITION", along with the review id as "REVIEW_ID". mContext is cast
                // to Activity for startActivityForResult, and request code 1600 is what the
                // Activity's onActivityResult receives.
                reviewTabHolder.contLeaveAnswer.setOnClickListener(view -> {
                    Intent intent = new Intent(mContext, SetReviewActivity.class);
                    intent.putExtra("REVIEW_ID", reviewsList.get(position).getIdReview());
                    intent.putExtra("ADAPTER_POSITION", position);
                    ((Activity) mContext).startActivityForResult(intent, 1600);
                });
            } else {
                // Other users get no action here while the review is unanswered, so both
                // containers are hidden.
                reviewTabHolder.contLeaveAnswer.setVisibility(View.GONE);
                reviewTabHolder.contAnswer.setVisibility(View.GONE);
            }
        }
    }
}
