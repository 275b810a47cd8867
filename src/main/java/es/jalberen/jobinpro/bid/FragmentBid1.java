/*
 * Collects the bid price for a job. newInstance stores the maximum price in the fragment
 * arguments, and onAttach requires the host to implement OnFragmentInteractionListener.
 * onCreateView reads that maximum and uses it for the hint and help text. It then attaches a
 * watcher that reports the typed price to the host after every edit.
 */
package es.jalberen.jobinpro.bid;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.jalberen.jobinpro.R;

public class FragmentBid1 extends Fragment {

    private static final String PRICE_MAX = "PRICE_MAX";
    private int priceMax = 0;
    private OnFragmentInteractionListener mListener;

    public FragmentBid1() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked at attach time, so a host without the listener fails here with
        // ClassCastException and never reaches the first edit.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + getResources().getString(R.string.exception_message));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_bid_1, container, false);
        TextView tvSubtitle = view.findViewById(R.id.tvSubtitle);
        EditText etBid = view.findViewById(R.id.etBid);
        TextView tvBid1 = view.findViewById(R.id.tvBid1);

        Typeface tfRegular = Typeface.createFromAsset(getContext().getAssets(), "Hurme/Hurme-Regular.otf");
        tvSubtitle.setTypeface(tfRegular);
        etBid.setTypeface(tfRegular);
        tvBid1.setTypeface(tfRegular);

        etBid.addTextChangedListener(formWatcher);

        //Read the maximum price from the arguments.
        if (getArguments().containsKey(PRICE_MAX)) {
            priceMax = getArguments().getInt(PRICE_MAX);
        }

        // Zero means the job has no maximum. For example, with priceMax 120 the hint is built from
        // qtEuro with "120" and the text from bid13; with 0 the hint gets "-" and the text is
        // bid3.
        if (priceMax != 0) {
            etBid.setHint(getContext().getString(R.string.qtEuro, String.valueOf(priceMax)));
            tvBid1.setText(getContext().getString(R.string.bid13, String.valueOf(priceMax)));
        } else {
            etBid.setHint(getContext().getString(R.string.qtEuro, "-"));
            tvBid1.setText(R.string.bid3);
        }
        return view;
    }

    private TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String data = s.toString();
            // Integer.valueOf throws NumberFormatException for text that is not a valid int, such
            // as a value above 2147483647, and nothing here catches it.
            if(!data.isEmpty()) {
                mListener.onPriceInput(Integer.valueOf(data));
            }else{
                // An empty field reports -1, which BidActivity treats as no price entered yet.
                mListener.onPriceInput(-1);
            }
        }
    };

    /**
     * Implemented by the hosting activity, which receives each price change.
     */
    interface OnFragmentInteractionListener {
        void onPriceInput(int data);
    }

    /**
     * Puts the maximum price in the arguments, where onCreateView reads it.
     */
    public static FragmentBid1 newInstance(int priceMax) {
        FragmentBid1 f = new FragmentBid1();
        Bundle args = new Bundle();
        args.putInt(PRICE_MAX, priceMax);
        f.setArguments(args);
        return f;
    }
}
