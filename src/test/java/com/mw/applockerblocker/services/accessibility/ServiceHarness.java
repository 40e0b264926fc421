package com.mw.applockerblocker.services.accessibility;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.services.notifications.NotificationListenerHelper;
import com.mw.applockerblocker.services.vpn.FirewallHelper;
import com.mw.applockerblocker.storage.ManageHistory;
import com.mw.applockerblocker.storage.classes.History;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives LockNBlockService as the system does: installed apps in the package manager, the
 * service connected, accessibility events with a node tree, and the overlay windows it adds.
 */
public final class ServiceHarness {
    private static LockNBlockService connected;

    private ServiceHarness() {
    }

    /**
     * TestSupport.reset plus the final singletons of this area put back to their first state.
     */
    public static void reset() throws Exception {
        TestSupport.reset();
        fresh(AccessibilityHelper.class, AccessibilityHelper.getInstance());
        fresh(HistoryHelper.class, HistoryHelper.getInstance());
        fresh(FirewallHelper.class, FirewallHelper.getInstance());
        fresh(NotificationListenerHelper.class, NotificationListenerHelper.getInstance());
    }

    private static <T> void fresh(Class<T> type, T target) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T blank = constructor.newInstance();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            field.set(target, field.get(blank));
        }
    }

    /**
     * Unbinds the service connect() bound last (its receivers and observers end) and clears the
     * singletons again, so no later test meets them.
     */
    public static void disconnect() throws Exception {
        if (connected != null) connected.onUnbind(new Intent());
        connected = null;
        reset();
    }

    /**
     * Installs a package with this label whose activity answers action/category.
     */
    public static void install(String pkg, String label, boolean system, String action, String category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        if (category != null) filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void installApp(String pkg, String label) {
        install(pkg, label, false, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Binds and connects the service, then lets the observers take their first values.
     */
    public static LockNBlockService connect() {
        LockNBlockService service = Robolectric.setupService(LockNBlockService.class);
        connected = service;
        service.onServiceConnected();
        idle();
        return service;
    }

    /**
     * An event of this type from pkg whose source node holds one child per text.
     */
    public static AccessibilityEvent event(int type, String pkg, String... texts) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        if (texts.length > 0) {
            AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
            for (String text : texts) {
                AccessibilityNodeInfo child = AccessibilityNodeInfo.obtain();
                child.setText(text);
                shadowOf(root).addChild(child);
            }
            ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        }
        return event;
    }

    /**
     * An app comes to the front.
     */
    public static void open(LockNBlockService service, String pkg) {
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, pkg));
        idle();
    }

    public static History lastHistory() {
        return new ManageHistory(RuntimeEnvironment.getApplication()).getHistory().get(0);
    }

    /**
     * The last started activity of this class among those started since the last call, or null.
     */
    public static Intent started(Class<?> type) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found = i;
        }
        return found;
    }

    /**
     * Taps the window's back button (Cancel) and waits until the window is gone; returns the
     * activity then started.
     */
    public static Intent cancel() throws InterruptedException {
        windowView(R.id.back_button).performClick();
        waitUntil(() -> windows().isEmpty());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            return (List<View>) field.get(global.getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the overlay (inflated on a worker thread) to hold a view with this id.
     */
    public static View windowView(int id) throws InterruptedException {
        View[] found = new View[1];
        waitUntil(() -> {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0 && found[0] == null; i--) {
                found[0] = roots.get(i).findViewById(id);
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        boolean reached = false;
        for (int i = 0; i < 300 && !reached; i++) {
            idle();
            reached = condition.getAsBoolean();
            if (!reached) Thread.sleep(10);
        }
        assertTrue("condition not reached", reached);
    }
}
