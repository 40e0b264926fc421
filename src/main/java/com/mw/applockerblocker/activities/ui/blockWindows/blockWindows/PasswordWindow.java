/*
 * Password entry window on the window_password layout: a text field and an enter button submit the
 * typed text through enterPassword, and a locked-out state disables both.
 */
package com.mw.applockerblocker.activities.ui.blockWindows.blockWindows;

import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.AbstractWindow;

public class PasswordWindow extends AbstractWindow {

    TextInputEditText passwordView;
    MaterialButton enterButton;

    public PasswordWindow(Context context, boolean isSystemAlert, boolean isPaidUser, int timeStartExpire) {
        super(context, R.layout.window_password, isSystemAlert, isPaidUser, timeStartExpire);
    }


    /**
     * After the base lockout handling, the field and button are disabled and dimmed to 30% opacity
     * so no further text can be submitted.
     */
    @Override
    public void disableEnter() {
        super.disableEnter();
        passwordView.setEnabled(false);
        passwordView.setAlpha(0.3f);
        enterButton.setEnabled(false);
        enterButton.setAlpha(0.3f);
    }

    @Override
    public void notMatchPasswords() {
        super.notMatchPasswords();
    }


    @Override
    public void onInit() {
        // disableEnter uses these fields, so it needs onInit to have run first.
        passwordView = (TextInputEditText) getBlockedView().findViewById(R.id.text_password);
        enterButton = (MaterialButton) getBlockedView().findViewById(R.id.enter_button);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null or empty text is ignored, so a click on an empty field never reaches
                // enterPassword.
                if (passwordView.getText() != null && passwordView.getText().toString().length() > 0) {
                    enterPassword(passwordView.getText().toString());
                }
            }
        });

        super.onInit();
    }
}
