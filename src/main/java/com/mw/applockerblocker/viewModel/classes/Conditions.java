/*
 * Holds a set of conditions (active and working flags, time periods, days, a blocked type, WiFi
 * and Bluetooth networks, geofences, tags, and new-app flags and categories) and converts them to
 * and from a JSONObject. The JSON constructor reads every key that getJsonObject writes, so an
 * object written by getJsonObject can be rebuilt from it. Getters return the live lists and
 * setters keep the lists they are given, so callers share state with the instance. Only the copy
 * constructor copies another instance's lists.
 */
package com.mw.applockerblocker.viewModel.classes;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Conditions {
    /**
     * Log tag used when the JSON constructor fails.
     */
    String Tag="LockNBlock_Conditions";
    // variables for Conditions class
    boolean isActive=false;  // active or inactive
    /**
     * The list fields start empty rather than null, so an instance made with the empty constructor
     * serializes to empty arrays instead of failing.
     */
    List<TimePeriod> times= new ArrayList<>(); // Array of time-periods
    boolean isWorking = true;  // working or not working
    List<String> days = new ArrayList<>(); // in which days it works
    int blockedType = BlockedType.PROTECTED;
    List<Network> wifi = new ArrayList<>();
    List<Network> bluetooth = new ArrayList<>();
    List<GeoFence> geoFences = new ArrayList<>();
    List<String> tags = new ArrayList<>();
    boolean isAllNewApps = false;
    boolean isAllNewGames = false;
    List<String> categories= new ArrayList<>();
    /**
     * These keys are shared by the JSON constructor and getJsonObject. Every key is required when
     * reading, so renaming one makes JSON written with the old name unreadable.
     */
    public static final String IS_ACTIVE ="isactive";
    public static final String TIMES ="times";
    public static final String IS_WORKING ="isworking";
    public static final String DAYS ="days";
    public static final String BLOCKED_TYPE ="blocked_type";
    public static final String WIFI ="wifi";
    public static final String BLUETOOTH ="bluetooth";
    public static final String GEOFENCES ="geoFences";
    public static final String TAGS="tags";
    public static final String IS_ALL_NEW_APPS="all_apps";
    public static final String IS_ALL_NEW_GAMES="all_games";
    public static final String NEW_APPS_CATEGORIES="categories";

    /**
     * Two integer codes, APPS 0 and WORDS 1, nested as static fields.
     */
    public static class TagsType{
        public static int APPS=0;
        public static int WORDS =1;
    }

    // Constructor with a JsonObject having all conditions
    public Conditions(JSONObject conditionsObject) {
        // Every key is read with a throwing getter, so a missing or mistyped key stops parsing at
        // that point. Fields read before it keep their values, the rest stay at their defaults,
        // and the list being filled may hold only the entries added so far.
        try {
            isActive =conditionsObject.getBoolean(IS_ACTIVE);
            isWorking =conditionsObject.getBoolean(IS_WORKING);
            // Loop through the JsonArray and build days List<String>
            JSONArray jDays =conditionsObject.getJSONArray(DAYS);
            for(int i=0; i<jDays.length(); i++) {
                days.add(jDays.getString(i));
            }
            blockedType =conditionsObject.getInt(BLOCKED_TYPE);
            // Loop through the JsonArray and build times List<TimePeriod>
            JSONArray jTimes =conditionsObject.getJSONArray(TIMES);
            for(int i=0; i<jTimes.length(); i++) {
                // TimePeriod catches its own parse errors, so a malformed period is still added,
                // with 0 for any value it could not read.
                times.add(new TimePeriod(jTimes.getJSONObject(i)));
            }
            JSONArray jwifi =conditionsObject.getJSONArray(WIFI);
            for(int i=0; i<jwifi.length(); i++) {
                // Network also catches and logs its own errors, so an entry missing a key is added
                // with a null name or id.
                wifi.add(new Network(jwifi.getJSONObject(i)));
            }
            JSONArray jbts =conditionsObject.getJSONArray(BLUETOOTH);
            for(int i=0; i<jbts.length(); i++) {
                bluetooth.add(new Network(jbts.getJSONObject(i)));
            }
            JSONArray jGeoFences =conditionsObject.getJSONArray(GEOFENCES);
            for(int i=0; i<jGeoFences.length(); i++) {
                geoFences.add(new GeoFence(jGeoFences.getJSONObject(i)));
            }
            JSONArray jtags =conditionsObject.getJSONArray(TAGS);
            for(int i=0; i<jtags.length(); i++) {
                tags.add(jtags.getString(i));
            }
            isAllNewApps=conditionsObject.getBoolean(IS_ALL_NEW_APPS);
            isAllNewGames=conditionsObject.getBoolean(IS_ALL_NEW_GAMES);
            JSONArray jcats =conditionsObject.getJSONArray(NEW_APPS_CATEGORIES);
            for(int i=0; i<jcats.length(); i++) {
                categories.add(jcats.getString(i));
            }
        }
        catch (Exception e){
            // The error is recorded and logged but not rethrown, so the caller still gets an
            // object and cannot tell a partial parse from a full one.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag,e.toString());
        }
    }
    // Empty Constructor
    public Conditions() {
    }
    // Constructor with all necessary conditions variables
    public Conditions(boolean isActive, boolean isWorking, List<TimePeriod> times, List<String> days,
                      int blockedType, List<Network> wifi, List<Network> bluetooth, List<GeoFence> geoFences,
                      List<String> tags, boolean isAllNewApps, boolean isAllNewGames, List<String> categories) {
        // The given lists are stored by reference, not copied, so later changes through the
        // caller's references appear here and in getJsonObject.
        this.isActive=isActive;
        this.isWorking = isWorking;
        this.times = times;
        this.blockedType = blockedType;
        this.wifi = wifi;
        this.bluetooth = bluetooth;
        this.geoFences = geoFences;
        this.tags = tags;
        this.isAllNewApps = isAllNewApps;
        this.isAllNewGames = isAllNewGames;
        this.categories = categories;
        this.days=days;
    }
    /**
     * Copies another instance but takes isWorking from the parameter. Each list is a new ArrayList
     * holding the same element objects. Adding or removing entries in the copy leaves the source
     * unchanged, but the TimePeriod, Network and GeoFence objects themselves are shared.
     */
    public Conditions(Conditions conditions, boolean isWorking) {
        this.isActive=conditions.isActive();
        this.isWorking = isWorking;
        this.blockedType = conditions.getBlockedType();
        this.tags=new ArrayList<>(conditions.getTags());
        this.isAllNewApps = conditions.isAllNewApps();
        this.isAllNewGames = conditions.isAllNewGames();
        this.categories = new ArrayList<>(conditions.getCategories());
        this.times=new ArrayList<>(conditions.getTimes());
        this.days=new ArrayList<>(conditions.getDays());
        this.wifi=new ArrayList<>(conditions.getWifi());
        this.bluetooth=new ArrayList<>(conditions.getBluetooth());
        this.geoFences=new ArrayList<>(conditions.getGeoFences());
    }

    public int getBlockedType() {
        return blockedType;
    }

    /**
     * Returns the live list, so edits by the caller change this instance and what getJsonObject
     * writes.
     */
    public List<Network> getBluetooth() {
        return bluetooth;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getDays() {
        return days;
    }

    public List<GeoFence> getGeoFences() {
        return geoFences;
    }

    public boolean getIsWorking() {
        return isWorking;
    }

    // Get all condition variables in JsonObject format
    public JSONObject getJsonObject() {
        // Each array is built by asking every element for its own JSON. Elements whose
        // getJsonObject returns null are skipped rather than stored as null. Any other exception,
        // such as a null list hitting a for-each loop, makes the whole method return null.
        try {
            JSONObject obj = new JSONObject("{}");
            obj.put(IS_ACTIVE, isActive);
            obj.put(IS_WORKING, isWorking);
            JSONArray jTimes= new JSONArray();
            for (TimePeriod t:times) {
                JSONObject jt=t.getJsonObject();
                if (jt!=null) jTimes.put(jt);
            }
            obj.put(TIMES, jTimes);
            JSONArray jDays= new JSONArray();
            for (String d:days) {
                jDays.put(d);
            }
            obj.put(DAYS, jDays);
            obj.put(BLOCKED_TYPE, blockedType);
            JSONArray jwifi= new JSONArray();
            for (Network n:wifi) {
                JSONObject jn=n.getJsonObject();
                if (jn!=null) jwifi.put(jn);
            }
            obj.put(WIFI, jwifi);
            JSONArray jbts= new JSONArray();
            for (Network n:bluetooth) {
                JSONObject jb=n.getJsonObject();
                if (jb!=null) jbts.put(jb);
            }
            obj.put(BLUETOOTH, jbts);
            JSONArray jfs= new JSONArray();
            for (GeoFence g:geoFences) {
                JSONObject jf=g.getJsonObject();
                if (jf!=null) jfs.put(jf);
            }
            obj.put(GEOFENCES, jfs);
            JSONArray jtags= new JSONArray();
            for (String s:tags) {
                jtags.put(s);
            }
            obj.put(TAGS, jtags);
            obj.put(IS_ALL_NEW_APPS, isAllNewApps);
            obj.put(IS_ALL_NEW_GAMES, isAllNewGames);
            JSONArray jcats= new JSONArray();
            for (String s:categories) {
                jcats.put(s);
            }
            obj.put(NEW_APPS_CATEGORIES, jcats);
            return obj;
        }
        catch (Exception e){return null;}
    }

    public List<String> getTags() {
        return tags;
    }

    public List<TimePeriod> getTimes() {
        return times;
    }

    public List<Network> getWifi() {
        return wifi;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAllNewApps() {
        return isAllNewApps;
    }

    public boolean isAllNewGames() {
        return isAllNewGames;
    }

    public void setAllNewApps(boolean allNewApps) {
        isAllNewApps = allNewApps;
    }

    public void setAllNewGames(boolean allNewGames) {
        isAllNewGames = allNewGames;
    }

    public void setBlockedType(int blockedType) {
        this.blockedType = blockedType;
    }

    public void setBluetooth(List<Network> bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public void setGeoFences(List<GeoFence> geoFences) {
        this.geoFences = geoFences;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    /**
     * Replaces the list returned by getCategories and written under NEW_APPS_CATEGORIES; the list
     * is kept by reference.
     */
    public void setNewCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTimes(List<TimePeriod> times) {
        this.times = times;
    }

    public void setWifi(List<Network> wifis) {
        this.wifi = wifis;
    }

    /**
     * Sets the same flag that getIsWorking returns and that the copy constructor overrides with
     * its own argument.
     */
    public void setWorking(boolean working) {
        isWorking = working;
    }
}
