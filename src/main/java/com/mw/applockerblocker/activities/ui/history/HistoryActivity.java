/*
 * Screen listing recorded history entries. The activity's view model feeds both a layout switch
 * and the adapter's rows. The options menu offers a settings entry and triggers a one-time
 * spotlight tutorial that points at that entry.
 */
package com.mw.applockerblocker.activities.ui.history;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.tutorial.ViewTutorial;
import com.mw.applockerblocker.activities.ui.tutorial.Walkthrough;
import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.viewModel.HistoryViewModel;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    HistoryAdapter mAdapter;

    String Tag = "LockNBlock_HistoryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.history);
        final ConstraintLayout historyLayout = findViewById(R.id.history_layout);
        final LinearLayout noHistoryLayout = findViewById(R.id.no_history_layout);


        // Scoped to this activity, so the adapter receives the same view model instance and
        // observes its filtered list.
        HistoryViewModel viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);

        recyclerView = findViewById(R.id.history_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new HistoryAdapter(this, viewModel);
        recyclerView.setAdapter(mAdapter);

        // Visibility follows getHistory, while the rows come from getFilteredHistoryList in the
        // adapter. An empty full history shows the no-history layout instead.
        viewModel.getHistory().observe(this, new Observer<List<History>>() {
            @Override
            public void onChanged(@Nullable final List<History> history) {
                if (history.size() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                    noHistoryLayout.setVisibility(View.GONE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                    noHistoryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Captured for the click listener, where this would refer to the listener object.
        HistoryActivity context = this;
        getMenuInflater().inflate(R.menu.search_menu_history, menu);

        menu.findItem(R.id.settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(context, SettingsActivity.class);
                // The new activity is started in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Returning false leaves the click to the menu's default handling as well.
                return false;
            }
        });

        // Started from here because the settings menu item view exists only after the menu is
        // inflated.
        tryStartTutorial();

        return true;
    }

    private void tryStartTutorial() {
        final HistoryActivity activity = this;
        // Posting defers the lookup until after the current pass, when the toolbar has laid out
        // the menu item view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The "history" flag is set before the view lookup, so the tutorial is
                    // attempted at most once even if the view is missing or the walkthrough
                    // throws.
                    SharedPreferences preferences = getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE);
                    boolean isTutorialPassed = preferences.getBoolean("history", false);
                    if (isTutorialPassed) {
                        return;
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("history", true);
                        editor.apply();
                    }

                    // Null when the settings item has no on-screen view of its own, for example
                    // when it sits in the overflow menu.
                    View settings = findViewById(R.id.settings);

                    if (settings == null)
                        return;

                    ArrayList<ViewTutorial> viewTutorials = new ArrayList<>();
                    viewTutorials.add(new ViewTutorial(
                            settings,
                            getString(R.string.spotlight_history_settings_title),
                            getString(R.string.spotlight_history_settings_description),
                            30));

                    Walkthrough walkthrough = new Walkthrough(viewTutorials, activity);
                    // The end callback has no work to do.
                    walkthrough.setOnEndListener(new Walkthrough.onEndListener() {
                        @Override
                        public void onEnd() {

                        }
                    });
                    walkthrough.start();
                } catch (
                        Exception e) {
                    Log.i(Tag, e.toString());
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treated as a back press, so up-navigation closes this screen the same way the back key
        // does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
