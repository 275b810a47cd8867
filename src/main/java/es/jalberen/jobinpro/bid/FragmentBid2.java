/*
 * Second bid step: it builds three availability radio options whose labels are computed from a
 * creation timestamp, and it reports the chosen option to the hosting activity as an integer code.
 * newInstance stores the timestamp in the arguments. onAttach captures the host as the listener.
 * onCreateView reads the timestamp, formats the three labels and wires the radio group. The host
 * must implement OnFragmentInteractionListener, because every selection change calls it directly.
 */
package es.jalberen.jobinpro.bid;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import es.jalberen.jobinpro.R;

import java.util.Calendar;

public class FragmentBid2 extends Fragment {

    /**
     * Host activity, set in onAttach; the radio listener calls it on every selection change.
     */
    private OnFragmentInteractionListener mListener;
    private static final String CREATED_AT = "CREATED_AT";

    /**
     * Codes sent to the listener are 0, 1 and 2 for the three options, and -1 when no known button
     * is checked.
     */
    private static final int NONE = -1;
    private static final int UN_24 = 0;
    private static final int BT_24 = 1;
    private static final int OV_48 = 2;

    public FragmentBid2() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the listener fails at once, instead of
            // failing later on the first selection.
            throw new ClassCastException(context.toString()
                    + getResources().getString(R.string.exception_message));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_bid_2, container, false);

        RadioGroup rgMain = view.findViewById(R.id.rdgMain);
        RadioButton rbAvailability1 = view.findViewById(R.id.rdb1);
        RadioButton rbAvailability2 = view.findViewById(R.id.rdb2);
        RadioButton rbAvailability3 = view.findViewById(R.id.rdb3);

        Typeface textFont = Typeface.createFromAsset(getContext().getAssets(), "Hurme/Hurme-Regular.otf");
        rbAvailability1.setTypeface(textFont);
        rbAvailability2.setTypeface(textFont);
        rbAvailability3.setTypeface(textFont);

        /*Colocamos la fecha de las opciones de disponibilidad*/

        Calendar calendar = Calendar.getInstance();

        // Without a stored timestamp, the labels count from the current time.
        if (getArguments().containsKey(CREATED_AT)) {
            calendar.setTimeInMillis(getArguments().getLong(CREATED_AT));
        }

        // Pixel size used for the smaller trailing part of each label.
        int widthSpan = getContext().getResources().getDimensionPixelSize(R.dimen.vertical_register_tick_width);

        //Colocamos el text de la opción 1
        calendar.add(Calendar.HOUR, 24);
        // calendar now holds the timestamp plus 24 hours; for a creation time of 22:30 on 31
        // December, this option shows 22:30 on 1 January of the next year.
        int minute1 = calendar.get(Calendar.MINUTE);
        int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        int month1 = calendar.get(Calendar.MONTH) + 1; //empieza en 0
        int year1 = calendar.get(Calendar.YEAR);

        String sRbAvailability1 = getString(R.string.bid22, hour1, minute1, day1, month1, year1);
        SpannableString sSRbAvailability1 = new SpannableString(sRbAvailability1);
        // From character 18 to the end, the text is resized here and coloured silver below;
        // setSpan throws if the formatted text is shorter than 18 characters.
        sSRbAvailability1.setSpan(new AbsoluteSizeSpan(widthSpan), 18, sRbAvailability1.length(), 0);
        final ForegroundColorSpan fce1 = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.silver));
        sSRbAvailability1.setSpan(fce1, 18, sRbAvailability1.length(), 0);
        rbAvailability1.setText(sSRbAvailability1);



        //Colocamos el text de la opción 2
        calendar.add(Calendar.HOUR, 24);
        // The same calendar is advanced again, so this option is 48 hours after the timestamp, for
        // example 22:30 on 2 January in the example above.
        int minute2 = calendar.get(Calendar.MINUTE);
        int hour2 = calendar.get(Calendar.HOUR_OF_DAY);
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        int month2 = calendar.get(Calendar.MONTH) + 1; //empieza en 0
        int year2 = calendar.get(Calendar.YEAR);

        String sRbAvailability2 = getString(R.string.bid23, hour2, minute2, day2, month2, year2);
        SpannableString sSRbAvailability2 = new SpannableString(sRbAvailability2);
        // For this string, the styled tail starts at character 20.
        sSRbAvailability2.setSpan(new AbsoluteSizeSpan(widthSpan), 20, sRbAvailability2.length(), 0);
        final ForegroundColorSpan fce2 = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.silver));
        sSRbAvailability2.setSpan(fce2, 20, sRbAvailability2.length(), 0);
        rbAvailability2.setText(sSRbAvailability2);


        //Colocamos el text de la opción 3
        String sRbAvailability3 = getString(R.string.bid24, day2, month2, year2);
        SpannableString sSRbAvailability3 = new SpannableString(sRbAvailability3);
        sSRbAvailability3.setSpan(new AbsoluteSizeSpan(widthSpan), 16, sRbAvailability3.length(), 0);
        final ForegroundColorSpan fce3 = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.silver));
        sSRbAvailability3.setSpan(fce3, 16, sRbAvailability3.length(), 0);
        rbAvailability3.setText(sSRbAvailability3);


        rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each checked id maps to its code; clearing the group reports -1 through the
                // default branch.
                switch (checkedId) {
                    case R.id.rdb1:
                        mListener.onAvailabilityInput(UN_24);
                        break;
                    case R.id.rdb2:
                        mListener.onAvailabilityInput(BT_24);
                        break;
                    case R.id.rdb3:
                        mListener.onAvailabilityInput(OV_48);
                        break;
                    default:
                        mListener.onAvailabilityInput(NONE);
                        break;
                }
            }
        });

        return view;
    }

    /**
     * createdAt is unboxed for putLong, so a null value throws a NullPointerException; the value
     * is in milliseconds since the epoch, as setTimeInMillis reads it.
     */
    public static FragmentBid2 newInstance(Long createdAt) {

        FragmentBid2 fragment = new FragmentBid2();
        Bundle args = new Bundle();
        args.putLong(CREATED_AT, createdAt);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Implemented by the hosting activity to receive the availability code on each selection.
     */
    interface OnFragmentInteractionListener {
        void onAvailabilityInput(int onAvailabilityInput);
    }
}
