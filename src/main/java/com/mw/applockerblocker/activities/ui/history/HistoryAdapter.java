package com.mw.applockerblocker.activities.ui.history;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.history.payloadViewer.PayloadDialogBuilder;
import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.HistoryViewModel;

import java.util.ArrayList;
import java.util.List;

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ItemViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until the filtered list first emits.
     */
    private List<History> historyList = new ArrayList<>();
    private HistoryViewModel viewModel;

    private String Tag = "LockNBlock_HistoryAdapter";


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView time;
        ImageView typeImage;
        ImageButton popupButton;
        int position;
        View view;

        private String Tag = "LockNBlock_HistoryItem";

        public ItemViewHolder(View parent) {
            super(parent);
            view = parent;

            appIcon = parent.findViewById(R.id.app_icon);
            appName = parent.findViewById(R.id.app_name);
            time = parent.findViewById(R.id.time);
            typeImage = parent.findViewById(R.id.type_image);
            popupButton = parent.findViewById(R.id.popup_button);


        }

        void bind(final History history, int position) {
            this.position = position;

            appName.setText(history.getName());
            time.setText(Utils.UnixTimeToDate(history.getTime()));
            // Re-set on every bind so a recycled row opens the popup for the entry it now shows.
            popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(history);
                }
            });

            setImageType(history);

            try {
                Context context = view.getContext();
                PackageManager packageManager = context.getPackageManager();
                // Lookup throws for packages no longer installed. The error is recorded in
                // Crashlytics, and the icon view is left empty.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(history.getPkg(), PackageManager.GET_META_DATA);
                Drawable icon = packageManager.getApplicationIcon(appInfo);
                appIcon.setImageDrawable(icon);
            } catch (Exception e) {
                appIcon.setImageDrawable(null);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(Tag, e.toString());
            }
        }

        void setImageType(History history) {
            // A type matching none of these cases leaves the image unchanged.
            switch (history.getType()) {
                case History.NOTIFICATION:
                    typeImage.setImageResource(R.drawable.ic_bell_blue);
                    break;
                case History.BLOCKED:
                    typeImage.setImageResource(R.drawable.ic_block_red_24dp);
                    break;
                case History.DELETE_ATTEMPT:
                    typeImage.setImageResource(R.drawable.ic_delete_forever_red_24dp);
                    break;
                case History.WRONG_PASSWORD:
                    typeImage.setImageResource(R.drawable.ic_wrong_password_red_24dp);
                    break;
                case History.PHOTO:
                    typeImage.setImageResource(R.drawable.ic_camera_green_24dp);
                    break;
                case History.PROTECTED:
                    typeImage.setImageResource(R.drawable.ic_lock_outline_darkyellow_24dp);
                    break;
                case History.OPENED:
                    typeImage.setImageResource(R.drawable.ic_eye_blue_24dp);
                    break;
            }
        }

        void showPopup(final History history) {
            // The popup is anchored to the row's button and rebuilt on every click.
            PopupMenu popupMenu = new PopupMenu(view.getContext(), popupButton);
            popupMenu.getMenuInflater().inflate(R.menu.history_default, popupMenu.getMenu());
            MenuItem actionButton = popupMenu.getMenu().findItem(R.id.action_button);

            // 3: failed password, 4: intruder photo
            boolean isOpenApp = true;
            // An entry needs both the matching type and a non-empty payload to get a payload
            // action. For example, a WRONG_PASSWORD entry with payload "" falls through to the
            // open-app action.
            if (history.getType() == History.WRONG_PASSWORD && !history.getPayload().equals("")) {
                actionButton.setTitle(R.string.show_password);
                isOpenApp = false;
            } else if (history.getType() == History.PHOTO && !history.getPayload().equals("")) {
                actionButton.setTitle(R.string.show_photo);
                isOpenApp = false;
            } else {
                actionButton.setTitle(R.string.open_app);
            }

            if (isOpenApp) {
                actionButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // An entry without a package name does nothing when tapped.
                        if (history.getPkg() != null)
                            startNewActivity(view.getContext(), history.getPkg());
                        return false;
                    }
                });
            } else {
                // The dialog builder is created when the popup opens, not when the item is tapped,
                // and is reused if the item is tapped.
                final PayloadDialogBuilder payloadDialogBuilder = new PayloadDialogBuilder(view.getContext(), history.getType(), history.getPayload());
                actionButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        payloadDialogBuilder.show();
                        return false;
                    }
                });
            }


            popupMenu.show();
        }

        public void startNewActivity(Context context, String pkg) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);//null pointer check in case package name was not found

            // PackageManager returns null when the package has no launchable activity or is not
            // installed.
            if (launchIntent == null) {
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse("market://details?id=" + pkg));
            }

            // Needed because the context may not be an activity; starting an activity from a
            // non-activity context requires a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }


    public HistoryAdapter(Context ctx, HistoryViewModel vm) {
        context = ctx;
        viewModel = vm;

        // The observer is registered only for an AppCompatActivity, which serves as the lifecycle
        // owner; with any other context the list stays empty.
        if (context instanceof AppCompatActivity) {
            vm.getFilteredHistoryList().observe((AppCompatActivity) context, new Observer<List<History>>() {
                @Override
                public void onChanged(List<History> history) {
                    // The emitted list replaces the old one wholesale, and every row is redrawn.
                    historyList = history;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public HistoryAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);

        ItemViewHolder vh = new ItemViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(historyList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }
}
