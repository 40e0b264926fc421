// Small working replacement for PinLockView (com.andrognito.pinlockview, not on Maven Central): a
// keypad of plain buttons, 1-9, 0 and delete. Each change is reported to the listener, and the PIN
// is complete at 4 digits; attached indicator dots show how many digits are entered. Inflatable
// from XML or built in code; uses no resources.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    static final int PIN_LENGTH = 4;
    private static final String DELETE = "\u2190";
    private String pin = "";
    private PinLockListener pinLockListener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    /**
     * The PIN length is fixed at 4 and no XML attributes are read, unlike the library, where
     * pinLength and the keypad's look come from the layout.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                addView(row);
            }
            Button button = new Button(context);
            button.setText(keys[i]);
            button.setTextSize(24);
            button.setVisibility(keys[i].isEmpty() ? INVISIBLE : VISIBLE);
            if (keys[i].equals(DELETE)) button.setContentDescription("Delete");
            final String key = keys[i];
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key);
                }
            });
            row.addView(button, new LayoutParams(size, size));
        }
    }

    private void onKey(String key) {
        if (key.equals(DELETE)) {
            if (pin.isEmpty()) return;
            pin = pin.substring(0, pin.length() - 1);
        } else if (pin.length() < PIN_LENGTH) {
            pin = pin + key;
        } else {
            return;
        }
        if (indicatorDots != null) indicatorDots.updateDot(pin.length());
        if (pinLockListener == null) return;
        if (pin.isEmpty()) {
            pinLockListener.onEmpty();
        } else if (pin.length() == PIN_LENGTH) {
            pinLockListener.onComplete(pin);
        } else {
            pinLockListener.onPinChange(pin.length(), pin);
        }
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.pinLockListener = pinLockListener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
    }

    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) indicatorDots.updateDot(0);
    }
}
