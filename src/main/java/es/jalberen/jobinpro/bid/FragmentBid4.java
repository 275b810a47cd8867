/*
 * Summary bid step that shows the job title, the bid amount and the chosen availability. The title
 * is set once in onCreateView from the arguments written by newInstance. The amount and the
 * availability are read again from the arguments each time the fragment becomes visible, so values
 * added to the arguments after creation appear when the user reaches this page.
 */
package es.jalberen.jobinpro.bid;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.jalberen.jobinpro.R;

public class FragmentBid4 extends Fragment {

    /**
     * Public keys under which other code places the availability code and the bid amount into this
     * fragment's arguments; newInstance sets only the title.
     */
    public static final String AVAILABILITY = "AVAILABILITY";
    private static final String JOB_TITLE = "JOB_TITLE";
    public static final String BID = "BID";

    /**
     * Kept as fields because setUserVisibleHint updates them after the view exists.
     */
    private TextView tvBid4;
    private TextView tvBid6;


    public FragmentBid4() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_bid_4, container, false);

        //Definición de los objetos gráficos
        final TextView tvBid1 = view.findViewById(R.id.tvBid1);
        final TextView tvBid2 = view.findViewById(R.id.tvBid2);
        final TextView tvBid3 = view.findViewById(R.id.tvBid3);
        tvBid4 = view.findViewById(R.id.tvBid4);
        final TextView tvBid5 = view.findViewById(R.id.tvBid5);
        tvBid6 = view.findViewById(R.id.tvBid6);
        final TextView tvBid7 = view.findViewById(R.id.tvBid7);
        final TextView tvBid8 = view.findViewById(R.id.tvBid8);

        //Definición de todos los tipos de letra
        Typeface textBoldFont = Typeface.createFromAsset(getContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvBid1.setTypeface(textBoldFont);
        tvBid3.setTypeface(textBoldFont);
        tvBid5.setTypeface(textBoldFont);
        tvBid7.setTypeface(textBoldFont);

        Typeface textRegularFont = Typeface.createFromAsset(getContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvBid2.setTypeface(textRegularFont);
        tvBid4.setTypeface(textRegularFont);
        tvBid6.setTypeface(textRegularFont);
        tvBid8.setTypeface(textRegularFont);

        // Only the job title is filled in here.
        if (getArguments().containsKey(JOB_TITLE)) {
            tvBid2.setText(getArguments().getString(JOB_TITLE));
        }

        return view;
    }

    public static FragmentBid4 newInstance(String jobTitle) {

        FragmentBid4 fragment = new FragmentBid4();
        Bundle args = new Bundle();
        args.putString(JOB_TITLE, jobTitle);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs only when the fragment becomes visible, and it writes to tvBid4 and tvBid6, so
        // onCreateView must already have assigned them.
        if (isVisibleToUser) {
            if (getArguments().containsKey(BID)) {
                // The integer bid is turned into text and inserted into the qtEuro format.
                tvBid4.setText(getString(R.string.qtEuro, String.valueOf(getArguments().getInt(BID))));
            }

            if (getArguments().containsKey(AVAILABILITY)) {
                int availability = getArguments().getInt(AVAILABILITY);
                // Codes 0, 1 and 2 match the codes FragmentBid2 reports for its three options; any
                // other value, such as -1 for no choice, leaves the previous text.
                switch (availability) {
                    case 0:
                        tvBid6.setText(R.string.bid44);
                        break;
                    case 1:
                        tvBid6.setText(R.string.bid45);
                        break;
                    case 2:
                        tvBid6.setText(R.string.bid46);
                        break;
                }
            }
        }
    }
}
