/*
 * Shows an indeterminate progress dialog whose title and message travel in the fragment arguments.
 * When the user cancels it, it reports this to the host activity if that activity implements
 * CancelListener.
 */
package com.melletix.k9.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class ProgressDialogFragment extends DialogFragment {
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_MESSAGE = "message";

    /**
     * The host activity implements this to learn that the dialog was cancelled rather than
     * dismissed by code.
     */
    public interface CancelListener {
        void onCancel(ProgressDialogFragment fragment);
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why the
     * title and message go into arguments instead of fields.
     */
    public ProgressDialogFragment() {

    }

    public static ProgressDialogFragment newInstance(String title, String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString(ARG_TITLE);
        String message = args.getString(ARG_MESSAGE);

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // The dialog is indeterminate because no progress value is ever set; it only spins until
        // it is dismissed.
        dialog.setIndeterminate(true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The activity may be null if the fragment is already detached. The listener is called
        // before the superclass handles the cancel.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CancelListener) {
            ((CancelListener) activity).onCancel(this);
        }
        super.onCancel(dialog);
    }
}
