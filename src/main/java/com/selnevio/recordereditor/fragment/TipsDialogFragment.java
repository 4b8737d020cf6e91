/*
 * Shows the text given to newInstance as a support AlertDialog message with one OK button, whose
 * null listener just dismisses the dialog.
 */
package com.selnevio.recordereditor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.selnevio.recordereditor.R;

/**
 * A dialog showing a tip text, closed with OK.
 */
public class TipsDialogFragment extends DialogFragment {
    /**
     * The text goes into the arguments so that a recreated dialog still has its message.
     */
    public static TipsDialogFragment newInstance(String tips) {
        TipsDialogFragment fragment = new TipsDialogFragment();
        Bundle args = new Bundle();
        args.putString("tips", tips);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("tips"))
                .setPositiveButton(R.string.recorder_ok, null)
                .create();
    }
}
