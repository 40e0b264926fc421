/*
 * Base card view that inflates a shared layout with a coloured header holding an icon, a title, a
 * description and a switch. It reads its title, description, icon, header colour and switch colour
 * from XML attributes. Toggling the switch calls the onChangeWorkingStatus hook. Clicking the
 * header calls the onTopClick hook only while the accessibility service is enabled; otherwise it
 * shows an alert that can open the accessibility settings page. toBlackAndWhite swaps the header
 * between a grey gradient with a desaturated icon and the stored header colour.
 */
package com.mw.applockerblocker.activities.ui.main.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.dialog.Alerts;
import com.mw.applockerblocker.services.accessibility.AccessibilityHelper;

public class GeneralCard extends MaterialCardView {
    Context ctx;

    LinearLayout topContainer;

    ImageView imageView;
    MaterialTextView titleView, descriptionView;
    public CardSwitcher switchMaterial;
    LinearLayout imageContainer;

    private TurnOffListener turnOffListener;

    private String Tag = "LockNBlock_GeneralCard";

    /**
     * Null and 0 mean "not given": initAttrs skips applying them, and getTitle falls back to a
     * resource string.
     */
    String title = null;
    int icon = 0;
    int titleColor = 0;
    int switcherColor = 0;

    public interface TurnOffListener {
        void onChange(Boolean b_executeState);
    }

    public GeneralCard(Context context) {
        this(context, null);
    }

    public GeneralCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;

        // The layout is inflated without a parent and then added, so the findViewById calls below
        // search inside it.
        addView(inflate(context, R.layout.general_card, null));

        //init
        topContainer = findViewById(R.id.top_container);
        titleView = findViewById(R.id.title_view);
        descriptionView = findViewById(R.id.description_view);
        imageContainer = findViewById(R.id.image_container);
        imageView = findViewById(R.id.icon_view);
        switchMaterial = findViewById(R.id.switcher);

        //init attributes from constructor
        initAttrs(ctx, attrs);

        //notify about working status change
        switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Subclasses override onChangeWorkingStatus; AbstractAppsCard forwards the new
                // state to its apps view model.
                onChangeWorkingStatus(isChecked);
            }
        });

        topContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AccessibilityHelper accessibilityHelper = AccessibilityHelper.getInstance();

                // Checked on every click, so enabling the service later takes effect without
                // rebuilding the card.
                if(accessibilityHelper.isAccessibilityServiceEnabled(ctx)) {
                    onTopClick();
                } else {
                    Alerts.showAccessibilityAlert(ctx, new Alerts.onClickInterface(){
                        @Override
                        public void onClick() {
                            accessibilityHelper.openSettingsPage(ctx);
                        }
                    }, new Alerts.onClickInterface(){
                        // The second alert callback is empty, so that choice only closes the
                        // alert.
                        @Override
                        public void onClick() {
                            //nothing
                        }
                    });
                }
            }
        });
    }

    public LinearLayout getImageContainer() {
        return imageContainer;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Falls back to the app_title string when no xCardTitle attribute was supplied.
     */
    public String getTitle() {
        if(title == null)
            return ctx.getString(R.string.app_title);
        else
            return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Does nothing when attrs is null, as for a card built in code, so the layout's defaults and
     * the zero field values remain.
     */
    void initAttrs(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GeneralCard);
            String description = null;

            try{
                //try to init given attributes
                title = arr.getString(R.styleable.GeneralCard_xCardTitle);
                description = arr.getString(R.styleable.GeneralCard_xCardDescription);

                icon = arr.getResourceId(R.styleable.GeneralCard_xCardIcon, 0);

                // Missing colour attributes default to green. For example, a card without
                // xCardTitleColor gets a green header, so the zero check below skips only a colour
                // that resolves to 0 or one never read.
                titleColor = arr.getColor(R.styleable.GeneralCard_xCardTitleColor, Color.GREEN);
                switcherColor = arr.getColor(R.styleable.GeneralCard_xCardSwitcherColor, Color.GREEN);
            }catch (Exception e) {
                //something went wrong. Use default values
                FirebaseCrashlytics.getInstance().recordException(e);

                Log.i(Tag, e.toString());
            } finally {
                // Recycled in finally, so the TypedArray is returned even if reading an attribute
                // fails.
                arr.recycle();
            }

            //set assigned objects or default one
            if(title != null)
                titleView.setText(title);

            if(description != null)
                descriptionView.setText(description);

            if(icon != 0)
                imageView.setImageResource(icon);

            // A value of 0 would paint the header transparent, so it is treated as unset and the
            // layout background is kept.
            if(titleColor != 0)
                topContainer.setBackgroundColor(titleColor);

            if(switcherColor != 0) {
                // setCheckedColor only stores the colour; CardSwitcher applies it on its next
                // setChecked call.
                switchMaterial.setCheckedColor(switcherColor);
                switchMaterial.jumpDrawablesToCurrentState();
            }
        }
    }

    /**
     * Empty hook for subclasses, called from the switch listener with the new checked state.
     */
    public void onChangeWorkingStatus(Boolean b_isOnline) {}

    /**
     * Empty hook for subclasses, reached only after the accessibility check passes.
     */
    public void onTopClick() {}

    /**
     * Change background to black-white or color
     * @param b_toBlackAndWhite convert to grey scale (true) or not (false)
     */
    public void toBlackAndWhite(boolean b_toBlackAndWhite) {
        if(b_toBlackAndWhite) {
            // Grey gradient running from the top-left to the bottom-right corner, used as the
            // header background for a non-working card.
            GradientDrawable gradientDrawable =
                    new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR, new int[]
                            {getResources().getColor(R.color.lightGrey),
                                    getResources().getColor(R.color.darkGrey)});

            topContainer.setBackground(gradientDrawable);

            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 turns the icon greyscale.
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imageView.setColorFilter(filter);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 1 is the identity matrix, which restores the icon's original
            // colours.
            matrix.setSaturation(1);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imageView.setColorFilter(filter);

            // Restores the stored header colour. For a card built without attributes titleColor is
            // 0, so the header becomes transparent.
            topContainer.setBackgroundColor(titleColor);
        }
    }
}
