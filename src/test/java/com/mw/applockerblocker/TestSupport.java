package com.mw.applockerblocker;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.TestPurchases;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mw.applockerblocker.firestore.FirestoreRepository;
import com.mw.applockerblocker.geofence.GeofenceManager;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;
import com.mw.applockerblocker.storage.Storage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Clears the app's static singletons between tests, which otherwise outlive a test's Application
 * and files in the same JVM.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{Storage.class, GeofenceManager.class,
                ConditionsStateObserver.class, FirestoreRepository.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field collections = FirebaseFirestore.class.getDeclaredField("collections");
        collections.setAccessible(true);
        ((Map<?, ?>) collections.get(FirebaseFirestore.getInstance())).clear();
        TestPurchases.set(null, 0);
        // The view-model factory keeps the first test's Application.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }
}
