/*
 * Builds an OK/Cancel dialog with two stacked text fields, the first filled with the text given to
 * newInstance. The hosting activity must implement OnSubmitListener, because OK casts
 * getActivity() to it and passes both fields' text; a host without it throws ClassCastException.
 * Cancel only dismisses.
 */
package com.selnevio.recordereditor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnevio.recordereditor.R;

/**
 * Asks for a link's text (given: the selected text) and address, and hands both to the screen.
 */
public class LinkDialogFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity, which gets the typed title and address when OK is
     * pressed.
     */
    public interface OnSubmitListener {
        void onSubmit(String title, String url);
    }

    /**
     * The text is kept in the fragment's arguments, not a field, so it is still there when the
     * system recreates the fragment.
     */
    public static LinkDialogFragment newInstance(String linkText) {
        LinkDialogFragment fragment = new LinkDialogFragment();
        Bundle args = new Bundle();
        args.putString("linkText", linkText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout fields = new LinearLayout(getActivity());
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText title = new EditText(getActivity());
        title.setText(getArguments().getString("linkText"));
        final EditText url = new EditText(getActivity());
        url.setHint("http://");
        fields.addView(title);
        fields.addView(url);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.link_dialog_title)
                .setView(fields)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnSubmitListener) getActivity()).onSubmit(title.getText().toString(), url.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
