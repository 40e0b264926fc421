/*
 * Error window that only supplies the window_block_error layout and keeps all of AbstractWindow's
 * behavior; BlockManager fills its text with the stopped-process message.
 */
package com.mw.applockerblocker.activities.ui.blockWindows.blockWindows;

import android.content.Context;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.AbstractWindow;

public class ErrorWindow extends AbstractWindow {
    public ErrorWindow(Context context,boolean isSystemAlert, boolean isPaidUser, int timeStartExpire ) {
        super(context, R.layout.window_block_error, isSystemAlert, isPaidUser, timeStartExpire);
    }

    @Override
    public void onInit() {
        super.onInit();
    }
}
