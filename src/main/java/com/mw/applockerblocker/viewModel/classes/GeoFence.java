package com.mw.applockerblocker.viewModel.classes;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.UUID;

// class to save a circular geofence in the conditions; Serializable so a list of them fits in
// fragment arguments
public class GeoFence implements Serializable {
    String Tag="LockNBlock_GeoFence";
    String id;
    double lat;
    double lng;
    float radius;
    public static final String ID ="id";
    public static final String LAT ="lat";
    public static final String LNG ="lng";
    public static final String RADIUS ="radius";

    // New geofence gets a unique id, which is also its platform request id
    public GeoFence(double lat, double lng, float radius) {
        this.id = UUID.randomUUID().toString();
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    public GeoFence(GeoFence geoFence) {
        this.id = geoFence.id;
        this.lat = geoFence.lat;
        this.lng = geoFence.lng;
        this.radius = geoFence.radius;
    }

    // Constructor with JsonObject
    public GeoFence(JSONObject obj) {
        try {
            this.id = obj.getString(ID);
            this.lat = obj.getDouble(LAT);
            this.lng = obj.getDouble(LNG);
            this.radius = (float) obj.getDouble(RADIUS);
        }
        catch (Exception e){FirebaseCrashlytics.getInstance().recordException(e);Log.i(Tag,e.toString());}
    }

    // Get geofence object in JsonObject format
    public JSONObject getJsonObject() {
        try {
            JSONObject obj = new JSONObject("{}");
            obj.put(ID, id);
            obj.put(LAT, lat);
            obj.put(LNG, lng);
            obj.put(RADIUS, radius);
            return obj;
        }
        catch (Exception e){Log.i(Tag,e.toString());return null;}
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getRadius() {
        return radius;
    }
}
