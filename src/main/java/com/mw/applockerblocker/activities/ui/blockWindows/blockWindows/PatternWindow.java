/*
 * Pattern entry window on the window_pattern layout: a PatternLockView turns each completed
 * pattern into a string that goes to enterPassword, and a locked-out state disables the view.
 */
package com.mw.applockerblocker.activities.ui.blockWindows.blockWindows;

import android.content.Context;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.AbstractWindow;

import java.util.List;

public class PatternWindow extends AbstractWindow	{

    PatternLockView patternLockView;

    public PatternWindow(Context context, boolean isSystemAlert,boolean isPaidUser, int timeStartExpire) {
        super(context,R.layout.window_pattern, isSystemAlert,isPaidUser, timeStartExpire);
    }


    /**
     * After the base lockout handling, the pattern view is disabled and dimmed to 30% opacity.
     */
    @Override
    public void disableEnter() {
        super.disableEnter();
        patternLockView.setEnabled(false);
        patternLockView.setAlpha(0.3f);
    }

    @Override
    public void notMatchPasswords() {
        super.notMatchPasswords();
    }



    @Override
    public void onInit() {
        // disableEnter uses this field, so it needs onInit to have run first.
        patternLockView =  (PatternLockView) getBlockedView().findViewById(R.id.pattern_lock_view);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            // Only completion matters; start, progress and clear events are ignored.
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                String patternString = PatternLockUtils.patternToString(patternLockView, pattern);
                // Strings of two characters or fewer are dropped without calling enterPassword, so
                // a two-character string is ignored and a three-character one is submitted.
                if (!patternString.isEmpty() && patternString.length() > 2) {
                    enterPassword(PatternLockUtils.patternToString(patternLockView, pattern));
                }
            }

            @Override
            public void onCleared() {

            }
        });

        super.onInit();
    }
}
