/*
 * Provides a dialog preference for a time period in minutes since midnight, together with
 * TimePickerCompat, the fragment that shows its dialog. The preference holds start and stop times
 * and notifies registered callbacks whenever they are set. While its dialog is bound, the fragment
 * registers two of those callbacks so the summary texts follow the stored values. Inside the
 * dialog, OK in a picker window writes the picked time straight into the preference, and OK from
 * the summary hands the period to the preference's change listener. The fragment must be created
 * through newInstance with the preference's key, since binding reads the preference through that
 * key.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.mw.applockerblocker.R;

public class TimePreference extends DialogPreference {
    /**
     * Minutes since midnight; the defaults give a period of 00:00 to 01:00.
     */
    int startTime = 0;
    int stopTime = 60;
    /**
     * TimePickerCompat sets the start and end callbacks while its dialog is bound and clears them
     * when it closes. onTimeChange is set only through setOnTimeChange and is never cleared here.
     */
    OnStartTimeChanged onStartTimeChanged;
    OnEndTimeChanged onEndTimeChanged;
    OnTimeChange onTimeChange;



    public TimePreference(Context context) {
        super(context);
        init();
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The dialog uses the same layout as TimeDialog. The OK and Cancel texts label the
        // positive and negative buttons, whose clicks TimePickerCompat replaces.
        setDialogLayoutResource(R.layout.preference_time_picker_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }
    public int getStartTime() {
        return startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    /**
     * TimePickerCompat calls this when its dialog closes with OK. The change listener receives a
     * TimePeriod built from both stored times, its boolean result is ignored, and nothing is
     * persisted here.
     */
    public void onPositiveClose(){
        if(getOnPreferenceChangeListener()!=null)
            getOnPreferenceChangeListener().onPreferenceChange(this, new TimePeriod(new Time(startTime), new Time(stopTime)));
    }

    public void setOnEndTimeChanged(OnEndTimeChanged onEndTimeChanged) {
        this.onEndTimeChanged = onEndTimeChanged;
    }

    public void setOnStartTimeChanged(OnStartTimeChanged onStartTimeChanged){
        this.onStartTimeChanged = onStartTimeChanged;
    }
    public void setOnTimeChange(OnTimeChange onTimeChange) {
        this.onTimeChange = onTimeChange;
    }

    /**
     * The field is updated before the callbacks run, so a callback that reads getStartTime() sees
     * the new value; with no callbacks set, only the field changes.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
        if(onStartTimeChanged!=null)
            onStartTimeChanged.onTime(startTime);
        if(onTimeChange!=null)
            onTimeChange.onTimeFrom(startTime);
    }

    /**
     * Mirrors setStartTime for the end of the period, notifying the end callback and onTimeTo.
     */
    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
        if(onEndTimeChanged!=null)
            onEndTimeChanged.onTime(stopTime);
        if(onTimeChange!=null)
            onTimeChange.onTimeTo(stopTime);
    }

    /**
     * Carries both ends to the change listener as Time objects rather than minute totals.
     */
    public static class TimePeriod{
        Time timeFrom;
        Time timeTo;

        public TimePeriod(Time timeFrom, Time timeTo) {
            this.timeFrom = timeFrom;
            this.timeTo = timeTo;
        }

        public Time getTimeFrom() {
            return timeFrom;
        }

        public Time getTimeTo() {
            return timeTo;
        }
    }
    /**
     * Same as TimeDialog.Time: minutes are split with integer division, so 600 gives 10 hours and
     * 0 minutes and displays as "10:00".
     */
    public static class Time {
        int hours;
        int minutes;
        int time;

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
    interface OnStartTimeChanged{
        void onTime(int time);
    }
    interface OnEndTimeChanged{
        void onTime(int time);
    }
    public interface OnTimeChange{
        void onTimeFrom(int time);
        void onTimeTo(int time);
    }

    /**
     * Drives the preference's dialog. The layout toggles between a summary of both ends and a
     * 24-hour TimePicker, and currentWindow decides what the OK and Cancel buttons do.
     */
    public static class TimePickerCompat extends PreferenceDialogFragmentCompat{
        private static final int PERIODS = 0;
        private static final int TIME_FROM = 1;
        private static final int TIME_TO = 2;

        LinearLayout fromTimeLayout;
        LinearLayout toTimeLayout;
        LinearLayout timeLayout;
        LinearLayout timesLayout;
        TextView timeFromText;
        TextView timeToText;
        TimePicker timePicker;

        static TimePickerCompat timePickerCompat = new TimePickerCompat();

        int currentWindow = PERIODS;

        String Tag = "LockNBlock_TimePickerCompat";

        TimePreference preference;
        /**
         * Local copies for display. They are replaced from the preference's callbacks after each
         * setStartTime or setStopTime call.
         */
        Time startTime;
        Time endTime;
        /**
         * The picker's latest value while a window is open; it is written to the preference only
         * on OK.
         */
        Time time;



        public TimePickerCompat(){
        }

        /**
         * The key is stored under "key", the argument the base fragment uses to look up its
         * preference in getPreference().
         */
        public static TimePickerCompat newInstance(String key){
            final TimePickerCompat timePickerCompat = new TimePickerCompat();
            final Bundle b = new Bundle(1);
            b.putString("key", key);
            timePickerCompat.setArguments(b);
            return timePickerCompat;
        }
        // Switches the picker to hour selection by clicking its internal "hours" view
        private void toHoursView(){
            try {
                // Any failure, such as the platform having no view with that id, is caught and
                // logged, leaving the picker as it was.
                View hoursView = timePicker.findViewById(Resources.getSystem().getIdentifier("hours", "id", "android"));
                hoursView.performClick();
            } catch (Exception e){
                Log.i(Tag, e.toString());
            }
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            // The cast requires this fragment to be shown only for a TimePreference.
            this.preference = (TimePreference) getPreference();

            fromTimeLayout = view.findViewById(R.id.time_from_layout);
            toTimeLayout = view.findViewById(R.id.time_to_layout);
            timeLayout = view.findViewById(R.id.time_layout);
            timesLayout = view.findViewById(R.id.times_layout);

            timePicker = view.findViewById(R.id.time_picker);

            timeFromText = view.findViewById(R.id.time_from_text);
            timeToText = view.findViewById(R.id.time_to_text);

            timePicker.setIs24HourView(true);
            // The summary starts from the preference's stored minutes, e.g. a stop time of 60
            // shows "01:00".
            startTime = new Time(preference.getStartTime());
            endTime = new Time(preference.getStopTime());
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
                    time = new Time(hourOfDay,minute);
                }
            });
            // These callbacks are what refresh the summary after OK in a picker window:
            // setPreferenceEndTime calls setStopTime, which calls back here to rebuild endTime and
            // its text.
            preference.setOnEndTimeChanged(new OnEndTimeChanged() {
                @Override
                public void onTime(int time) {
                    endTime = new Time(time);
                    timeToText.setText(endTime.getStringTime());
                }
            });
            preference.setOnStartTimeChanged(new OnStartTimeChanged() {
                @Override
                public void onTime(int time) {
                    startTime = new Time(time);
                    timeFromText.setText(startTime.getStringTime());
                }
            });
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            // positiveResult is true only when the OK handler set in onResume called onClick with
            // the positive button before dismissing.
            if(positiveResult){
                preference.onPositiveClose();
            }
            // The closed dialog's views no longer follow the preference.
            preference.setOnStartTimeChanged(null);
            preference.setOnEndTimeChanged(null);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The buttons exist only once the dialog is shown. That is why their listeners are
            // replaced here, which bypasses the default auto-dismiss. Dismissal happens only from
            // PERIODS, where OK first records the positive button for onDialogClosed.
            final AlertDialog d = (AlertDialog) getDialog();
            if(d!=null){
                Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(currentWindow == PERIODS){
                            TimePickerCompat.this.onClick(d, DialogInterface.BUTTON_POSITIVE);
                            d.dismiss();
                        } else if(currentWindow==TIME_FROM){
                            // Writing through the preference keeps its fields, the summary text
                            // and any onTimeChange listener in step.
                            setPreferenceStartTime();
                            toTimePicker(false);
                            currentWindow = PERIODS;
                        } else if(currentWindow==TIME_TO){
                            setPreferenceEndTime();
                            toTimePicker(false);
                            currentWindow = PERIODS;
                        }

                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing without that onClick call closes the dialog with a negative
                        // result, so onPositiveClose is not called.
                        if(currentWindow == PERIODS){
                            d.dismiss();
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

        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            getDialog().setOnCancelListener(new PreferenceDialogFragmentCompat(){
                @Override
                public void onDialogClosed(boolean positiveResult) {
                    Log.i(Tag, "Cancel");
                }
            });
        }

        /**
         * time was seeded from endTime when the window opened, so OK without moving the picker
         * rewrites the existing value.
         */
        void setPreferenceEndTime(){
            preference.setStopTime(time.getTime());
        }

        void setPreferenceStartTime(){
            preference.setStartTime(time.getTime());
        }

        /**
         * Exactly one of the picker and the summary is visible after each call; true shows the
         * picker.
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
    }
}
