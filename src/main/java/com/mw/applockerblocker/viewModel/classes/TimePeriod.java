/*
 * Stores a start and an end as minute counts and turns them into JSON and into an "HH:MM - HH:MM"
 * label. getText formats each value through getStringTime, and getJsonObject writes the same two
 * keys the JSON constructor reads.
 */
package com.mw.applockerblocker.viewModel.classes;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

public class TimePeriod implements java.io.Serializable {
    String Tag="LockNBlock_TimePeriods";
    int timeFrom=0;
    int timeTo=0;
    public static final String TIME_FROM ="timefrom";
    public static final String TIME_TO ="timeto";

    public TimePeriod() {
    }

    public TimePeriod(int timeFrom, int timeTo) {
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
    }

    /**
     * If a key is missing or not an int, the error is recorded and logged and the field keeps 0.
     * timeFrom is read first, so a bad timefrom also leaves timeTo at 0.
     */
    public TimePeriod(JSONObject obj) {
        try {
            this.timeFrom = obj.getInt(TIME_FROM);
            this.timeTo = obj.getInt(TIME_TO);
        }
        catch (Exception e){FirebaseCrashlytics.getInstance().recordException(e);Log.i(Tag,e.toString());}
    }

    /**
     * Splits a minute count into hours and minutes and pads each to two digits, so 545 gives 9 and
     * 5, or "09:05". Hours of 100 or more are neither padded nor wrapped, so 6000 gives "100:00".
     */
    private String getStringTime(int time){
        int hour = time / 60;
        int minutes = time % 60;
        String m=String.valueOf(minutes);
        if (String.valueOf(minutes).length()==1){
            m="0"+String.valueOf(minutes);
        }
        String h=String.valueOf(hour);
        if (String.valueOf(hour).length()==1){
            h="0"+String.valueOf(hour);
        }
        return h+":"+m;
    }

    public JSONObject getJsonObject() {
        try {
            JSONObject obj = new JSONObject("{}");
            obj.put(TIME_FROM, timeFrom);
            obj.put(TIME_TO, timeTo);
            return obj;
        }
        catch (Exception e){return null;}
    }

    /**
     * With 540 and 1050 this gives "09:00 - 17:30".
     */
    public String getText() {
        return getStringTime(timeFrom)+" - "+getStringTime(timeTo);
    }

    public int getTimeFrom() {
        return timeFrom;
    }
    public int getTimeTo() {
        return timeTo;
    }
}
