/*
 * Splash screen that shows the server label and hands all routing to SplashPresenter, which calls
 * back one of the navigation methods. The home, sign-in, maintenance and min-SDK screens finish
 * the splash before they start. The terms screen is started for a result with request code 1700,
 * and that result comes back through onActivityResult to the presenter, which goes home on
 * RESULT_OK.
 */
package es.jalberen.jobinpro.splash;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.modals.MaintenanceActivity;
import es.jalberen.jobinpro.modals.MinSDKActivity;
import es.jalberen.jobinpro.signIn.SignInActivity;
import es.jalberen.jobinpro.signIn.TermsConditionsActivity;

public class SplashActivity extends AppCompatActivity implements SplashContract.View {

    @BindView (R.id.tvServer)
    TextView tvServer;

    private SplashPresenter mPresenter;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Binding must follow setContentView, because it looks up tvServer in the layout just
        // inflated.
        ButterKnife.bind(this);

        Typeface regular = Typeface.createFromAsset (getAssets() , "Hurme/Hurme-Regular.otf");
        tvServer.setTypeface(regular);

        // The activity is passed both as the view and as the Context the presenter uses for
        // strings and tracking.
        mPresenter = new SplashPresenter(SashidoRepository.getInstance (),this, this);
        mPresenter.start(this);
    }

    @Override
    public void onDestroy() {
        // The view is dropped before teardown. The delayed auto-login then finds a null view and
        // does nothing.
        mPresenter.dropView();
        super.onDestroy();
    }

    @Override
    public void showError(String mes) {
        // A null message is ignored, so nothing is shown.
        if (mes != null){
            Toast.makeText(this, mes, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setServer (String server) {
        // When server is null the label keeps whatever visibility the layout gives it.
        if(server != null){
            tvServer.setText(server);
            tvServer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void goToHome() {
        // Finishing first removes the splash from the back stack, so Back from the next screen
        // does not return here.
        finish();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public void goToSignIn() {
        finish();
        startActivity(new Intent(this, SignInActivity.class));
    }

    @Override
    public void goToTerms() {
        // The splash is not finished here, so the result can arrive. 1700 must match the request
        // code checked in SplashPresenter.onSplashResult.
        startActivityForResult(new Intent(this, TermsConditionsActivity.class),1700);
    }

    @Override
    public void goToMaintenance() {
        finish();
        startActivity(new Intent(this, MaintenanceActivity.class));
    }

    @Override
    public void goToMinSdk() {
        finish();
        startActivity(new Intent(this, MinSDKActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onSplashResult(requestCode, resultCode, data);
    }
}
