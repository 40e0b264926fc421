/*
 * A Material switch that tints its thumb and track with one colour when checked and another when
 * unchecked. The tint is applied in each constructor and again on every setChecked call. Both
 * colours start from resources and can be replaced through the setters, which only store the
 * colour until the next setChecked.
 */
package com.mw.applockerblocker.activities.ui.main.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mw.applockerblocker.R;

public class CardSwitcher extends SwitchMaterial {
    /**
     * Field initialisers run before each constructor body, so both colours are set by the time the
     * constructor calls changeColor.
     */
    private int checkedColor = getResources().getColor(R.color.blue);
    private int uncheckedColor = getResources().getColor(R.color.lightGrey);

    String Tag = "LockNBlock_CardSwitcher";


    public CardSwitcher(Context context) {
        super(context);
        changeColor(isChecked());
    }

    public CardSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeColor(isChecked());
    }

    public CardSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeColor(isChecked());
    }

    private void changeColor(boolean b_toChecked) {
        try {
            // MULTIPLY blends the colour into the existing drawables instead of replacing them. A
            // missing thumb or track leaves the switch unchanged.
            if(this.getThumbDrawable() != null && this.getTrackDrawable() != null) {
                if (b_toChecked) {
                    this.getThumbDrawable().setColorFilter(checkedColor, PorterDuff.Mode.MULTIPLY);
                    this.getTrackDrawable().setColorFilter(checkedColor, PorterDuff.Mode.MULTIPLY);
                } else {
                    this.getThumbDrawable().setColorFilter(uncheckedColor, PorterDuff.Mode.MULTIPLY);
                    this.getTrackDrawable().setColorFilter(uncheckedColor, PorterDuff.Mode.MULTIPLY);
                }
            }
        } catch (NullPointerException e) {
            Log.i(Tag, e.toString());
        }
    }

    @Override
    public void setChecked(boolean state) {
        super.setChecked(state);

        // Recolours after the superclass stores the state, so the tint always matches the new
        // checked value.
        changeColor(state);
    }

    public void setCheckedColor(int color) {
        this.checkedColor = color;
    }

    public void setUncheckedColor(int color) {
        this.uncheckedColor = color;
    }
}
