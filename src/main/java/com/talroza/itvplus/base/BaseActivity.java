/*
 * Gives every screen one call that shows a message in a closable dialog built with DialogBuilder.
 */
package com.talroza.itvplus.base;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.talroza.itvplus.R;
import com.talroza.itvplus.custom.DialogBuilder;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shows message in a dialog with a close button.
     */
    public void showDialog(String message) {
        DialogBuilder dialog = new DialogBuilder();
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
            @Override
            public void onButton1(Dialog dialog) {
                dialog.cancel();
            }
        });
        // The platform fragment manager is needed because DialogBuilder extends the framework
        // DialogFragment, not the AndroidX one. The empty tag means that dialogs shown this way
        // can't be told apart by tag.
        dialog.show(getFragmentManager(), "");
    }
}
