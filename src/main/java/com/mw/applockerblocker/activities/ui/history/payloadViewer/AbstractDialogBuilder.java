package com.mw.applockerblocker.activities.ui.history.payloadViewer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Base for dialogs built from views made in code. Child views are stacked in one centred column;
 * the dialog is created on the first show() and reused by later calls.
 */
public abstract class AbstractDialogBuilder {
    protected Context context;

    private LinearLayout container;
    private AlertDialog dialog;

    public AbstractDialogBuilder(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(32, 32, 32, 32);
    }

    protected void addChildView(View view) {
        container.addView(view);
    }

    public void show() {
        if (dialog == null)
            dialog = new AlertDialog.Builder(context).setView(container).create();
        dialog.show();
    }
}
