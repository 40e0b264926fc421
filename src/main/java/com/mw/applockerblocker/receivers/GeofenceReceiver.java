/*
 * Turns geofence transitions into updates of the shared ConditionsStateObserver. The request IDs
 * of every geofence that fired are gathered, then passed to setCurrentGeofences on entry or to
 * removeGeofences on exit.
 */
package com.mw.applockerblocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;

import java.util.ArrayList;
import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {
    String Tag = "LockNBlock_GeofenceReceiver";
    public GeofenceReceiver() {

    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Obtained before the error check, so it is fetched even for failed events.
        ConditionsStateObserver conditionsStateObserver = ConditionsStateObserver.getInstance(context.getApplicationContext());

        // An errored event carries no usable transition, so only its code is logged.
        if (geofencingEvent.hasError()) {
            Log.e(Tag, "Geofence error code: " + geofencingEvent.getErrorCode());
            return;
        }

        final int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // An event triggered by two geofences yields a list of two request IDs.
        List<String> geofenceIds = new ArrayList<>();
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            geofenceIds.add(geofence.getRequestId());
        }

        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ) {
            conditionsStateObserver.setCurrentGeofences(geofenceIds);
        } else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            conditionsStateObserver.removeGeofences(geofenceIds);
        }
    }
}
