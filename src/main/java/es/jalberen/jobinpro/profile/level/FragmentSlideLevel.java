/*
 * Builds one slide of the level explainer from an integer index passed as a fragment argument.
 * newInstance stores the index, onCreate reads it back, and onCreateView uses it to choose the
 * medal image, the title text and colour, and which requirement rows get a blue tick. Index 0 is
 * bronze, index 1 is silver, and any other value is gold. The back and next arrows call into the
 * hosting LevelActivity to move its pager, and they are hidden on the first and last slide. The
 * fragment therefore has to be hosted by a LevelActivity.
 */
package es.jalberen.jobinpro.profile.level;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;

public class FragmentSlideLevel extends Fragment {

    /**
     * -1 marks "no argument". It falls into the switch's default branch, so a missing index
     * renders the gold slide with both arrows visible.
     */
    private int index = -1;      //This model number will be passed in as an argument

    public static FragmentSlideLevel newInstance(int index) {
        FragmentSlideLevel fragment = new FragmentSlideLevel();

        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        fragment.setArguments(arguments);

        // The FragmentManager keeps this instance across configuration changes instead of
        // recreating it.
        fragment.setRetainInstance(true);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is read from the arguments rather than passed to a constructor, because the
        // framework re-creates fragments through a no-argument constructor and restores only their
        // arguments.
        index = (getArguments() != null ? getArguments().getInt("index") : -1);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_level, container, false);

        ImageView imMedal = view.findViewById(R.id.imMedal);
        TextView tvLevel = view.findViewById(R.id.tvLevel);
        TextView tvLevel1 = view.findViewById(R.id.tvLevel1);

        TextView tvLevel2 = view.findViewById(R.id.tvLevel2);
        TextView tvLevel3 = view.findViewById(R.id.tvLevel3);
        ImageView imLevel3 = view.findViewById(R.id.imLevel3);
        TextView tvLevel4 = view.findViewById(R.id.tvLevel4);
        ImageView imLevel4 = view.findViewById(R.id.imLevel4);
        TextView tvLevel5 = view.findViewById(R.id.tvLevel5);
        ImageView imLevel5 = view.findViewById(R.id.imLevel5);
        TextView tvLevel6 = view.findViewById(R.id.tvLevel6);
        ImageView imLevel6 = view.findViewById(R.id.imLevel6);

        RelativeLayout btBackLevel = view.findViewById(R.id.btBackLevel);
        RelativeLayout btNextLevel = view.findViewById(R.id.btNextLevel);

        // ---- Managing fonts
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvLevel.setTypeface(font);
        font = Typeface.createFromAsset(getContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvLevel1.setTypeface(font);
        tvLevel2.setTypeface(font);
        tvLevel3.setTypeface(font);
        tvLevel4.setTypeface(font);
        tvLevel5.setTypeface(font);
        tvLevel6.setTypeface(font);

        // Ticks accumulate by level. Bronze changes only the medal and the title. Silver turns
        // rows 3 and 4 white and ticks them. Gold does the same for rows 3 through 6. Rows 1 and 2
        // are never touched here, so they keep the look set in the layout.
        switch (index) {
            case 0:
                Picasso.get()
                        .load(R.drawable.ic_medal_bronze)
                        .into(imMedal);

                tvLevel.setText(R.string.jober);
                tvLevel.setTextColor(ContextCompat.getColor(getContext(), R.color.bronze));
                break;

            case 1:
                Picasso.get()
                        .load(R.drawable.ic_medal_silver)
                        .into(imMedal);

                tvLevel.setText(R.string.joberSilver);
                tvLevel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

                tvLevel3.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                Picasso.get()
                        .load(R.drawable.ic_tick_blue)
                        .into(imLevel3);

                tvLevel4.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                Picasso.get()
                        .load(R.drawable.ic_tick_blue)
                        .into(imLevel4);
                break;

            // Covers index 2 and any other value, including the -1 default.
            default:
                Picasso.get()
                        .load(R.drawable.ic_medal_gold)
                        .into(imMedal);

                tvLevel.setText(R.string.joberGold);
                tvLevel.setTextColor(ContextCompat.getColor(getContext(), R.color.goldMidium));

                tvLevel3.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                Picasso.get()
                        .load(R.drawable.ic_tick_blue)
                        .into(imLevel3);

                tvLevel4.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                Picasso.get()
                        .load(R.drawable.ic_tick_blue)
                        .into(imLevel4);

                tvLevel5.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                Picasso.get()
                        .load(R.drawable.ic_tick_blue)
                        .into(imLevel5);

                tvLevel6.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                Picasso.get()
                        .load(R.drawable.ic_tick_blue)
                        .into(imLevel6);
                break;
        }

        // The arrows match the three slides LevelActivity adds. Index 0 hides Back and index 2
        // hides Next, so index 1 shows both.
        if (index == 0) {
            btBackLevel.setVisibility(View.GONE);
        } else {
            btBackLevel.setVisibility(View.VISIBLE);
        }

        if (index == 2) {
            btNextLevel.setVisibility(View.GONE);
        } else {
            btNextLevel.setVisibility(View.VISIBLE);
        }

        // ---- Managing buttons
        btBackLevel.setOnClickListener(new managementButtons());
        btNextLevel.setOnClickListener(new managementButtons());

        return view;
    }


    // **********************************************************************************************
    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btBackLevel:
                    ((LevelActivity) getActivity()).setBackItem();
                    break;

                case R.id.btNextLevel:
                    ((LevelActivity) getActivity()).setNextItem();
                    break;

            }
        }
    }
}
