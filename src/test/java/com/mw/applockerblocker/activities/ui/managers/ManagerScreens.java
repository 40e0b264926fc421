package com.mw.applockerblocker.activities.ui.managers;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.apps.AppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.AppsConditionsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewAppsViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the manager screen tests: launcher apps, the cards' intents, rows, menus. */
public final class ManagerScreens {
    private ManagerScreens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a launcher app and marks the walkthroughs as seen. */
    public static void addLauncherApp(String pkg, String label) {
        app().getSharedPreferences("TutorialPreferences", 0).edit().putBoolean("apps", true)
                .putBoolean("keywords", true).putBoolean("conditions", true).commit();
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The apps screen as its main card opens it, shown on the given tab. */
    public static ActivityController<AppsActivity> appsScreen(int tab) {
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class, cardIntent(AppsActivity.class,
                "appsViewModel", AppsViewModel.class, "newAppsViewModel", NewAppsViewModel.class,
                "conditionsViewModel", AppsConditionsViewModel.class)).setup();
        idle();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        return controller;
    }

    /** The screen's fragment of this type. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The intent a main card puts together: title, colour and the view model classes by key. */
    public static Intent cardIntent(Class<? extends Activity> screen, Object... keysAndClasses) {
        Bundle bundle = new Bundle();
        bundle.putInt("Color", 0xFF3F51B5);
        bundle.putString("Title", "Manager");
        for (int i = 0; i < keysAndClasses.length; i += 2) {
            bundle.putSerializable((String) keysAndClasses[i], (Serializable) keysAndClasses[i + 1]);
        }
        return new Intent(app(), screen).putExtras(bundle);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The screen's own toolbar, or else the one AppCompat puts up as the action bar. */
    public static Toolbar toolbar(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar != null ? toolbar : activity.findViewById(R.id.action_bar);
    }

    /** Runs a toolbar menu item as a tap does, with the listener the fragment set on it. */
    public static void menu(Activity activity, int id) {
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The shown row whose TextView {@code textId} reads {@code text}. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.contentEquals(((TextView) child.findViewById(textId)).getText())) return child;
        }
        throw new AssertionError("no row " + text + " in " + texts(list, textId));
    }

    public static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
