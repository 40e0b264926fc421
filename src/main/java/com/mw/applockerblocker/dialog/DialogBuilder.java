/*
 * Collects dialog settings through setters, then in create inflates the given layout and wires its
 * ok_button, cancel_button, icon_description and description views into an AppCompat AlertDialog.
 * The layout must contain those ids, because create looks them up and uses them without null
 * checks. Setters only store values, so they must be called before create. create returns the
 * dialog without showing it.
 */
package com.mw.applockerblocker.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.mw.applockerblocker.R;

public class DialogBuilder {
    private Context context;

    private int dialogLayout;
    private String title;
    private String message;
    private String positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonClickListener;
    private String negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonClickListener;
    /**
     * Defaults: cancelable, no icon (0), the normal window background, and a dim of 1f. create
     * reads a dim of 1f as "leave the window dim unchanged".
     */
    private boolean isCancelable = true;
    private int iconDescription = 0;
    private boolean isTransparentBackground = false;
    private float dimAmount = 1f;

    public DialogBuilder(Context context, int dialogLayout) {
        this.dialogLayout = dialogLayout;
        this.context = context;
    }

    public AlertDialog create() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Inflated with a null parent because the view is handed to the dialog through setView.
        View view = View.inflate(context, dialogLayout, null);

        final MaterialButton okButton = (MaterialButton) view.findViewById(R.id.ok_button);
        final MaterialButton cancelButton = (MaterialButton) view.findViewById(R.id.cancel_button);

        // Zero means no icon, so the image view keeps the visibility set in the layout. Any other
        // value is used as a drawable resource id.
        if(iconDescription != 0){
            ImageView iconDescriptionImageView = (ImageView) view.findViewById(R.id.icon_description);
            iconDescriptionImageView.setImageResource(iconDescription);
            iconDescriptionImageView.setVisibility(View.VISIBLE);
        }

        if(positiveButtonText != null)
            okButton.setText(positiveButtonText);

        // Without a negative label the cancel button is set to GONE, which is how single-button
        // dialogs are produced.
        if(negativeButtonText != null)
            cancelButton.setText(negativeButtonText);
        else cancelButton.setVisibility(View.GONE);

        if(message != null)
        {
            TextView descriptionTextView = ((TextView) view.findViewById(R.id.description));
            descriptionTextView.setText(message);
        }


        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(isCancelable);
        final AlertDialog dialog = alertDialogBuilder.create();

        // The window is only available once the dialog exists, so styling must follow create.
        // Exceptions are swallowed, so a styling failure still returns a working dialog.
        if(isTransparentBackground){
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }catch (Exception ignored){}
        }

        // Only values other than 1f are applied. For example, 0.3f gives a lighter dim, while the
        // default 1f leaves the window as it is.
        if(dimAmount != 1f){
            try {
                dialog.getWindow().setDimAmount(dimAmount);
            }catch (Exception ignored){}
        }

        if(negativeButtonClickListener != null)
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets BUTTON_NEGATIVE like a standard AlertDialog button and
                    // runs while the dialog is still open; the dialog is canceled afterwards.
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.cancel();
                }
            });

        // The ok button closes the dialog whether or not a positive listener was set.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveButtonClickListener != null)
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.cancel();
            }
        });


        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setIconDescription(int iconDescription) {
        this.iconDescription = iconDescription;
    }

    /**
     * Resource overloads resolve the text at once through the builder's context.
     */
    public void setMessage(int message) {
        this.message = (String)context.getText(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener) {
        this.negativeButtonText = (String)context.getText(negativeButtonText);
        this.negativeButtonClickListener = negativeButtonClickListener;
    }

    public void setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener) {
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonClickListener = negativeButtonClickListener;
    }

    public void setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener) {
        this.positiveButtonText = (String)context.getText(positiveButtonText);
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    public void setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener) {
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    public void setTitle(int title) {
        this.title = (String)context.getText(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransparentBackground(boolean transparentBackground) {
        isTransparentBackground = transparentBackground;
    }

}
