/*
 * Signature step of the fixed-job flow: it loads the job from the JOB_ID extra and captures a
 * signature on a SignaturePad. Its own JobFixedPresenter uploads the drawn bitmap and then calls
 * goToNext, which opens the finish screen. When that screen returns RESULT_OK, this one finishes
 * with RESULT_OK as well, handing the result back to the images screen.
 */
package es.jalberen.jobinpro.jobFixed;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoRepository;

public class FixedSignatureActivity extends AppCompatActivity implements JobFixedContract.SignatureView {

    @BindView(R.id.btBack)
    RelativeLayout btBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.btClear)
    Button btClear;
    @BindView(R.id.btNext)
    Button btNext;
    @BindView(R.id.signature_pad)
    SignaturePad mSignaturePad;
    @BindView(R.id.progress)
    RelativeLayout progressBar;
    @BindView(R.id.imSignature)
    ImageView imSignature;

    private JobFixedPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_signature);
        ButterKnife.bind(this);

        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(tfTitle);
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "Hurme/Hurme-Regular.otf");
        btClear.setTypeface(tfRegular);
        btNext.setTypeface(tfRegular);

        mPresenter = new JobFixedPresenter(SashidoRepository.getInstance(), this);
        mPresenter.start(this);

        // The job arrives about 100 ms later; a signature sent before then gets the general error.
        mPresenter.getJobFixed(getIntent().getStringExtra("JOB_ID"));

        btBack.setOnClickListener(v -> finish());
        btClear.setOnClickListener(v -> mSignaturePad.clear());
        // The presenter gets the transparent signature bitmap, or null for an empty pad, and shows an error when it is null.
        btNext.setOnClickListener(v -> mPresenter.checkSignatureNext(mSignaturePad.isEmpty() ? null : mSignaturePad.getTransparentSignatureBitmap()));

        // imSignature is hidden while the user draws and shown again whenever the pad is cleared,
        // whether by the Clear button or otherwise.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                imSignature.setVisibility(View.GONE);
            }

            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {
                imSignature.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dropped before super so that a save finishing later skips UI work.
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
        // Used when the job could not be loaded or the signature upload failed.
        Snackbar.make(findViewById(R.id.main), getString(R.string.error2), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void goToNext() {
        Intent goTo = new Intent(this, FixedFinishActivity.class);
        // Request 2000 is awaited here; FixedFinishActivity returns RESULT_OK when its button is
        // tapped.
        startActivityForResult(goTo, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK on request 2000 closes this screen; backing out of the finish screen
        // gives RESULT_CANCELED and leaves the user here.
        if (resultCode == RESULT_OK && requestCode == 2000) {
            // Hands back its own launching intent, which still holds JOB_ID, as the result data.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void showSignatureError() {
        // Shown by the presenter when Next is tapped on an empty pad.
        Snackbar.make(findViewById(R.id.main), getString(R.string.fixedSignatureError), Snackbar.LENGTH_LONG).show();
    }
}
