/*
 * Photo step of the fixed-job flow: it loads the job named by the JOB_ID extra and lets the user
 * fill up to four photo slots in a two-column grid. Its own JobFixedPresenter owns the slot list;
 * the activity only draws what setImages hands it and forwards clicks and results. Photos come
 * from GetImageActivity on request 200. Next opens the signature screen on request 2000 once the
 * upload succeeds, and a RESULT_OK from that chain closes this screen with RESULT_OK too.
 */
package es.jalberen.jobinpro.jobFixed;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterGridImages;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.dividers.GridDivider;

import java.util.Arrays;
import java.util.List;

public class FixedImagesActivity extends AppCompatActivity implements JobFixedContract.ImagesView {

    @BindViews({R.id.tvTitle, R.id.tvSubTitle})
    List<TextView> titleList;

    @BindView(R.id.btNext)
    Button btNext;
    @BindView(R.id.btBack)
    RelativeLayout btBack;
    @BindView(R.id.rvPhotos)
    RecyclerView rvPhotos;
    @BindView(R.id.progress)
    RelativeLayout progressBar;

    private JobFixedPresenter mPresenter;
    private AdapterGridImages mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_images);
        ButterKnife.bind(this);

        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        titleList.get(0).setTypeface(tfTitle);
        Typeface tfIam = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        btNext.setTypeface(tfIam);
        Typeface tfText1 = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        titleList.get(1).setTypeface(tfText1);

        // Each screen builds its own presenter, so the slot list and the loaded job are not shared
        // with the signature screen.
        mPresenter = new JobFixedPresenter(SashidoRepository.getInstance(), this);
        mPresenter.start(this);

        // The job arrives about 100 ms later; until it does, Next shows the general error instead
        // of uploading.
        mPresenter.getJobFixed(getIntent().getStringExtra("JOB_ID"));

        rvPhotos.setLayoutManager(new GridLayoutManager(this, 2));
        rvPhotos.addItemDecoration(new GridDivider(this, R.dimen.grid_offset_job));
        // The four "EMPTY_PHOTO" entries match the presenter's starting slots, so the grid shows
        // four empty cells before any setImages call.
        mAdapter = new AdapterGridImages(this, Arrays.asList("EMPTY_PHOTO", "EMPTY_PHOTO", "EMPTY_PHOTO", "EMPTY_PHOTO"), mPresenter);
        rvPhotos.setAdapter(mAdapter);

        btBack.setOnClickListener(v -> finish());
        // The presenter decides: no photo gives showImagesError, a job not yet loaded gives
        // showError, and otherwise it uploads and later calls goToNext.
        btNext.setOnClickListener(v -> mPresenter.checkImagesNext());
    }

    @Override
    public void onDestroy() {
        // Dropped before super so that delayed loads and uploads finishing later see a null view
        // and skip UI work.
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
    public void showError() {
        Snackbar.make(findViewById(R.id.main), getString(R.string.error2), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void setImages(List<String> imagesList) {
        // runOnUiThread runs the replacement at once when already on the UI thread and queues it
        // from any other thread.
        runOnUiThread(() -> mAdapter.replaceData(imagesList));
    }

    @Override
    public void promptDeleteImage(int adapterPosition) {
        View popup = LayoutInflater.from(this).inflate(R.layout.prompt_action_b, null);
        TextView tvAction1 = popup.findViewById(R.id.tvAction1);
        TextView tvAction2 = popup.findViewById(R.id.tvAction2);
        Button btAction = popup.findViewById(R.id.btAction);
        Button btCancel = popup.findViewById(R.id.btCancel);

        Typeface tfAction1 = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        tvAction1.setTypeface(tfAction1);
        Typeface ta = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        tvAction2.setTypeface(ta);
        Typeface tfButtons = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        btAction.setTypeface(tfButtons);
        btCancel.setTypeface(tfButtons);

        AlertDialog popAction = PopUp.generatePopUp(this, popup, getResources().getColor(R.color.extraBlack), true);
        tvAction1.setText(R.string.deletePhoto);
        tvAction2.setText(R.string.sureDeletePhoto);
        btAction.setText(R.string.delete);

        btCancel.setOnClickListener(view -> popAction.cancel());

        // Confirm closes the dialog first; the presenter then turns that slot back into
        // "EMPTY_PHOTO" and pushes the re-sorted list.
        btAction.setOnClickListener(view -> {
            popAction.cancel();
            mPresenter.deleteImage(adapterPosition);
        });
    }

    @Override
    public void showImagesError() {
        Snackbar.make(findViewById(R.id.main), getString(R.string.fixedImagesError), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void goToNext() {
        Intent goTo = new Intent(this, FixedSignatureActivity.class);
        // The signature screen loads the job again itself, so it needs the same id.
        goTo.putExtra("JOB_ID", getIntent().getStringExtra("JOB_ID"));
        startActivityForResult(goTo, 2000);
    }

    @Override
    public void goToTakePhoto() {
        Intent goTo = new Intent(this, GetImageActivity.class);
        goTo.putExtra("FROM_CHAT_CONVERSATION", false);
        // Request code 200 is the one JobFixedPresenter.onActivityResult checks for to take the
        // chosen image.
        startActivityForResult(goTo, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2000) {
            Intent intent = getIntent();
            // Writes ADAPTER_POSITION back into the launching intent, so the caller always finds
            // it in the result, as -1 when it was never given.
            intent.putExtra("ADAPTER_POSITION", getIntent().getIntExtra("ADAPTER_POSITION", -1));
            setResult(RESULT_OK, intent);
            finish();
        }
        // Every result still reaches the presenter, which acts only on request 200 with RESULT_OK.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
