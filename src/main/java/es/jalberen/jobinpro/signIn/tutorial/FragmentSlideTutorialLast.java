/*
 * Shows the last tutorial slide. Five text views get bold or regular fonts, and a layout acting as
 * a button opens the phone dialer with the support number taken from the string resources.
 */
package es.jalberen.jobinpro.signIn.tutorial;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.jalberen.jobinpro.R;

public class FragmentSlideTutorialLast extends Fragment {

    public static FragmentSlideTutorialLast newInstance () {
        FragmentSlideTutorialLast fragment = new FragmentSlideTutorialLast();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_content_tutorial_last, container, false);

        TextView tvTutorial1 = rootView.findViewById(R.id.tvTutorial1);
        TextView tvTutorial2 = rootView.findViewById(R.id.tvTutorial2);
        TextView tvTutorial3 = rootView.findViewById(R.id.tvTutorial3);
        TextView tvTutorial4 = rootView.findViewById(R.id.tvTutorial4);

        // btTutorial2 is a LinearLayout used as a tappable button, not a Button widget.
        LinearLayout btTutorial2 = rootView.findViewById(R.id.btTutorial2);

        TextView tvTutorial6 = rootView.findViewById(R.id.tvTutorial6);

        // tvTutorial1 and tvTutorial3 share one bold typeface. tvTutorial2 and tvTutorial4 share
        // one regular typeface.
        Typeface bold = Typeface.createFromAsset (getContext().getAssets() , "Hurme/Hurme-Bold.otf");
        tvTutorial1.setTypeface(bold);
        tvTutorial3.setTypeface(bold);

        Typeface regular = Typeface.createFromAsset (getContext().getAssets() , "Hurme/Hurme-Regular.otf");
        tvTutorial2.setTypeface(regular);
        tvTutorial4.setTypeface(regular);
        // tvTutorial6 gets its own new instance of the same regular font instead of reusing the
        // regular variable.
        tvTutorial6.setTypeface(Typeface.createFromAsset (getContext().getAssets() , "Hurme/Hurme-Regular.otf"));

        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call. The "tel:" prefix makes Uri.parse build a telephone URI from the phoneUtil
        // string.
        btTutorial2.setOnClickListener(v -> {
            Intent i;
            i = new Intent();
            i.setAction(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + getResources().getString(R.string.phoneUtil)));
            startActivity(i);
        });

        return rootView;
    }
}
