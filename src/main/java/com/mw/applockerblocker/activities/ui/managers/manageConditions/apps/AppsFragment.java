/*
 * Lets the user pick which launcher apps to block, starting from the package names passed to
 * newInstance. onCreate reads those names, onViewCreated asks GetApps for the launcher apps, and
 * the loaded list becomes an AppsAdapter that replaces the loading view. The options menu filters
 * rows through search and blocks or frees all rows. On save it hands the selected package names to
 * the host activity's OnAppsSave callback and then navigates back. Until the app list arrives
 * mAdapter is null, so every menu action checks for it first.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.apps;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.App;
import com.mw.applockerblocker.viewModel.classes.BlockedType;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends Fragment {

    /**
     * Set only when the host activity implements OnAppsSave; otherwise save has no effect.
     */
    OnAppsSave onAppsSave;
    AppsAdapter mAdapter;
    /**
     * Package names that start out checked; onCreate replaces them with the "apps" argument.
     */
    private ArrayList<String> selectedApps = new ArrayList<>();
    private String Tag = "LockNBlock_AppsFragment";

    /**
     * Stores the starting selection under the "apps" key that onCreate reads back.
     */
    public static AppsFragment newInstance(ArrayList<String> apps) {
        AppsFragment fragment = new AppsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("apps", apps);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one App per launcher activity other than this app's own, marking it BLOCKED when its
     * package is in selectedApps. The work is posted to the main looper, so it runs on the UI
     * thread after the caller returns. If anything throws, the exception goes to Crashlytics and
     * the log and the callback is not called, so the loader stays visible.
     */
    public void GetApps(final Context context, final OnAppsLoaded onAppsLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<App> apps = new ArrayList<>();
                    PackageManager pm = context.getPackageManager();
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> packagesInfo;
                    // On API 23 and later MATCH_ALL asks the platform not to filter the results;
                    // older versions query with no flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        packagesInfo = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
                    } else {
                        packagesInfo = pm.queryIntentActivities(mainIntent, 0);
                    }
                    for (ResolveInfo ri : packagesInfo) {
                        // Skips activities of this app itself, so it is never offered for
                        // blocking.
                        if (!ri.activityInfo.packageName.equals(context.getPackageName())) {
                            String applicationName = ri.activityInfo.loadLabel(pm).toString();
                            int blocked = BlockedType.FREE;
                            // Scans the selected names for each activity; a package listed once or
                            // several times gets the same BLOCKED result.
                            for (String pkg : selectedApps) {
                                if (ri.activityInfo.packageName.equals(pkg)) {
                                    blocked = BlockedType.BLOCKED;
                                }

                            }
                            // An app with several launcher activities yields one entry per
                            // activity, all with the same package.
                            apps.add(new App(ri.activityInfo.packageName, applicationName, blocked));
                        }
                    }
                    onAppsLoaded.onLoaded(apps);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.i(Tag, e.toString());
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnAppsSave) {
            onAppsSave = (OnAppsSave) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Replaces the empty default with the names passed to newInstance.
            selectedApps = getArguments().getStringArrayList("apps");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_conditions_apps, menu);
        final SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the search field expand across the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                if (mAdapter != null) {
                    mAdapter.search(query);
                }
                // Returning false leaves the SearchView's own handling in place after the filter
                // has run.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (mAdapter != null) {
                    mAdapter.search(query);
                }
                return false;
            }
        });
        MenuItem menuItemSave = menu.findItem(R.id.action_save);

        menuItemSave.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Before GetApps delivers the list there is nothing to save, as with the items below.
                if (onAppsSave != null && mAdapter != null) {
                    // Sends only non-FREE packages from the full list, so selected rows hidden by
                    // the current search are still included.
                    onAppsSave.onApps(mAdapter.getApps());
                    getActivity().onBackPressed();
                }
                return false;
            }
        });

        // These items act on every app, not just the rows that match the current search.
        MenuItem unblockAllItem = menu.findItem(R.id.unblock_all);
        MenuItem blockAllItem = menu.findItem(R.id.block_all);
        MenuItem protectAllItem = menu.findItem(R.id.protect_all);

        unblockAllItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mAdapter != null) {
                    mAdapter.uncheckAll();
                }
                return false;
            }
        });

        blockAllItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mAdapter != null) {
                    mAdapter.checkAll();
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conditions_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        final LinearLayout loader = view.findViewById(R.id.loading_container);
        final RecyclerView recyclerView = view.findViewById(R.id.apps_list);
        // The list, its layout manager and its adapter are set up only inside the callback, so the
        // loader stays visible until GetApps delivers.
        GetApps(view.getContext(), new OnAppsLoaded() {
            @Override
            public void onLoaded(final List<App> apps) {
                loader.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The adapter gets the activity as its context; each row takes its context from
                // its own view.
                mAdapter = new AppsAdapter(getActivity(), apps);
                recyclerView.setAdapter(mAdapter);
            }
        });
    }

    /**
     * Internal hand-off from GetApps to onViewCreated.
     */
    interface OnAppsLoaded {
        void onLoaded(List<App> apps);
    }

    /**
     * Implemented by the host activity to receive the selected package names.
     */
    public interface OnAppsSave {
        void onApps(List<String> apps);
    }
}
