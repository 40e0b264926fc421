/*
 * Compares two App lists for DiffUtil. Entries count as the same item when their package names
 * match, and as unchanged when both the name and the blocked type match. A null list counts as
 * empty.
 */
package com.mw.applockerblocker.activities.ui.managers.manageApps;

import androidx.recyclerview.widget.DiffUtil;

import com.mw.applockerblocker.viewModel.classes.App;

import java.util.List;

public class AppDiffCallback extends DiffUtil.Callback {
    List<App> oldList;
    List<App> newList;

    public AppDiffCallback(List<App> oldList, List<App> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        App oldApp = oldList.get(oldItemPosition);
        App newApp = newList.get(newItemPosition);

        // For example, the same package moving from free to blocked is reported as a change to one
        // item, not as a removal and an insertion.
        return oldApp.getName().equals(newApp.getName()) && oldApp.getBlockedType() == newApp.getBlockedType();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        App oldApp = oldList.get(oldItemPosition);
        App newApp = newList.get(newItemPosition);

        // The package name is the identity key.
        return oldApp.getPkg().equals(newApp.getPkg());
    }

    @Override
    public int getNewListSize() {
        // A null list reports size 0, so diffing against a missing list reads as a full insert or
        // removal.
        if (newList == null) {
            return 0;
        }

        return newList.size();
    }

    @Override
    public int getOldListSize() {
        if (oldList == null) {
            return 0;
        }

        return oldList.size();
    }
}
