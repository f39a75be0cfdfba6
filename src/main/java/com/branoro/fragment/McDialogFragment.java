package com.branoro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a ready-made Dialog through a DialogFragment, so it is dismissed with its host instead
 * of leaking the window.
 */
public class McDialogFragment extends DialogFragment {

    private static final String TAG = "McDialogFragment";

    private Dialog dialog;
    private DialogInterface.OnDismissListener onDismissListener;

    public static McDialogFragment newInstance(Dialog dialog) {
        return newInstance(dialog, null);
    }

    public static McDialogFragment newInstance(Dialog dialog, DialogInterface.OnDismissListener onDismissListener) {
        McDialogFragment fragment = new McDialogFragment();
        fragment.dialog = dialog;
        fragment.onDismissListener = onDismissListener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            // Recreated by the system after a process restart: the Dialog did not survive, so
            // this fragment goes away with an empty one.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    /**
     * Shows the dialog; also after the host saved its state, when show() would throw.
     */
    public void showDialog(FragmentManager manager) {
        manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    public void show(FragmentManager manager) {
        showDialog(manager);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialogInterface);
        }
    }
}
