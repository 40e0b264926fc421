/*
 * Block screen window built on the window_block layout, whose close button dismisses the window
 * through closeSelf.
 */
package com.mw.applockerblocker.activities.ui.blockWindows.blockWindows;

import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.AbstractWindow;

public class BlockWindow extends AbstractWindow {
    public BlockWindow(Context context, boolean isSystemAlert, boolean isPaidUser, int timeStartExpire) {
        super(context, R.layout.window_block,isSystemAlert, isPaidUser, timeStartExpire);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The button is found in the view from getBlockedView, and a click closes the window with
        // no password check.
        MaterialButton closeButton = getBlockedView().findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSelf();
            }
        });

        super.onInit();

    }
}
