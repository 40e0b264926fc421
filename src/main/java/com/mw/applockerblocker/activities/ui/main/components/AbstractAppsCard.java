/*
 * Extends the base card with a row of chips showing how many apps are managed, the new-apps and
 * new-games counts, and the number of conditions, and keeps them in step with three view models.
 * The constructor inflates the chip layout into the base card's bottom container. setViewModel
 * must then be called with the view models and an activity, after which LiveData observers tied to
 * that activity's lifecycle update the chip texts, the switch state, the greyed header and each
 * chip's opacity. Switch toggles reach the apps view model through onChangeWorkingStatus, and its
 * card-working LiveData drives the switch and header in turn.
 */
package com.mw.applockerblocker.activities.ui.main.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.chip.Chip;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.AbstractAppsViewModel;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;
import com.mw.applockerblocker.viewModel.classes.AbstractNewAppsViewModel;

public class AbstractAppsCard extends GeneralCard{
    /**
     * Set only by setViewModel, so getActivity returns null until then.
     */
    private AppCompatActivity activity;

    private Chip appsAffectedChip;
    private Chip newAppsChip, newGamesChip;
    private Chip conditionsChip;

    AbstractAppsViewModel appsViewModel;
    AbstractNewAppsViewModel newAppsViewModel;
    AbstractConditionsViewModel conditionsViewModel;

    private String Tag = "LockNBlock_AbstractAppsCard";


    public AbstractAppsCard(Context context) {
        this(context, null);
    }

    public AbstractAppsCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        //inflate additional layout
        LinearLayout additionalLayout = findViewById(R.id.bottom_container);
        // The chip layout is inserted at index 0 so it comes before anything else already in the
        // bottom container.
        View chips = inflate(context, R.layout.card_chips_apps, null);
        additionalLayout.addView(chips, 0);

        //init
        appsAffectedChip = findViewById(R.id.apps_affected_chips);
        newAppsChip = findViewById(R.id.new_apps_chip);
        newGamesChip = findViewById(R.id.new_games_chip);
        conditionsChip = findViewById(R.id.conditions_chip);
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    @Override
    public void onChangeWorkingStatus(Boolean b_isOnline) {
        super.onChangeWorkingStatus(b_isOnline);

        // The view models stay null until setViewModel runs, so a toggle before then only reaches
        // the base class.
        if(appsViewModel != null)
            appsViewModel.setIsCardWorking(b_isOnline);
    }

    /**
     * Set view models for card and observe them
     * @param apps abstract apps object
     * @param newApps abstract new apps object
     */
    public void setViewModel(AbstractAppsViewModel apps, AbstractNewAppsViewModel newApps,
                             AbstractConditionsViewModel conditions, AppCompatActivity mActivity) {
        activity = mActivity;
        appsViewModel = apps;
        newAppsViewModel = newApps;
        conditionsViewModel = conditions;

        //init working status observer
        apps.getIsCardWorking().observe(mActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // setChecked fires the switch listener, which calls onChangeWorkingStatus and
                // writes the value back into the view model. Comparing first stops an equal value
                // from looping around again.
                if(switchMaterial.isChecked() != aBoolean)
                    switchMaterial.setChecked(aBoolean);

                toBlackAndWhite(!aBoolean);
            }
        });

        //init chips observers
        appsViewModel.getManagedCount().observe(mActivity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                // The view model uses -1 to mean every app. For example, -1 shows the chip_all
                // text and 5 shows "5".
                if(i == -1)//all apps
                    appsAffectedChip.setText(R.string.chip_all);
                else
                    appsAffectedChip.setText(String.valueOf(i));
            }
        });

        // Each chip gets its own mediator. Observing it with the activity is what makes the
        // mediator listen to its two sources.
        new newCountText(newAppsViewModel.getAllAppsStatus(), newAppsViewModel.getAppsCategoriesCount()).observe(mActivity, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                newAppsChip.setText(s);
            }
        });
        new newCountText(newAppsViewModel.getAllGamesStatus(), newAppsViewModel.getGamesCategoriesCount()).observe(mActivity, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                newGamesChip.setText(s);
            }
        });

        conditions.getConditionsCount().observe(mActivity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                conditionsChip.setText(String.valueOf(i));
            }
        });

        //init is working for every chip
        apps.getIsWorking().observe(mActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                // A chip whose part is not working is dimmed to 40% opacity rather than hidden.
                if(!isWorking)
                    appsAffectedChip.setAlpha((float) 0.4);
                else
                    appsAffectedChip.setAlpha(1);
            }
        });

        newApps.getIsWorking().observe(mActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if(!isWorking) {
                    newAppsChip.setAlpha((float) 0.4);
                    newGamesChip.setAlpha((float) 0.4);
                }
                else {
                    newAppsChip.setAlpha(1);
                    newGamesChip.setAlpha(1);
                }
            }
        });

        conditions.getIsWorking().observe(mActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if(!isWorking)
                    conditionsChip.setAlpha((float) 0.4);
                else
                    conditionsChip.setAlpha(1);
            }
        });
    }

    /**
     * Merges an "all" status with a category count into one chip label. A nonzero status shows the
     * chip_all text whatever the count is; a zero status shows the count. For example, status 0
     * with count 3 gives "3", and status 1 with count 3 gives the chip_all text.
     */
    class newCountText extends MediatorLiveData<String> {
        public newCountText(LiveData<Integer> allStatus, LiveData<Integer> count) {
            addSource(allStatus, new Observer<Integer>() {
                @Override
                public void onChanged(Integer i) {
                    // Each source's observer reads the other source's current value, so the label
                    // comes out the same whichever source changed last.
                    if(i != 0)
                        setValue(getOuterCard().getContext().getString(R.string.chip_all));
                    else
                        setValue(String.valueOf(count.getValue()));
                }
            });

            addSource(count, new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    if(allStatus.getValue() != 0)
                        setValue(getOuterCard().getContext().getString(R.string.chip_all));
                    else
                        setValue(String.valueOf(integer));
                }
            });
        }

        /**
         * Gives the inner LiveData the enclosing card, whose Context supplies the chip_all string.
         */
        final AbstractAppsCard getOuterCard() {
            return AbstractAppsCard.this;
        }
    }
}
