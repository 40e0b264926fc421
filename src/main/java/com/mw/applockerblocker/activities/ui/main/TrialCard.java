/*
 * A card that shows trial status text and hides itself when the trial view model says so. Tapping
 * its top area opens a trial alert whose second button forwards to an upgrade listener set by the
 * host. The constructor builds the views and the click handler; setViewModel must be called
 * afterwards to attach the LiveData observers to an activity's lifecycle.
 */
package com.mw.applockerblocker.activities.ui.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.google.android.material.card.MaterialCardView;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.dialog.Alerts;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.TrialViewModel;

public class TrialCard extends MaterialCardView {

    LinearLayout topContainer;
    TextView descriptionText;
    TrialViewModel trialViewModel;
    /**
     * Holds this card itself so the observer can change the card's own visibility.
     */
    MaterialCardView materialCardView;
    Activity activity;
    private OnUpgradeListener onUpgradeListener;
    String Tag = "LockNBlock_TrialCard";

    public TrialCard(@NonNull Context context){
        this(context,null);

    }

    /**
     * Inflates trial_card with no parent and adds it as a child of this card, so the clickable
     * area works even before setViewModel is called.
     */
    public TrialCard(final Context ctx, @Nullable AttributeSet attr){
        super(ctx, attr);
        final View view = View.inflate(ctx, R.layout.trial_card, null);
        materialCardView = this;

        descriptionText = view.findViewById(R.id.description_view);
        topContainer = view.findViewById(R.id.top_container);
        addView(view);

        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first button's action is empty; the second calls the upgrade listener only
                // if one has been set, so a tap before setOnUpgradeListener does nothing.
                Alerts.showTrialAlert(ctx, new Alerts.onClickInterface() {
                    @Override
                    public void onClick() {
                    }
                }, new Alerts.onClickInterface() {
                    @Override
                    public void onClick() {
                        if(onUpgradeListener != null){
                            onUpgradeListener.onClick();
                        }
                    }
                });
            }
        });
    }

    public void setOnUpgradeListener(OnUpgradeListener onUpgradeListener) {
        this.onUpgradeListener = onUpgradeListener;
    }

    /**
     * Observers follow the given activity's lifecycle, so updates stop once it is destroyed.
     * Calling this again adds another pair of observers.
     */
    public void setViewModel(TrialViewModel trialViewModel, AppCompatActivity activity){
        this.activity = activity;
        this.trialViewModel = trialViewModel;

        this.trialViewModel.isShowTrial().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                materialCardView.setVisibility(aBoolean ? VISIBLE : GONE);
            }
        });

        this.trialViewModel.getTrialTime().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer trialTime) {
                // The description is rebuilt from each new trial time value through
                // Utils.getTrialText.
                descriptionText.setText(Utils.getTrialText(trialTime, activity));
            }
        });
    }

    public interface OnUpgradeListener {
        void onClick();
    }

}
