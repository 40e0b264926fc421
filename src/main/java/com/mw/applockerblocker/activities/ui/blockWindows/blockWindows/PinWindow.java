/*
 * PIN entry window on the window_pin layout: a PinLockView with attached indicator dots sends each
 * completed PIN to enterPassword, and a locked-out state detaches its listeners.
 */
package com.mw.applockerblocker.activities.ui.blockWindows.blockWindows;

import android.content.Context;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.AbstractWindow;

public class PinWindow extends AbstractWindow	{

    PinLockView pinLockView;

    public PinWindow(Context context, boolean isSystemAlert,boolean isPaidUser, int timeStartExpire) {
        super(context,R.layout.window_pin, isSystemAlert, isPaidUser,timeStartExpire);
    }


    /**
     * After the base lockout handling, the view is dimmed and its click, touch and PIN listeners
     * and indicator dots are detached, so completed PINs stop reaching enterPassword.
     */
    @Override
    public void disableEnter() {
        super.disableEnter();
        pinLockView.setAlpha(0.3f);
        pinLockView.setOnClickListener(null);
        pinLockView.setOnTouchListener(null);
        pinLockView.setPinLockListener(null);
        pinLockView.attachIndicatorDots(null);
    }

    @Override
    public void notMatchPasswords() {
        super.notMatchPasswords();
    }

    @Override
    public void onInit() {
        pinLockView =  getBlockedView().findViewById(R.id.pin_lock_view);
        IndicatorDots mIndicatorDots = getBlockedView().findViewById(R.id.indicator_dots);
        // disableEnter detaches these dots again when entry is locked out.
        pinLockView.attachIndicatorDots(mIndicatorDots);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                enterPassword(pin);
                // The view is reset after each submission, so a wrong PIN leaves an empty entry
                // for the next try.
                pinLockView.resetPinLockView();
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });
        super.onInit();
    }
}
