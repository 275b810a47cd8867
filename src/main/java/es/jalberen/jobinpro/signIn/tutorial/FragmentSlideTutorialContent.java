/*
 * Shows one tutorial slide made of three texts and an image. newInstance packs the values into the
 * argument Bundle, onCreate copies them into fields, and onCreateView puts them on the inflated
 * views, so the Bundle keys must match in both places.
 */
package es.jalberen.jobinpro.signIn.tutorial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;

public class FragmentSlideTutorialContent extends Fragment {

    private String title1;
    private String title2;
    private String title3;
    private int screen;

    /**
     * The Bundle keys written here are the ones onCreate reads back. A renamed key on one side
     * leaves the field null, or 0 for screen.
     */
    public static FragmentSlideTutorialContent newInstance (String title1, String title2, String title3, int screen) {
        Bundle args = new Bundle();
        args.putString("title1", title1);
        args.putString("title2", title2);
        args.putString("title3", title3);
        args.putInt("screen", screen);
        FragmentSlideTutorialContent fragment = new FragmentSlideTutorialContent();
        fragment.setArguments(args);
        // A retained instance keeps this same fragment object, with its fields, across
        // configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the titles stay null and screen stays 0.
        if (getArguments() != null) {
            title1 = getArguments().getString("title1");
            title2 = getArguments().getString("title2");
            title3 = getArguments().getString("title3");
            screen = getArguments().getInt("screen");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_content_tutorial_content, container, false);

        ImageView imTutorial = rootView.findViewById(R.id.imTutorial);

        TextView tvTutorial1 = rootView.findViewById(R.id.tvTutorial1);
        TextView tvTutorial2 = rootView.findViewById(R.id.tvTutorial2);
        TextView tvTutorial3 = rootView.findViewById(R.id.tvTutorial3);

        // The title uses the bold font and the two lower texts share one regular typeface object.
        // Both fonts are read from the assets each time the view is built.
        tvTutorial1.setTypeface(Typeface.createFromAsset (getContext().getAssets() , "Hurme/Hurme-Bold.otf"));

        Typeface regular = Typeface.createFromAsset (getContext().getAssets() , "Hurme/Hurme-Regular.otf");
        tvTutorial2.setTypeface(regular);
        tvTutorial3.setTypeface(regular);

        // String.valueOf turns a null title into the literal text "null" instead of throwing.
        tvTutorial1.setText(String.valueOf(title1));
        tvTutorial2.setText(String.valueOf(title2));
        tvTutorial3.setText(String.valueOf(title3));

        // screen is a drawable resource id. Picasso loads it asynchronously into the image view.
        Picasso.get().load(screen).into(imTutorial);

        return rootView;
    }
}
