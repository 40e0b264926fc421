/*
 * Ties the shared conditions view model to the keyword-conditions store. It also sets the tags
 * type to Conditions.TagsType.WORDS, both in the constructor.
 */
package com.mw.applockerblocker.viewModel.conditions;

import android.app.Application;

import androidx.annotation.NonNull;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;
import com.mw.applockerblocker.viewModel.classes.Conditions;

public class KeywordsConditionsViewModel extends AbstractConditionsViewModel {
    public KeywordsConditionsViewModel(@NonNull Application application) {
        super(application);
        setManager(Storage.getManageKeywordsConditions(getApplication()));
        setTagsType(Conditions.TagsType.WORDS);
    }
}
