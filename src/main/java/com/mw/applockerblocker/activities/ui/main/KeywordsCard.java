/*
 * Keyword card built on GeneralCard instead of AbstractAppsCard. It adds a row of chips that show
 * the keyword count and the condition count. Nothing works until setViewModel supplies both view
 * models and the activity. Before that call, onTopClick opens nothing and onChangeWorkingStatus
 * only runs the base handling. After it, observers bound to the activity's lifecycle keep the
 * switch, the greyscale state and the chips in step with the view models, and a top click opens
 * KeywordsActivity with the view-model classes, the title and the color.
 */
package com.mw.applockerblocker.activities.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.google.android.material.chip.Chip;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.main.components.GeneralCard;
import com.mw.applockerblocker.activities.ui.managers.KeywordsActivity;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;
import com.mw.applockerblocker.viewModel.conditions.KeywordsConditionsViewModel;
import com.mw.applockerblocker.viewModel.keywords.KeywordsViewModel;

public class KeywordsCard extends GeneralCard {
    String Tag = "LockNBlock_KeyWordsCard";
    /**
     * The chips are looked up once in the constructor and then only updated by the observers in
     * setViewModel.
     */
    private Chip wordsChip, conditionsChip;
    AbstractConditionsViewModel conditionsViewModel;
    KeywordsViewModel wordsViewModel;
    /**
     * The activity stays null until setViewModel is called, and onTopClick checks for that before
     * it builds an intent.
     */
    private AppCompatActivity activity;

    public KeywordsCard(Context context) {
        this(context, null);
    }

    public KeywordsCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LinearLayout bottomContainer = findViewById(R.id.bottom_container);
        // The chip layout is put at index 0 so the chips come first in the bottom container. This
        // must happen before the findViewById calls below, or the chips would not be found.
        bottomContainer.addView(View.inflate(context, R.layout.card_chips_keywords, null), 0);

        wordsChip = findViewById(R.id.words_chip);
        conditionsChip = findViewById(R.id.conditions_chip);
    }

    @Override
    public void onChangeWorkingStatus(@NonNull Boolean isWorking) {
        // The card's working state is passed to both view models, through setIsCardWorking on the
        // keywords model and setIsWorking on the conditions model. A null check skips a model that
        // has not been set yet.
        super.onChangeWorkingStatus(isWorking);

        if (wordsViewModel != null)
            wordsViewModel.setIsCardWorking(isWorking);

        if (conditionsViewModel != null)
            conditionsViewModel.setIsWorking(isWorking);
    }

    @Override
    public void onTopClick() {
        super.onTopClick();

        if (activity != null) {
            Intent KeywordsIntent = new Intent(activity, KeywordsActivity.class);

            Bundle bundle = new Bundle();
            // As in the apps cards, view-model classes are passed instead of instances, here under
            // the keys keywordsViewModel and conditionsViewModel.
            bundle.putSerializable("keywordsViewModel", KeywordsViewModel.class);
            bundle.putSerializable("conditionsViewModel", KeywordsConditionsViewModel.class);
            bundle.putString("Title", this.getTitle());
            bundle.putInt("Color", getTitleColor());

            KeywordsIntent.putExtras(bundle);
            activity.startActivity(KeywordsIntent);
        }
    }

    /**
     * Each call registers a new set of five observers on the given view models, tied to the
     * lifecycle of the given activity.
     */
    public void setViewModel(@NonNull KeywordsViewModel wordsViewModel, @NonNull AbstractConditionsViewModel conditionsViewModel, @NonNull AppCompatActivity activity) {
        this.activity = activity;
        this.wordsViewModel = wordsViewModel;
        this.conditionsViewModel = conditionsViewModel;

        wordsViewModel.getIsCardWorking().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(@NonNull Boolean isWorking) {
                // The switch is set only when its state differs, so a switch that already matches
                // is not set again. The card turns greyscale whenever the value is false.
                if (switchMaterial.isChecked() != isWorking)
                    switchMaterial.setChecked(isWorking);
                toBlackAndWhite(!isWorking);
            }
        });

        // Each count is shown as plain text, for example 3 becomes "3".
        wordsViewModel.getKeywordsCount().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(@NonNull Integer integer) {
                wordsChip.setText(String.valueOf(integer));
            }
        });

        conditionsViewModel.getConditionsCount().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(@NonNull Integer integer) {
                conditionsChip.setText(String.valueOf(integer));
            }
        });

        wordsViewModel.getIsWorking().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(@NonNull Boolean working) {
                // A chip is dimmed to 0.4 alpha when its own model reports that it is not working.
                // This is separate from the card-level state observed above.
                if (!working)
                    wordsChip.setAlpha(.4f);
                else
                    wordsChip.setAlpha(1f);
            }
        });

        conditionsViewModel.getIsWorking().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(@NonNull Boolean working) {
                if (!working)
                    conditionsChip.setAlpha(.4f);
                else
                    conditionsChip.setAlpha(1f);
            }
        });
    }
}
