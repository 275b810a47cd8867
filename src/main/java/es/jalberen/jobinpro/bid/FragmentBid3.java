/*
 * Bid step that lists the job's requirements and reports whether the user ticks the acceptance
 * checkbox. newInstance puts the requirement strings in the arguments, and onCreateView shows them
 * through AdapterRequirements in a list with one row each. Each checkbox change is forwarded to
 * the host captured in onAttach.
 */
package es.jalberen.jobinpro.bid;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterRequirements;

import java.util.ArrayList;

public class FragmentBid3 extends Fragment {

    /**
     * Host activity, set in onAttach and called on each checkbox change.
     */
    private OnFragmentInteractionListener mListener;
    private static final String REQUIREMENTS = "REQUIREMENTS";

    public FragmentBid3() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host must implement the listener; otherwise attaching fails immediately with
            // this exception.
            throw new ClassCastException(context.toString()
                    + getResources().getString(R.string.exception_message));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_bid_3, container, false);

        RecyclerView rvRequirements = view.findViewById(R.id.recyclerRequirements);

        //Definición de los objetos gráficos
        CheckBox cbRequirements = view.findViewById(R.id.cbRequirements);

        //Definición de todos los tipos de letra
        Typeface textFont = Typeface.createFromAsset(getContext().getAssets(), "Hurme/Hurme-Regular.otf");
        cbRequirements.setTypeface(textFont);

        // A LinearLayoutManager is needed before the adapter can lay out the requirement rows.
        rvRequirements.setLayoutManager(new LinearLayoutManager(getContext()));

        // Without the key, no adapter is set and the list stays empty.
        if (getArguments().containsKey(REQUIREMENTS)) {
            AdapterRequirements adapterRequirements = new AdapterRequirements(getContext(), getArguments().getStringArrayList(REQUIREMENTS));
            rvRequirements.setAdapter(adapterRequirements);
        }


        cbRequirements.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both ticking and unticking are reported, so the host always holds the current
                // state.
                mListener.onRequirementsInput(isChecked);
            }
        });

        return view;
    }

    public static FragmentBid3 newInstance(ArrayList<String> requirements) {

        FragmentBid3 fragment = new FragmentBid3();
        Bundle args = new Bundle();
        args.putStringArrayList(REQUIREMENTS, requirements);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Implemented by the hosting activity; it receives the checkbox state on every change.
     */
    interface OnFragmentInteractionListener {
        void onRequirementsInput(boolean onRequirementsInput);
    }
}
