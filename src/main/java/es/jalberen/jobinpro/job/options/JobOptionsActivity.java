/*
 * Shows a job's options screen with rows to request a review, report the job or delete it, and
 * passes each tap to JobOptionsPresenter. onCreate binds the views, creates the presenter, sets
 * fonts, hides rows as the launching intent asks and attaches click handlers that read JOB_ID,
 * USER_ID and CALL_CASE from the intent. The presenter calls back through the View methods to
 * toggle the progress overlay, show messages and close the screen. Delete asks for confirmation in
 * a dialog before the presenter is called.
 */
package es.jalberen.jobinpro.job.options;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.resources.PopUp;

import java.util.List;

public class JobOptionsActivity extends AppCompatActivity implements JobOptionsContract.View {

    private JobOptionsPresenter mPresenter;

    @BindView(R.id.btCancel)
    Button btCancel;

    @BindView(R.id.progress)
    RelativeLayout progressBar;

    /**
     * The order of ids fixes the indices used below: 0 is review, 1 is report and 2 is delete.
     */
    @BindViews({R.id.btReview, R.id.btReport, R.id.btDelete})
    List<LinearLayout> btList;

    /**
     * Even indices hold the first label of each row and odd indices the second, in the order
     * review, report, delete.
     */
    @BindViews({R.id.tvReview1, R.id.tvReview2, R.id.tvReport1, R.id.tvReport2, R.id.tvDelete1, R.id.tvDelete2})
    List<TextView> tvList;

    @BindViews({R.id.line1, R.id.line2})
    List<View> linesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_options);

        // Must run after setContentView and before any bound field is used, since it fills those
        // fields from the inflated layout.
        ButterKnife.bind(this);

        mPresenter = new JobOptionsPresenter(SashidoRepository.getInstance(), this, this);
        mPresenter.start(this);

        Typeface hurmeBoldSmall = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tvList.get(0).setTypeface(hurmeBoldSmall);
        tvList.get(2).setTypeface(hurmeBoldSmall);
        tvList.get(4).setTypeface(hurmeBoldSmall);
        btCancel.setTypeface(hurmeBoldSmall);

        Typeface hurmeSmall = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tvList.get(1).setTypeface(hurmeSmall);
        tvList.get(3).setTypeface(hurmeSmall);
        tvList.get(5).setTypeface(hurmeSmall);

        // The extra defaults to true, so when the launcher omits it only the report row stays
        // visible; review, delete and both separator lines are removed.
        if (getIntent().getBooleanExtra("HIDE_CASES", true)) {
            btList.get(0).setVisibility(View.GONE);
            btList.get(2).setVisibility(View.GONE);
            linesList.get(0).setVisibility(View.GONE);
            linesList.get(1).setVisibility(View.GONE);
        }

        btCancel.setOnClickListener(v -> finish());

        // Extras are read when the row is tapped; USER_ID is passed as the user who is asked for
        // the review.
        btList.get(0).setOnClickListener(v -> mPresenter.demandReview(getIntent().getStringExtra("JOB_ID"), getIntent().getStringExtra("USER_ID")));
        btList.get(1).setOnClickListener(v -> mPresenter.reportJob(getIntent().getStringExtra("JOB_ID")));
        // Delete goes through promptDeleteJob rather than straight to the presenter, so the user
        // confirms first.
        btList.get(2).setOnClickListener(v -> promptDeleteJob(getIntent().getStringExtra("JOB_ID"), getIntent().getStringExtra("CALL_CASE")));
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that presenter callbacks arriving later skip their
        // view updates.
        mPresenter.dropView();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showRegularError() {
        Snackbar.make(findViewById(R.id.main), getString(R.string.error2), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showError(String error) {
        Snackbar.make(findViewById(R.id.main), error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void finishActivity(int result) {
        Intent returnIntent = new Intent();
        // Codes come from the presenter: 10 after a report, 11 after a review request and 12 after
        // a deletion. ADAPTER_POSITION echoes the launcher's value, or -1 when it sent none, so
        // the caller can find the affected list item.
        returnIntent.putExtra("RESULT", result);
        returnIntent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", -1));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void promptDeleteJob(String jobId, String callCase) {
        View deleteJobView = LayoutInflater.from(this).inflate(R.layout.prompt_action_b, null);
        final TextView tv1 = (TextView) deleteJobView.findViewById(R.id.tvAction1);
        final TextView tv2 = (TextView) deleteJobView.findViewById(R.id.tvAction2);
        final Button btAction = (Button) deleteJobView.findViewById(R.id.btAction);
        // This local button belongs to the dialog and shadows the activity's bound btCancel field.
        final Button btCancel = deleteJobView.findViewById(R.id.btCancel);

        tv1.setTypeface(Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf"));
        tv2.setTypeface(Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface boldTypeface2 = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        btAction.setTypeface(boldTypeface2);
        btCancel.setTypeface(boldTypeface2);

        final AlertDialog deleteJobPopUp = PopUp.generatePopUp(this, deleteJobView, getResources().getColor(R.color.extraBlack), true);

        tv1.setText(R.string.optionsJob5);
        tv2.setText(R.string.sureDeleteJob);
        btAction.setText(R.string.delete);

        btCancel.setOnClickListener(v -> deleteJobPopUp.cancel());

        btAction.setOnClickListener(v -> {
            // Closes the dialog first, then starts the deletion with the job id and the CALL_CASE
            // value that the presenter records with its tracking event.
            deleteJobPopUp.cancel();
            mPresenter.deleteJob(jobId, callCase);
        });
    }
}
