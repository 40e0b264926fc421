package com.mw.applockerblocker;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.TestPurchases;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mw.applockerblocker.firestore.FirestoreRepository;
import com.mw.applockerblocker.geofence.GeofenceManager;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;
import com.mw.applockerblocker.storage.Storage;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clears the app's static singletons between tests, which otherwise outlive a test's Application
 * and files in the same JVM; also the waits and the siren set-up that several tests share.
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

    /**
     * Runs the main looper until the condition holds, for work that other threads hand back to it.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        boolean reached = false;
        for (int i = 0; i < 500 && !reached; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            reached = condition.getAsBoolean();
            if (!reached) Thread.sleep(10);
        }
        assertTrue("condition not reached", reached);
    }

    /**
     * Lets the siren (raw/tornado_siren) play under Robolectric; the returned slot gets the player
     * once the app creates it.
     */
    public static MediaPlayer[] watchSiren(Context context) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context.getPackageName() + "/" + R.raw.tornado_siren), new ShadowMediaPlayer.MediaInfo(23000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        return created;
    }
}
