package com.mw.applockerblocker.activities.ui.tutorial;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.mw.applockerblocker.R;

import java.util.ArrayList;

public class Walkthrough {

    String Tag = "LockNBlock_Walkthrough";
    TapTargetSequence tapTargetSequence;
    private onStepListener mOnStepListener;

    private int titleSize = 30;
    private int descriptionSize = 20;

    public Walkthrough(ArrayList<ViewTutorial> viewTutorials, Activity activity) {

        ArrayList<TapTarget> tapTargets = new ArrayList<>();
        for (ViewTutorial viewTutorial : viewTutorials) {
            if (viewTutorial.getView() != null) {
                if (viewTutorial.getDescription() == null) {
                    tapTargets.add(getTarget(viewTutorial.getView(), viewTutorial.getTitle(), viewTutorial.getSize()));
                } else {
                    tapTargets.add(getTarget(viewTutorial.getView(), viewTutorial.getTitle(), viewTutorial.getDescription(), viewTutorial.getSize()));
                }
            } else if (viewTutorial.getToolbar() != null) {
                if (viewTutorial.getDescription() == null) {
                    tapTargets.add(getTarget(viewTutorial.getToolbar(), viewTutorial.getMenuItem(), viewTutorial.getTitle(), viewTutorial.getSize()));
                } else {
                    tapTargets.add(getTarget(viewTutorial.getToolbar(), viewTutorial.getMenuItem(), viewTutorial.getTitle(), viewTutorial.getDescription(), viewTutorial.getSize()));
                }
            }
        }

        if (tapTargets.size() == 0) {
            return;
        }

        tapTargetSequence = new TapTargetSequence(activity)
                .targets(tapTargets)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        if (mOnEndListener != null) {
                            mOnEndListener.onEnd();
                        }
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        if (mOnStepListener != null) {
                            mOnStepListener.onStep(lastTarget.id());
                        }
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        if (mOnEndListener != null) {
                            mOnEndListener.onEnd();
                        }
                    }
                });
    }

    private TapTarget getTarget(View view, String title, int size) {
        return TapTarget.forView(view, title)
                .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(titleSize)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(descriptionSize)            // Specify the size (in sp) of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(size);
    }

    private TapTarget getTarget(View view, String title, String description, int size) {
        return TapTarget.forView(view, title, description)
                .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(titleSize)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(descriptionSize)            // Specify the size (in sp) of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(size);
    }

    private TapTarget getTarget(Toolbar toolbar, int itemID, String title, int size) {
        return TapTarget.forToolbarMenuItem(toolbar, itemID, title)
                .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(titleSize)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(descriptionSize)            // Specify the size (in sp) of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(size);
    }

    private TapTarget getTarget(Toolbar toolbar, int itemID, String title, String description, int size) {
        return TapTarget.forToolbarMenuItem(toolbar, itemID, title, description)
                .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(titleSize)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(descriptionSize)            // Specify the size (in sp) of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(size);
    }



    private onEndListener mOnEndListener;

    public interface onEndListener {
        void onEnd();
    }

    public void setOnEndListener(onEndListener onEndListener) {
        mOnEndListener = onEndListener;
    }

    public interface onStepListener {
        void onStep(int id);
    }

    public void setOnStepListener(onStepListener onStepListener) {
        mOnStepListener = onStepListener;
    }

    public void start() {
        if (this.tapTargetSequence != null) {
            tapTargetSequence.start();
        }
    }

}
