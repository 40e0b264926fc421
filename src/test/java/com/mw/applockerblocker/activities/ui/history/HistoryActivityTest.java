/*
 * Drives the history screen under Robolectric and checks what it shows for stored records. Each
 * test first clears the app's static singletons, then writes records through ManageHistory and
 * sets the "history" flag in TutorialPreferences before starting the activity. Rows are reached by
 * laying out the RecyclerView by hand. The row popup is driven by a helper that clicks the row's
 * menu button and runs its only item. Results are read from the shadowed application's queue of
 * started activities, from the latest dialog's view tree, or from a private PatternLockView field
 * read by reflection.
 */
package com.mw.applockerblocker.activities.ui.history;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.storage.ManageHistory;
import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History screen: rows, empty state, row menu, walkthrough and the settings menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private Application app;
    /**
     * Every record uses this Unix-seconds value, so each row's expected date text can be made from
     * the same number.
     */
    private final int time = 1700000000;

    @Before
    public void setUp() throws Exception {
        // Without the reset, the storage singletons would still hold the records and the
        // Application from the previous test in this JVM.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * commit() writes synchronously, so the flag is already stored when the activity reads it in
     * onCreate.
     */
    private void tutorialPassed(boolean passed) {
        app.getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE).edit().putBoolean("history", passed).commit();
    }

    private HistoryActivity start() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Runs the tasks posted during setup, such as LiveData deliveries, so rows and
        // visibilities are final before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView.ViewHolder row(HistoryActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.history_list);
        // With no layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null; 1080 by 1920 is tall enough to hold
        // the few rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Depth-first walk that adds root itself when it matches, then each child in order, and
     * returns the same list it was given.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    /** Opens the row's popup and runs its single item; returns the item's title. */
    private CharSequence runRowMenu(HistoryActivity activity, int position) {
        row(activity, position).itemView.findViewById(R.id.popup_button).performClick();
        // Robolectric records the most recently shown PopupMenu, which is the one the click just
        // opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        CharSequence title = popup.getMenu().findItem(R.id.action_button).getTitle();
        // Fires the item's click handler as a tap would; the title is read before this, while the
        // menu is still available.
        popup.getMenu().performIdentifierAction(R.id.action_button, 0);
        // Lets the started activity or the shown dialog settle before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    @Test
    public void showsEmptyStateWithoutRecords() {
        tutorialPassed(true);
        HistoryActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.history_layout).getVisibility());
    }

    @Test
    public void rowShowsIconNameDateAndType() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.x";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.x";
        info.applicationInfo.nonLocalizedLabel = "X App";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Only com.x is installed; the later-added com.x record lands in row 0, so row 1 is the
        // uninstalled package.
        new ManageHistory(app).addToHistory(new History("com.gone", time, History.BLOCKED));
        new ManageHistory(app).addToHistory(new History("com.x", time, History.BLOCKED));
        tutorialPassed(true);
        HistoryActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_history_layout).getVisibility());
        View item = row(activity, 0).itemView;
        assertEquals("X App", ((TextView) item.findViewById(R.id.app_name)).getText().toString());
        // The expected text comes from the same formatter the screen uses, so the check does not
        // depend on the device's date format.
        assertEquals(Utils.UnixTimeToDate(time), ((TextView) item.findViewById(R.id.time)).getText().toString());
        assertNotNull(((ImageView) item.findViewById(R.id.app_icon)).getDrawable());
        // A BLOCKED record must show the red block icon; the shadow reports which resource the
        // drawable was loaded from.
        assertEquals(R.drawable.ic_block_red_24dp,
                shadowOf(((ImageView) item.findViewById(R.id.type_image)).getDrawable()).getCreatedFromResId());

        // the row recycled for an app no longer installed keeps no icon of the app before
        RecyclerView.ViewHolder holder = row(activity, 0);
        ((RecyclerView) activity.findViewById(R.id.history_list)).getAdapter().bindViewHolder(holder, 1);
        // Rebinding the holder that showed X App's icon to position 1, whose package is not
        // installed, must leave the icon empty rather than keep the old one.
        assertNull(((ImageView) holder.itemView.findViewById(R.id.app_icon)).getDrawable());
    }

    @Test
    public void rowMenuOpensAppOrShowsPasswordOrPhoto() throws Exception {
        // Registers a launcher activity for com.x so the open-app action has an activity to start;
        // the check after the menu runs expects this component.
        ComponentName main = new ComponentName("com.x", "com.x.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 JPEG in the app's files directory, so the photo dialog can be checked by
            // the bitmap's width.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ManageHistory history = new ManageHistory(app);
        // Newest first: rows 0..4 are photo, text password, pattern, missing app, installed app.
        history.addToHistory(new History("com.x", time, History.OPENED));
        history.addToHistory(new History("com.gone", time, History.BLOCKED));
        // With "00124" the dialog must draw the pattern "0124", and with "2secret" it must show
        // "secret"; the first character is not shown in either case.
        history.addToHistory(new History("com.x", time, History.WRONG_PASSWORD, "00124"));
        history.addToHistory(new History("com.x", time, History.WRONG_PASSWORD, "2secret"));
        history.addToHistory(new History("com.x", time, History.PHOTO, photo.getAbsolutePath()));
        tutorialPassed(true);
        HistoryActivity activity = start();

        assertEquals(app.getString(R.string.open_app), runRowMenu(activity, 4).toString());
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        runRowMenu(activity, 3);
        // For a package that is not installed, the row action opens its store page instead.
        assertEquals("market://details?id=com.gone", shadowOf(app).getNextStartedActivity().getDataString());

        assertEquals(app.getString(R.string.show_password), runRowMenu(activity, 2).toString());
        PatternLockView pattern = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                PatternLockView.class, new ArrayList<>()).get(0);
        // The dots drawn on the view are read from the private "pattern" field and turned back
        // into a digit string with PatternLockUtils.
        Field dots = PatternLockView.class.getDeclaredField("pattern");
        dots.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<PatternLockView.Dot> drawn = (List<PatternLockView.Dot>) dots.get(pattern);
        assertEquals("0124", PatternLockUtils.patternToString(pattern, drawn));

        runRowMenu(activity, 1);
        // Passes if any TextView in the dialog shows exactly "secret".
        boolean shown = false;
        for (TextView text : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, new ArrayList<>()))
            shown |= text.getText().toString().equals("secret");
        assertTrue(shown);

        assertEquals(app.getString(R.string.show_photo), runRowMenu(activity, 0).toString());
        Bitmap shownPhoto = null;
        for (ImageView image : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class, new ArrayList<>()))
            if (image.getDrawable() instanceof BitmapDrawable) shownPhoto = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(8, shownPhoto.getWidth());
    }

    @Test
    public void walkthroughRunsOnce() {
        // Removing the key marks the walkthrough as not yet seen; the first start must show a
        // TapTargetView and store true, so the second start shows none.
        app.getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE).edit().remove("history").commit();
        HistoryActivity first = start();
        assertTrue(app.getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE).getBoolean("history", false));
        assertFalse(views(first.getWindow().getDecorView(), TapTargetView.class, new ArrayList<>()).isEmpty());

        HistoryActivity second = start();
        assertTrue(views(second.getWindow().getDecorView(), TapTargetView.class, new ArrayList<>()).isEmpty());
    }

    @Test
    public void menuOpensHistorySettings() {
        tutorialPassed(true);
        HistoryActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's settings item must start this package's SettingsActivity, the history
        // settings screen.
        toolbar.getMenu().performIdentifierAction(R.id.settings, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}
