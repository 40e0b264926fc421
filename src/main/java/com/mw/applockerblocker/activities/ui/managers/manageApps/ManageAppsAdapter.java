/*
 * Binds the view model's filtered app list to a grid of tiles. Each tile shows the app's name, its
 * installed icon, and a status button whose icon and colour follow the blocked type. The observer
 * replaces the whole list and redraws every tile. A tap sends the app's package and its current
 * type to the view model, which chooses the new status; the new status then returns to the grid
 * through the observed list.
 */
package com.mw.applockerblocker.activities.ui.managers.manageApps;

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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.AbstractAppsViewModel;
import com.mw.applockerblocker.viewModel.classes.App;
import com.mw.applockerblocker.viewModel.classes.BlockedType;

import java.util.ArrayList;
import java.util.List;

class ManageAppsAdapter extends RecyclerView.Adapter<ManageAppsAdapter.ItemViewHolder> {
    private String Tag = "LockNBlock_ManageAppsAdapter";
    private Context context;
    /**
     * Starts empty, so the grid has no items until the first emission arrives.
     */
    private List<App> appsList = new ArrayList<>();
    private AbstractAppsViewModel viewModel;

    public ManageAppsAdapter(Context context, LifecycleOwner owner, final AbstractAppsViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;

        // The list is only observed when the context is an AppCompatActivity. Otherwise it stays
        // empty and the grid shows nothing. The observer goes with the given owner.
        if (context instanceof AppCompatActivity) {
            viewModel.getFilteredAppsList().observe(owner, new Observer<List<App>>() {
                @Override
                public void onChanged(List<App> changedList) {
                    // The view model's list is kept by reference, and the full redraw ignores
                    // which entries actually changed.
                    appsList = changedList;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Backs the stable ids set by the fragment, so each App's unique id must be distinct
        // within the list.
        return appsList.get(position).getUniqueId();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // The App is captured at bind time, so a click sends the type shown on the tile. A later
        // emission rebinds the tile with fresh data.
        final App app = appsList.get(position);

        holder.bind(app, position);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current type rather than a target type; the view model decides what
                // comes next.
                viewModel.changeBlockedType(app.getPkg(), app.getBlockedType());
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Holds one tile's views, looked up once when it is created.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private String Tag = "LockNBlock_ManageAppsViewHolder";
        int position;
        View view;

        FrameLayout frameLayout;
        ImageButton blockButtonView;
        TextView nameView;
        ImageView iconView;

        /**
         * The lookup is posted to the main looper, so it runs on the UI thread after the current
         * bind returns. If the package is not found, the error is logged and the icon is cleared,
         * so a recycled view does not keep the earlier app's icon.
         */
        private void loadIcon(final Context context, final String pkg) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageManager packageManager = context.getPackageManager();

                        // An unknown package throws NameNotFoundException, which lands in the
                        // catch below.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                        Drawable icon = packageManager.getApplicationIcon(applicationInfo);

                        iconView.setImageDrawable(icon);
                    } catch (Exception err) {
                        iconView.setImageDrawable(null);
                        Log.i(Tag, err.toString());
                    }
                }
            });
        }

        public ItemViewHolder(View view) {
            super(view);

            this.view = view;
            frameLayout = view.findViewById(R.id.frame_layout);
            blockButtonView = view.findViewById(R.id.block_button);
            nameView = view.findViewById(R.id.app_name);
            iconView = view.findViewById(R.id.app_icon);
        }

        /**
         * When the name is null, the text and icon are left as they were; only the status button
         * is updated.
         */
        void bind(App app, int position) {
            this.position = position;
            setImageButtonBlockStatus(app);

            if (app.getName() != null) {
                nameView.setText(app.getName());

                loadIcon(view.getContext(), app.getPkg());
            }
        }

        /**
         * Maps each blocked type to an icon and a background shape: open lock on the default
         * shape, block sign on red, closed lock on yellow. Any other value leaves the button
         * unchanged.
         */
        void setImageButtonBlockStatus(App app) {
            Context context = view.getContext();

            // Blocked type: 0 = free, 1 = blocked, 2 = protected
            switch (app.getBlockedType()) {
                case BlockedType.FREE:
                    blockButtonView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock_open_white_24dp));
                    blockButtonView.setBackground(context.getResources().getDrawable(R.drawable.rounded_shape));
                    break;
                case BlockedType.BLOCKED:
                    blockButtonView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_block_white_24dp));
                    blockButtonView.setBackground(context.getResources().getDrawable(R.drawable.rounded_shape_red));
                    break;
                case BlockedType.PROTECTED:
                    blockButtonView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock_outline_white_24dp));
                    blockButtonView.setBackground(context.getResources().getDrawable(R.drawable.rounded_shape_yellow));
                    break;
            }
        }
    }
}
