/*
 * Keeps the platform's registered geofences in step with the geofences listed across all stored
 * conditions. One lazily created instance subscribes to GeofencesObserver's combined list. On
 * every change it records the list size and diffs the list against addedGeoFences, its own record
 * of what it has registered. Entries whose id, latitude, longitude or radius no longer match are
 * unregistered by id. New or changed entries are registered as circular, never-expiring enter/exit
 * fences, all delivered through one cached broadcast PendingIntent aimed at GeofenceReceiver.
 */
package com.mw.applockerblocker.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.mw.applockerblocker.receivers.GeofenceReceiver;
import com.mw.applockerblocker.viewModel.classes.GeoFence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofenceManager {
    private static GeofenceManager instance;
    private String Tag = "LockNBlock_GeofenceManager";

    private Context applicationContext;

    private GeofencingClient geofencingClient;
    private PendingIntent mGeofencePendingIntent;
    /**
     * Copies of the fences this manager has asked the client to register; editGeofences diffs
     * against this record, not against what the client actually holds.
     */
    private List<GeoFence> addedGeoFences = new ArrayList<>();
    public static int GEOFENCES_LIMIT = 100;

    private GeofencesObserver geofencesObserver;
    /**
     * Size of the latest combined list, duplicates included, so it can exceed the number of fences
     * actually registered.
     */
    private int geofenceCount = 0;

    GeofenceManager(Context context) {
        applicationContext = context;
        geofencingClient = LocationServices.getGeofencingClient(context);
        geofencesObserver = new GeofencesObserver(applicationContext);
        // This subscription is never removed here, and being an active observer is what makes the
        // mediator in GeofencesObserver start merging its sources.
        geofencesObserver.getGeofences().observeForever(new Observer<List<GeoFence>>() {
            @Override
            public void onChanged(List<GeoFence> geoFences) {
                geofenceCount = geoFences.size();
                editGeofences(geoFences);
            }
        });
    }

    private void LogGeofences() {
        for(GeoFence geoFence : addedGeoFences) {
            Log.i(Tag, geoFence.getId());
        }
    }

    private void addGeofences(List<GeoFence> geoFences) {
        List<Geofence> list = new ArrayList<>();
        for(GeoFence geoFence : geoFences) {
            Geofence obj = new Geofence.Builder()
                    .setRequestId(geoFence.getId())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(geoFence.getLat(), geoFence.getLng(), geoFence.getRadius())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();
            list.add(obj);
        }
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a fence the device is already inside fires an enter event
        // right after registration.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(list);
        GeofencingRequest geofencingRequest = builder.build();
        geofencingClient.addGeofences(geofencingRequest, getGeofencePendingIntent())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Registration failures are only logged; the fences stay in
                        // addedGeoFences, so they are not sent again until their values change.
                        Log.i(Tag, e.toString());
                    }
                });
    }

    private void editGeofences(List<GeoFence> geoFences) {
        List<String> removeObjectID = new ArrayList<>();
        // First pass: drop every recorded fence that has no exact match in the new list, meaning
        // the same id and the same coordinates and radius. Example: with A(10,20,50) recorded and
        // a new list of A(10,20,80) and B, A is removed here because its radius changed, then both
        // A and B are added in the second pass.
        for(Iterator<GeoFence> it = addedGeoFences.listIterator(); it.hasNext(); ) {
            GeoFence item = it.next();
            boolean sameObject = false;
            for(GeoFence newGeofenceItem : geoFences) {
                if(newGeofenceItem.getId().equals(item.getId())
                        && newGeofenceItem.getLat() == item.getLat()
                        && newGeofenceItem.getLng() == item.getLng()
                        && newGeofenceItem.getRadius() == item.getRadius()) {
                    sameObject = true;
                }
            }
            if(!sameObject) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking addedGeoFences.
                it.remove();
                removeObjectID.add(item.getId());
            }
        }

        if(removeObjectID.size() > 0) {
            // Removal is requested before the re-add, so a changed fence is dropped by id and then
            // registered again under the same id.
            removeGeofences(removeObjectID);
        }
        List<GeoFence> newGeoFences = new ArrayList<>();
        // Second pass: anything not already recorded is new or changed. It is recorded at once, so
        // an identical duplicate later in the same list finds a match and is not sent twice.
        for(GeoFence newGeofenceItem : geoFences) {
            boolean isAdded = false;
            for(GeoFence item : addedGeoFences) {
                if(item.getId().equals(newGeofenceItem.getId())
                        && item.getLat() == newGeofenceItem.getLat()
                        && item.getLng() == newGeofenceItem.getLng()
                        && item.getRadius() == newGeofenceItem.getRadius()) {
                    isAdded = true;
                }
            }
            if(!isAdded) {
                addedGeoFences.add(new GeoFence(newGeofenceItem));
                newGeoFences.add(new GeoFence(newGeofenceItem));
            }
        }
        if(newGeoFences.size() > 0) {
            addGeofences(newGeoFences);
        }
    }

    /**
     * Built once and reused, so every registration shares the same PendingIntent. If a matching
     * one already exists, FLAG_UPDATE_CURRENT keeps it and replaces its extras.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(applicationContext, GeofenceReceiver.class);
        mGeofencePendingIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    /**
     * The context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static GeofenceManager getInstance(Context applicationContext) {
        if(instance == null) {
            instance = new GeofenceManager(applicationContext);
        }
        return instance;
    }

    private void removeGeofences(List<String> geoFences) {
        if (geofencingClient == null) {
            return;
        }
        geofencingClient.removeGeofences(geoFences);
    }

    public int getGeofenceCount() {
        return geofenceCount;
    }
}
