/*
 * Backs the list of time-period rows, re-sorted by start value after each add, replace or removal
 * that leaves rows. Adding, replacing and any removal that leaves rows go through sortTimes, which
 * reorders the adapter's own copy and refreshes the view. Each row shows the period's text and an
 * icon chosen from its start value; tapping the icon or text asks the owner to edit that period
 * through AdapterEvents, and removing the last row calls onNoTimes instead of sorting.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.times;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.TimePeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class TimesAdapter extends RecyclerView.Adapter<TimesAdapter.ItemViewHolder> {

    private Context context;
    private List<TimePeriod> times;
    private String Tag = "LockNBlock_ConditionsAdapter";

     public TimesAdapter(Context context, List<TimePeriod> times) {
        this.context = context;
        // Copies the caller's list; the initial order is kept as given until the first add,
        // replace or removal re-sorts it.
        this.times = new ArrayList<>(times);
        notifyDataSetChanged();
    }

    private void sortTimes() {
         // Collections.sort is stable, so periods with equal start values keep their current
         // relative order.
         Collections.sort(times, new SortByTime());
         notifyDataSetChanged();
    }

    public void addTime(TimePeriod time) {
         // Index 0 matters only for ties: the new period lands ahead of existing ones with the
         // same start value, e.g. adding a 480 start next to an existing 480 puts the new one
         // first.
         times.add(0, time);
         sortTimes();
    }

    public List<TimePeriod> getTimes() { return new ArrayList<>(times); }

    @Override
    public int getItemCount() {
        return times.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Captured per row so the edit callback receives this exact object, which replaceTime
        // later looks up in the list.
        TimePeriod time = times.get(position);
        holder.bind(time, position);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                times.remove(position);
                if (times.size() == 0) {
                    // No sort is needed when the list is empty; the owner switches to its
                    // empty-state view instead.
                    if (adapterEvents != null) adapterEvents.onNoTimes();
                } else sortTimes();
            }
        });
        holder.timeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterEvents != null) adapterEvents.onEdit(time);
            }
        });
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterEvents != null) adapterEvents.onEdit(time);
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conditions_times, parent, false);
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView timeText;
        ImageView timeIcon;
        ImageButton removeButton;
        int position;
        private String Tag = "LockNBlock_KeywordsHolder";

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            timeText = view.findViewById(R.id.time_text);
            timeIcon = this.view.findViewById(R.id.time_icon);
            removeButton = this.view.findViewById(R.id.remove_button);
        }

        private Drawable getTimesIcon(int time) {
             // Start values fall into four icons: [0,360) moon, [360,720) sunrise, [720,1080) sun,
             // [1080,1440] sun_down; e.g. a start of 400 gives the sunrise icon.
             if (time >= 0 && time < 360) {
                 return view.getContext().getDrawable(R.drawable.ic_moon);
             } else if (time >= 360 && time < 720) {
                 return view.getContext().getDrawable(R.drawable.ic_sunrise);
             } else if (time >= 720 && time < 1080) {
                 return view.getContext().getDrawable(R.drawable.ic_sun);
             } else if (time >= 1080 && time <= 1440) {
                 return view.getContext().getDrawable(R.drawable.ic_sun_down);
             }
             // Values outside 0 to 1440, such as negatives, fall back to the sun icon.
             return view.getContext().getDrawable(R.drawable.ic_sun);
        }

        void bind(TimePeriod time, int position) {
            this.position = position;
            Context context = view.getContext();
            timeText.setText(time.getText());
            timeIcon.setImageDrawable(getTimesIcon(time.getTimeFrom()));
        }
    }

    public void setAdapterEvents(AdapterEvents adapterEvents) {
         this.adapterEvents = adapterEvents;
    }

    AdapterEvents adapterEvents;

    public void replaceTime(TimePeriod oldPeriod, TimePeriod newTime) {
         // Finds the old entry with equals; oldPeriod must be in the list, since indexOf returns
         // -1 otherwise and set throws.
         times.set(times.indexOf(oldPeriod), newTime);
         sortTimes();
    };

    public static class SortByTime implements Comparator<TimePeriod> {
        @Override
        public int compare(TimePeriod first, TimePeriod second) {
            // Orders by start value only; other fields do not affect position.
            return Integer.compare(first.getTimeFrom(), second.getTimeFrom());
        }
    }

    public interface AdapterEvents {
         void onNoTimes();

         void onEdit(TimePeriod period);
    }

}
