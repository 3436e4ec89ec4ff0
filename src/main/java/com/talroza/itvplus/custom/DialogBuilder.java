/*
 * A DialogFragment that holds a message and an optional button, both set before show.
 * onCreateDialog turns them into an AlertDialog when the fragment needs its dialog.
 */
package com.talroza.itvplus.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A message dialog with an optional button whose press is handed to OnDialogNotifiCallback.
 */
public class DialogBuilder extends DialogFragment {
    /**
     * Starts empty, so a dialog shown without setMessage gets an empty message rather than null.
     */
    private String message = "";
    private String positiveText;
    private OnDialogNotifiCallback positiveCallback;

    public interface OnDialogNotifiCallback {
        void onButton1(Dialog dialog);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(String text, OnDialogNotifiCallback callback) {
        this.positiveText = text;
        this.positiveCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
        // With no callback set, no button is added, even if text was given.
        if (positiveCallback != null) {
            // getDialog returns the dialog this method creates, so the callback can cancel or
            // dismiss it.
            builder.setPositiveButton(positiveText, (dialogInterface, which) -> positiveCallback.onButton1(getDialog()));
        }
        return builder.create();
    }
}
