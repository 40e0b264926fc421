/*
 * Merges the geofences attached to five stored condition sets (apps, firewall, notifications,
 * uninstall, keywords) into one LiveData list. The constructor fetches each set's LiveData from
 * Storage and wraps them in CombinedGeofences. CombinedGeofences is a MediatorLiveData that
 * recomputes the flattened list whenever any of the five sources emits. Each recompute uses the
 * freshly emitted value for the source that changed and the last held value of the other four,
 * then flattens them in a fixed order through getGeofences. GeofenceManager consumes this list and
 * keeps the mediator observed.
 */
package com.mw.applockerblocker.geofence;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.Conditions;
import com.mw.applockerblocker.viewModel.classes.GeoFence;

import java.util.ArrayList;
import java.util.List;

public class GeofencesObserver {
    LiveData<List<Conditions>> appsConditions;
    LiveData<List<Conditions>> firewallConditions;
    LiveData<List<Conditions>> notificationsConditions;
    LiveData<List<Conditions>> uninstallConditions;
    LiveData<List<Conditions>> keywordsConditions;
    /**
     * Derived list; MediatorLiveData subscribes to its sources only while it has an active
     * observer, so nothing is merged until someone observes it.
     */
    LiveData<List<GeoFence>> geofences;

    GeofencesObserver(Context applicationContext) {
        appsConditions = Storage.getManageAppsConditions(applicationContext).getConditions();
        firewallConditions = Storage.getManageFirewallConditions(applicationContext).getConditions();
        notificationsConditions = Storage.getManageNotificationsConditions(applicationContext).getConditions();
        uninstallConditions = Storage.getManageUninstallConditions(applicationContext).getConditions();
        keywordsConditions = Storage.getManageKeywordsConditions(applicationContext).getConditions();
        geofences = new CombinedGeofences(appsConditions, firewallConditions, notificationsConditions, uninstallConditions, keywordsConditions);
    }

    /**
     * The five observers differ only in which slot takes the emitted value. The merge order is
     * always apps, firewall, notifications, uninstall, keywords, so the order of fences in the
     * output stays stable across recomputes.
     */
    class CombinedGeofences extends MediatorLiveData<List<GeoFence>> {

        public CombinedGeofences(final LiveData<List<Conditions>> appsConditions, final LiveData<List<Conditions>> firewallConditions,
                                 final LiveData<List<Conditions>> notificationsConditions, final LiveData<List<Conditions>> uninstallConditions,
                                 final LiveData<List<Conditions>> keywordsConditions) {
            Observer<List<Conditions>> appsObserver = new Observer<List<Conditions>>() {
                @Override
                public void onChanged(@Nullable List<Conditions> apps) {
                    // The emitted value is used directly, while the other four are read with
                    // getValue(), which is null for a source that has not been given a value yet.
                    List<List<Conditions>> merge = new ArrayList<>();
                    merge.add(apps);
                    merge.add(firewallConditions.getValue());
                    merge.add(notificationsConditions.getValue());
                    merge.add(uninstallConditions.getValue());
                    merge.add(keywordsConditions.getValue());
                    // Each recompute publishes the whole flattened list, so the observer receives
                    // a complete snapshot rather than a change set.
                    setValue(getGeofences(merge));
                }
            };
            addSource(appsConditions, appsObserver);
            addSource(firewallConditions, new Observer<List<Conditions>>() {
                @Override
                public void onChanged(@Nullable List<Conditions> firewall) {
                    List<List<Conditions>> merge = new ArrayList<>();
                    merge.add(appsConditions.getValue());
                    merge.add(firewall);
                    merge.add(notificationsConditions.getValue());
                    merge.add(uninstallConditions.getValue());
                    merge.add(keywordsConditions.getValue());
                    setValue(getGeofences(merge));
                }
            });
            addSource(notificationsConditions, new Observer<List<Conditions>>() {
                @Override
                public void onChanged(@Nullable List<Conditions> notifications) {
                    List<List<Conditions>> merge = new ArrayList<>();
                    merge.add(appsConditions.getValue());
                    merge.add(firewallConditions.getValue());
                    merge.add(notifications);
                    merge.add(uninstallConditions.getValue());
                    merge.add(keywordsConditions.getValue());
                    setValue(getGeofences(merge));
                }
            });
            Observer<List<Conditions>> uninstallObserver = new Observer<List<Conditions>>() {
                @Override
                public void onChanged(@Nullable List<Conditions> uninstall) {
                    List<List<Conditions>> merge = new ArrayList<>();
                    merge.add(appsConditions.getValue());
                    merge.add(firewallConditions.getValue());
                    merge.add(notificationsConditions.getValue());
                    merge.add(uninstall);
                    merge.add(keywordsConditions.getValue());
                    setValue(getGeofences(merge));
                }
            };
            addSource(uninstallConditions, uninstallObserver);
            addSource(keywordsConditions, new Observer<List<Conditions>>() {
                @Override
                public void onChanged(@Nullable List<Conditions> keywords) {
                    List<List<Conditions>> merge = new ArrayList<>();
                    merge.add(appsConditions.getValue());
                    merge.add(firewallConditions.getValue());
                    merge.add(notificationsConditions.getValue());
                    merge.add(uninstallConditions.getValue());
                    merge.add(keywords);
                    setValue(getGeofences(merge));
                }
            });
        }
    }

    /**
     * Concatenates fences from every condition in every set and keeps duplicates. For example, two
     * conditions each holding a fence with id X give a list with two X entries; identical
     * duplicates collapse only later, in GeofenceManager's diff.
     */
    private List<GeoFence> getGeofences(List<List<Conditions>> merge) {
        List<GeoFence> allGeofences = new ArrayList<>();
        for(List<Conditions> m : merge) {
            for(Conditions c : m) {
                // Conditions with a null or empty geofence list contribute nothing.
                if(c.getGeoFences() != null && c.getGeoFences().size() > 0) {
                    allGeofences.addAll(c.getGeoFences());
                }
            }
        }
        return allGeofences;
    }

    /**
     * Returns the same mediator on every call, so all callers share one merged stream.
     */
    public LiveData<List<GeoFence>> getGeofences() {
        return geofences;
    }
}
