/*
 * Builds a standalone AlertDialog for choosing a start and end time of day, with times held as
 * minutes since midnight. One layout toggles between a summary of both ends and a 24-hour
 * TimePicker. Tapping an end opens the picker seeded with that end's value, and OK copies the
 * picked time into that end and returns to the summary. From the summary, OK or Cancel passes the
 * period to the OnTime listener and closes the dialog. show() must be called after construction,
 * and setOnTimeListener must be set before the user closes the dialog, for the result to arrive.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.components;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.TimePeriod;

public class TimeDialog  {
    /**
     * These values record which view the shared OK and Cancel buttons act on: the summary of both
     * ends, or the picker editing the start or the end.
     */
    private static final int PERIODS = 0;
    private static final int TIME_FROM = 1;
    private static final int TIME_TO = 2;

    AlertDialog.Builder builder;
    AlertDialog dialog;

    LinearLayout fromTimeLayout;
    LinearLayout toTimeLayout;
    LinearLayout timeLayout;
    LinearLayout timesLayout;
    TimePicker timePicker;

    TextView timeFromText;
    TextView timeToText;

    Time startTime;
    Time endTime;
    /**
     * Holds the picker's latest value while a window is open; it is copied to startTime or endTime
     * only on OK.
     */
    Time time;

    OnTime onTime;

    View parent;
    int currentWindow = PERIODS;
    String Tag = "LockNBlock_TimeDialog";

    public TimeDialog(View parent) {
        // With no period given, both ends start at 00:00.
        startTime = new Time(0);
        endTime = new Time(0);
        this.parent = parent;
        init();
    }

    public TimeDialog(View parent, TimePeriod timePeriod) {
        startTime = new Time(timePeriod.getTimeFrom());
        endTime = new Time(timePeriod.getTimeTo());
        this.parent = parent;
        init();
    }

    private void close(){
        if(dialog!=null)
            dialog.cancel();
    }
    private void init() {
        builder = new AlertDialog.Builder(parent.getContext());
        // parent supplies the Context and the layout params; attachToRoot is false because the
        // AlertDialog adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_time_picker_dialog, (ViewGroup) parent, false);

        builder.setView(view);
        builder.setTitle(R.string.time);

        fromTimeLayout = view.findViewById(R.id.time_from_layout);
        toTimeLayout = view.findViewById(R.id.time_to_layout);
        timeLayout = view.findViewById(R.id.time_layout);
        timesLayout = view.findViewById(R.id.times_layout);

        timePicker = view.findViewById(R.id.time_picker);

        timeFromText = view.findViewById(R.id.time_from_text);
        timeToText = view.findViewById(R.id.time_to_text);

        timePicker.setIs24HourView(true);
        timeFromText.setText(startTime.getStringTime());
        timeToText.setText(endTime.getStringTime());

        fromTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTimePicker(true);
                currentWindow = TIME_FROM;
                toHoursView();
                // The picker may already show this time and then fires no change, so OK keeps it.
                time = startTime;
                timePicker.setCurrentHour(startTime.getHours());
                timePicker.setCurrentMinute(startTime.getMinutes());
            }
        });
        toTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTimePicker(true);
                currentWindow = TIME_TO;
                toHoursView();
                time = endTime;
                timePicker.setCurrentHour(endTime.getHours());
                timePicker.setCurrentMinute(endTime.getMinutes());
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // hourOfDay runs 0–23, so 13:05 gives a total of 785. OK copies `time`, which
                // opening a picker window seeds with that end's value.
                time = new Time(hourOfDay,minute);
            }
        });
        Button okButton = view.findViewById(R.id.ok_button);
        Button cancelButton = view.findViewById(R.id.cancel_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentWindow == PERIODS){
                    if(onTime!=null){
                            // A period whose ends are both 00:00 is not reported, so 00:00 to
                            // 00:00 closes silently while 00:00 to 01:00 is reported.
                            if(startTime.getTime()!=0 || endTime.getTime()!=0)
                                onTime.onTime(new TimePeriod(startTime.getTime(), endTime.getTime()));
                    }

                    close();
                } else if(currentWindow==TIME_FROM){
                    // time holds either the value seeded when this window opened or the picker's
                    // last change, so a value left over from the other end's window cannot land
                    // here.
                    startTime = time;
                    timeFromText.setText(startTime.getStringTime());
                    toTimePicker(false);
                    currentWindow = PERIODS;
                } else if(currentWindow==TIME_TO){
                    endTime = time;
                    timeToText.setText(endTime.getStringTime());
                    toTimePicker(false);
                    currentWindow = PERIODS;
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel from the summary reports the period exactly as OK does; inside a picker
                // window it discards the picked time and only returns to the summary.
                if(currentWindow == PERIODS){
                    if(onTime!=null){
                        if(startTime.getTime()!=0 || endTime.getTime()!=0)
                            onTime.onTime(new TimePeriod(startTime.getTime(), endTime.getTime()));
                    }
                    close();
                } else if(currentWindow==TIME_FROM){
                    toTimePicker(false);
                    currentWindow = PERIODS;
                } else if(currentWindow==TIME_TO){
                    toTimePicker(false);
                    currentWindow = PERIODS;
                }

            }
        });
    }



    // Switches the picker to hour selection by clicking its internal "hours" view
    private void toHoursView(){
        // The id is looked up by name among the platform's resources. Failures, such as no
        // matching view, are caught, recorded to Crashlytics and logged, leaving the picker as it
        // was.
        try {
            View hoursView = timePicker.findViewById(Resources.getSystem().getIdentifier("hours", "id", "android"));
            hoursView.performClick();

        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }
    public void setOnTimeListener(OnTime onTime){
        this.onTime = onTime;
    }

    public void show(){
        // builder.show() creates and shows the dialog, and the result is kept so close() can
        // cancel it; before show(), close() does nothing.
        dialog = builder.show();
    }
    /**
     * Swaps the picker (true) with the two-end summary (false), so exactly one of the two layouts
     * is visible after each call.
     */
    void toTimePicker(boolean timeEnabled){
        if(timeEnabled){
            timeLayout.setVisibility(View.VISIBLE);
            timesLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.GONE);
            timesLayout.setVisibility(View.VISIBLE);
        }

    }



    public interface OnTime{
        void onTime(TimePeriod timePeriod);
    }
    /**
     * A time of day kept both as hours and minutes and as a total of minutes; each constructor
     * derives one form from the other.
     */
    public static class Time {
        int hours;
        int minutes;
        int time;

        /**
         * Integer division splits the total, e.g. 90 gives 1 hour and 30 minutes.
         */
        Time(int minutes){
            this.time = minutes;
            this.hours = minutes/60;
            this.minutes = minutes%60;

        }
        Time(int hours, int minutes){
            this.hours = hours;
            this.minutes = minutes;
            this.time = (hours*60 + minutes);

        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public String getStringTime() {
            String stringHours;
            String stringMinutes;
            // Single-digit parts get a leading zero, so 5 hours 7 minutes renders as "05:07".
            if(String.valueOf(minutes).length()==1)
                stringMinutes = "0" + String.valueOf(minutes);
            else
                stringMinutes = String.valueOf(minutes);

            if(String.valueOf(hours).length()==1)
                stringHours = "0" + String.valueOf(hours);
            else
                stringHours = String.valueOf(hours);
            return stringHours + ":" + stringMinutes;
        }

        public int getTime() {
            return time;
        }
    }
}
