/*
 * Shows the opening tutorial slide, which takes no arguments. It sets the sign-in motto in an
 * extra-bold font and colours its tail in the app accent colour.
 */
package es.jalberen.jobinpro.signIn.tutorial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import es.jalberen.jobinpro.R;

public class FragmentSlideTutorialFirst extends Fragment {

    /**
     * The factory passes no arguments. As with the other slides, the instance is retained across
     * configuration changes.
     */
    public static FragmentSlideTutorialFirst newInstance () {
        FragmentSlideTutorialFirst fragment = new FragmentSlideTutorialFirst();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_content_tutorial_first, container, false);

        TextView tvTutorial = rootView.findViewById(R.id.tvTutorial);

        Typeface regular = Typeface.createFromAsset (getContext().getAssets() , "Montserrat/Montserrat-ExtraBold.ttf");
        tvTutorial.setTypeface(regular);

        regular = Typeface.createFromAsset (getContext().getAssets() , "Hurme/Hurme-Regular.otf");

        // Highlight the tail of the motto from character 29 onwards
        SpannableStringBuilder str = new SpannableStringBuilder(getString(R.string.lemaSignIn));
        // The span runs from index 29 to the end, so a motto shorter than 29 characters makes
        // setSpan throw. With INCLUSIVE_INCLUSIVE, text inserted at either edge of the span also
        // takes the colour.
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.colorJobin)), 29, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvTutorial.setText(str);

        return rootView;
    }
}
