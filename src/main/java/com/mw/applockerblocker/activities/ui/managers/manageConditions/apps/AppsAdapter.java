/*
 * Shows installed apps as checkable rows and tracks which ones are selected for blocking. The
 * adapter keeps two lists that hold the same App objects: apps holds everything it was given, and
 * filteredApps holds the rows currently shown, narrowed by search. Clicks, checkAll and uncheckAll
 * change blocked state on those shared objects. getApps reads the selection back from the full
 * list, so choices made under a filter survive when it is cleared. Each row's icon is fetched from
 * PackageManager in a task posted to the main looper.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.App;
import com.mw.applockerblocker.viewModel.classes.BlockedType;

import java.util.ArrayList;
import java.util.List;

class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ItemViewHolder> {

    /**
     * Full list, copied from the constructor argument so later changes to the caller's list do not
     * alter it; the App objects themselves are shared, not copied.
     */
    private List<App> apps;
    /**
     * Subset shown on screen; it is always built from apps, so every entry here is also an entry
     * there.
     */
    private List<App> filteredApps;
    private String Tag = "LockNBlock_ConditionsAdapter";
    private Context context;

    public AppsAdapter(Context context, List<App> apps) {
        this.context = context;
        this.apps = new ArrayList<>(apps);
        this.filteredApps = new ArrayList<>(apps);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conditions_items, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AppsAdapter.ItemViewHolder holder, int position) {
        // Positions index filteredApps, not apps, so the row count and content follow the current
        // search.
        final App app = filteredApps.get(position);
        holder.bind(app, position);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than FREE counts as checked here, so a click on a checked row
                // frees it and a click on a free row blocks it.
                int state = app.getBlockedType() != BlockedType.FREE
                        ? BlockedType.FREE
                        : BlockedType.BLOCKED;
                app.setBlockedType(state);
                notifyItemChanged(position, app);
                // If the full list holds several entries with the same package, each gets the new
                // state, so getApps sees one consistent choice for that package.
                for (App a : apps) {
                    if (app.getPkg().equals(a.getPkg())) {
                        a.setBlockedType(state);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredApps.size();
    }

    /**
     * Returns the package of every non-FREE app in the full list, including rows hidden by the
     * current search; a package held by two entries appears twice.
     */
    public List<String> getApps() {
        List<String> pkgs = new ArrayList<>();
        for (App app : apps) {
            if (app.getBlockedType() != BlockedType.FREE) {
                pkgs.add(app.getPkg());
            }
        }
        return pkgs;
    }

    /**
     * Case-insensitive substring match on the app name; for example the query "CALC" keeps an app
     * named "Calculator". A null or empty query shows the full list again.
     */
    public void search(String query) {
        if (query == null || query.equals("")) {
            filteredApps = new ArrayList<>(apps);
            notifyDataSetChanged();
            return;
        }
        List<App> newApps = new ArrayList<>();
        for (App app : apps) {
            if (app.getName().toLowerCase().contains(query.toLowerCase())) {
                newApps.add(app);
            }
        }
        filteredApps = new ArrayList<>(newApps);
        notifyDataSetChanged();
    }

    /**
     * Marks every app blocked, including those hidden by the search, then redraws all rows.
     */
    public void checkAll() {
        for (App a : filteredApps) {
            a.setBlockedType(BlockedType.BLOCKED);
        }
        for (App a : apps) {
            a.setBlockedType(BlockedType.BLOCKED);
        }
        notifyDataSetChanged();
    }

    /**
     * Counterpart of checkAll that frees every app, shown or hidden.
     */
    public void uncheckAll() {
        for (App a : filteredApps) {
            a.setBlockedType(BlockedType.FREE);
        }
        for (App a : apps) {
            a.setBlockedType(BlockedType.FREE);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once at creation, so each rebind only sets the text, icon and
     * checkbox.
     */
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

        /**
         * The lookup is posted to the main looper, so it still runs on the UI thread, only after
         * bind returns. If it fails, for example because the package is gone, the error is logged
         * and the default icon is shown, so a reused row does not keep the previous app's icon.
         */
        private void loadIcon(final Context context, final String pkg, final OnIconLoaded onIconLoaded) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                        onIconLoaded.onLoaded(pm.getApplicationIcon(info));
                    } catch (Exception e) {
                        Log.i(Tag, e.toString());
                        onIconLoaded.onLoaded(context.getPackageManager().getDefaultActivityIcon());
                    }
                }
            });

        }

        /**
         * Name and checkbox are set at once, while the icon arrives later through the posted
         * lookup. setChecked does not fire the click listener set in onBindViewHolder, so binding
         * never toggles state.
         */
        void bind(App app, int position) {
            this.position = position;
            Context context = view.getContext();
            appName.setText(app.getName());
            loadIcon(view.getContext(), app.getPkg(), new OnIconLoaded() {
                @Override
                public void onLoaded(Drawable icon) {
                    appIcon.setImageDrawable(icon);
                }
            });
            // Only BLOCKED shows as checked, while a click treats any non-FREE state as checked.
            checkBox.setChecked((app.getBlockedType() == BlockedType.BLOCKED));
        }

        /**
         * Callback through which loadIcon hands the icon, real or default, back to bind.
         */
        interface OnIconLoaded {
            void onLoaded(Drawable icon);
        }
    }

}
