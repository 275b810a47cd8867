/*
 * Shows the entry screen: a paged tutorial with one dot indicator per page, a button that moves to
 * the next page, and a button that starts phone verification. The adapter's page count sizes the
 * dots array built by setUiPageViewController, and the page listener recolors those dots, so the
 * array has to exist before any page change arrives. When phone verification returns OK, the
 * result picks the next screen. A returned phone number leads to the name registration step,
 * anything else leads to the home screen, and this activity then finishes. A label marks builds
 * that point at the test server.
 */
package es.jalberen.jobinpro.signIn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.mvp.App;
import es.jalberen.jobinpro.resources.FragmentSlideAdapter;
import es.jalberen.jobinpro.signIn.register.RegisterNameActivity;
import es.jalberen.jobinpro.signIn.tutorial.FragmentSlideTutorialFirst;

public class SignInActivity extends AppCompatActivity {

    /**
     * Activity reference used as the context for intents started from the inner listener classes.
     */
    private Context mContext = this;

    private ViewPager vpSignIn;

    /**
     * Holds one dot per adapter page, built once in setUiPageViewController and indexed by page
     * position in onPageSelected.
     */
    private TextView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        vpSignIn = (ViewPager)findViewById(R.id.vpSignIn);
        TextView tvPruebas = (TextView)findViewById(R.id.tvPruebas);
        RelativeLayout btSignIn1 = (RelativeLayout)findViewById(R.id.btSignIn1);
        Button btSignIn2 = (Button)findViewById(R.id.btSignIn2);
        TextView tvVersion = (TextView)findViewById(R.id.tvVersion);
        TextView tvNVersion = (TextView)findViewById(R.id.tvNVersion);

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        btSignIn2.setTypeface(tf);
        tvNVersion.setTypeface(tf);

        tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvVersion.setTypeface(tf);

        tvNVersion.setText("5.3.3");

        final FragmentSlideAdapter adapter = new FragmentSlideAdapter(getSupportFragmentManager());
        adapter.addFragment(FragmentSlideTutorialFirst.newInstance());
        vpSignIn.setAdapter(adapter);
        // Kept final so the page listener and the dot builder use the same size; with the single
        // fragment added above it is 1.
        final int dotsCount = adapter.getCount();
        // Must run before the listener is attached, because onPageSelected indexes into dots.
        setUiPageViewController(dotsCount);
        vpSignIn.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset to the inactive color first, then only the selected position
                // is highlighted.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.backgroundFill));
                }
                dots[position].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blackJobin));

                // The advance button is hidden on the first and last page; with one page, position
                // 0 is both, so any selection hides it.
                if (position == 0 || position == adapter.getCount() - 1) {
                    btSignIn1.setVisibility(View.GONE);
                } else {
                    btSignIn1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Builds using the test server show a marker label; all others hide it.
        if(App.SERVER.equals(SashidoRepository.Server.TEST)) {
            tvPruebas.setText(getString(R.string.test));
        } else {
            tvPruebas.setVisibility(View.GONE);
        }

        managementButtons clickHandler = new managementButtons();
        btSignIn1.setOnClickListener(clickHandler);
        btSignIn2.setOnClickListener(clickHandler);
    }

    /**
     * Routes both sign-in buttons by view id.
     */
    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btSignIn1:
                    setNextItem();
                    break;
                case R.id.btSignIn2:
                    Intent intent = new Intent(mContext, PhoneVerificationActivity.class);
                    // Request code 1900 is matched in onActivityResult to read the verification
                    // result.
                    startActivityForResult(intent, 1900);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cambia la imagen al siguiente item
     */
    public void  setNextItem() {
        // Moves one page forward from the current one; ViewPager clamps an index past the last
        // page.
        vpSignIn.setCurrentItem(vpSignIn.getCurrentItem()+1);
    }

    /**
     * Recogemos el dato del teléfono
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1900 moves on; a cancelled verification leaves the user on
        // this screen.
        if (requestCode == 1900 && resultCode == RESULT_OK) {
            // A PHONE extra means a new registration: the number is forwarded to the name step
            // with FROM_HOME false. Without it the user goes straight home.
            if (data.hasExtra("PHONE")) {
                //Pedimos nombre y apellido
                Intent intent = new Intent(mContext, RegisterNameActivity.class);
                intent.putExtra("FROM_HOME", false);
                intent.putExtra("PHONE", data.getStringExtra("PHONE"));
                startActivity(intent);
            } else {
                startActivity(new Intent(mContext, HomeActivity.class));
            }
            // Finishing after either branch keeps back navigation from returning to sign-in.
            finish();
        }}

    /**
     * Prepara la cantidad de puntos
     */
    private void setUiPageViewController(int dotsCount) {
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.dotCounts);

        // With zero pages no dots are created and dots stays null.
        if (dotsCount > 0) {
            dots = new TextView[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new TextView(this);
                // The HTML entity renders a bullet character.
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(30);
                dots[i].setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.backgroundFill));
                dotsLayout.addView(dots[i]);
            }

            // The first dot starts highlighted to match the ViewPager's initial page 0.
            dots[0].setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.blackJobin));
        }
    }
}
