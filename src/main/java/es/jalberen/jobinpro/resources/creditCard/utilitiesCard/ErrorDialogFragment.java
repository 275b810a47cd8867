/*
 * Error dialog with a title, a message and an accept button.
 */
package es.jalberen.jobinpro.resources.creditCard.utilitiesCard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Arguments keep the title and message, so a dialog recreated by the framework, which builds the
 * fragment through its no-argument constructor, shows the same content again.
 */
public class ErrorDialogFragment extends DialogFragment {
    private static final String TITLE = "TITLE";
    private static final String MESSAGE = "MESSAGE";

    /**
     * The title is a string resource id, resolved only when the dialog is built; the message is
     * ready-made text, such as an error returned by the server.
     */
    public static ErrorDialogFragment newInstance(@StringRes int title, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when the fragment was created without newInstance, so
        // newInstance is the way to build one.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getInt(TITLE))
                .setMessage(requireArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
