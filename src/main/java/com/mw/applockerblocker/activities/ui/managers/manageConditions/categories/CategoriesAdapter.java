/*
 * Lists either game or non-game categories as checkable rows and tracks which are selected for
 * blocking. The adapter keeps every category it is given but shows only those whose game flag
 * matches isGames. A checkbox click toggles blocked state on the shared Category objects.
 * getCategories reads the selection from the full list, so categories of the kind not shown keep
 * the state they arrived with.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.categories;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Category;

import java.util.ArrayList;
import java.util.List;

class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ItemViewHolder> {

    /**
     * Full list of both kinds; every shown row is an entry of this list.
     */
    private List<Category> categories;
    private List<Category> filteredCategories;
    private String Tag = "LockNBlock_ConditionsAdapter";
    private Context context;
    /**
     * Chooses which half is shown: true shows only games, false only the rest.
     */
    private boolean isGames;

    public CategoriesAdapter(Context context, List<Category> categories, boolean isGames) {
        this.context = context;
        this.categories = new ArrayList<>(categories);
        this.isGames = isGames;
        this.filteredCategories = new ArrayList<>();
        for (Category category : categories) {
            // For example, with isGames false a category whose isGame() is true stays in
            // categories but gets no row.
            if (category.isGame() == isGames) {
                filteredCategories.add(category);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conditions_items, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Returns the key of every non-FREE category, the hidden kind included, so the saved list
     * keeps selections of the other kind that were passed in.
     */
    public List<String> getCategories() {
        List<String> keys = new ArrayList<>();
        for (Category category : categories) {
            if (category.getBlockedType() != BlockedType.FREE) {
                keys.add(category.getKey());
            }
        }
        return keys;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriesAdapter.ItemViewHolder holder, int position) {
        final Category category = filteredCategories.get(position);
        holder.bind(category, position);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as for apps: any non-FREE state becomes FREE, and FREE becomes
                // BLOCKED.
                int state = category.getBlockedType() != BlockedType.FREE
                        ? BlockedType.FREE
                        : BlockedType.BLOCKED;
                category.setBlockedType(state);
                notifyItemChanged(position, category);
                // Keeps every entry in the full list with the same key in step with the clicked
                // one.
                for (Category a : categories) {
                    if (category.getKey().equals(a.getKey())) {
                        a.setBlockedType(state);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredCategories.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        int position;
        View view;
        private String Tag = "LockNBlock_AppsViewHolder";
        TextView appName;
        ImageView appIcon;
        CheckBox checkBox;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            appIcon = view.findViewById(R.id.app_icon);
            appName = view.findViewById(R.id.app_text);
            checkBox = view.findViewById(R.id.checkbox);
        }

        void bind(Category category, int position) {
            this.position = position;
            Context context = view.getContext();
            appName.setText(category.getName());
            try {
                // The icon name is resolved at run time as a drawable in this app's package. Any
                // exception is reported to Crashlytics and logged, and binding continues.
                int id = context.getResources().getIdentifier(category.getIconName(), "drawable", context.getPackageName());
                appIcon.setImageResource(id);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i("LockNBlock_ManageItem", e.toString());
            }
            // Only BLOCKED shows as checked.
            checkBox.setChecked((category.getBlockedType() == BlockedType.BLOCKED));
        }

        interface OnIconLoaded {
            void onLoaded(Drawable icon);
        }
    }

}
