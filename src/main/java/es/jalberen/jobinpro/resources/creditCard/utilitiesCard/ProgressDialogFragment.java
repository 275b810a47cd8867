/*
 * Indeterminate progress dialog shown while a card is being linked.
 */
package es.jalberen.jobinpro.resources.creditCard.utilitiesCard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    private static final String MESSAGE = "MESSAGE";

    /**
     * Only the resource id is stored; onCreateDialog turns it into text with getString, so the
     * text follows the current configuration.
     */
    public static ProgressDialogFragment newInstance(@StringRes int message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        // Indeterminate means no progress value is tracked, only a spinner, until the caller
        // dismisses the fragment.
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(requireArguments().getInt(MESSAGE)));
        return dialog;
    }
}
