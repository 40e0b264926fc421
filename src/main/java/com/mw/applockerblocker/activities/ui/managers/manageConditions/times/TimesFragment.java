/*
 * Hosts the time-period editor: it reads a starting list from its arguments, shows it through
 * TimesAdapter, and opens TimeDialog either for a new period from the floating button or for an
 * existing one when a row is tapped. The isEditing flag, set by the entry point just before the
 * dialog opens, decides whether the dialog's result replaces the tapped period or is added as a
 * new one. The save menu action passes a copy of the adapter's list to the host activity, if it
 * implements OnTimesSave, and then goes back.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.times;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.components.TimeDialog;
import com.mw.applockerblocker.viewModel.classes.TimePeriod;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TimesFragment extends Fragment {

    private ArrayList<TimePeriod> times = new ArrayList<>();
    private String Tag = "LockNBlock_TimesFragment";

    LinearLayout noTimes;
    RecyclerView recyclerView;
    TimesAdapter mAdapter;
    OnTimesSave onTimesSave;
    private boolean isEditing = false;

    public TimesFragment() {
    }

    public static TimesFragment newInstance(ArrayList<TimePeriod> times) {
        TimesFragment fragment = new TimesFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable under "times", which onCreate reads back with the same key.
        bundle.putSerializable("times", times);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showTimeDialog(TimePeriod period) {
        // period is both the dialog's starting value and, when editing, the entry to replace, so
        // the same object is handed to replaceTime.
        TimeDialog timeDialog = new TimeDialog(getView(), period);
        timeDialog.setOnTimeListener(new TimeDialog.OnTime() {
            @Override
            public void onTime(TimePeriod timePeriod) {
                // Replace and add both re-sort in the adapter, so the result lands at its
                // start-value position.
                if (isEditing) mAdapter.replaceTime(period, timePeriod);
                else mAdapter.addTime(timePeriod);
                // Reset after each result so a later dialog adds unless a row tap sets the flag
                // again.
                isEditing = false;
                // A result leaves at least one row, so the list is shown and the empty state
                // hidden.
                noTimes.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        timeDialog.show();
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        if (context instanceof OnTimesSave) {
            onTimesSave = (OnTimesSave) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Casts back the list that newInstance stored under the same key.
            times = (ArrayList<TimePeriod>) getArguments().getSerializable("times");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull @NotNull Menu menu, @NonNull @NotNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conditions_categories, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Sends a copy of the adapter's current periods, then leaves through the
                // activity's back handling; returning false leaves the click unconsumed.
                if (onTimesSave != null) onTimesSave.onTimes(mAdapter.getTimes());
                getActivity().onBackPressed();
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conditions_times, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();

        noTimes = view.findViewById(R.id.no_times_layout);
        FloatingActionButton fab = view.findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.times_list);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mAdapter = new TimesAdapter(getActivity(), times);
        recyclerView.setAdapter(mAdapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before opening so the new blank TimePeriod is added, even if an earlier
                // edit dialog ended without a result.
                isEditing = false;
                showTimeDialog(new TimePeriod());
            }
        });

        if (times.size() > 0) {
            noTimes.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // onEdit sets isEditing before opening the dialog with the tapped period, pairing with the
        // replace branch in showTimeDialog.
        mAdapter.setAdapterEvents(new TimesAdapter.AdapterEvents() {
            @Override
            public void onNoTimes() {
                noTimes.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onEdit(TimePeriod period) {
                isEditing = true;
                showTimeDialog(period);
            }
        });

    }

    public interface OnTimesSave {
        void onTimes(List<TimePeriod> times);
    }

}
