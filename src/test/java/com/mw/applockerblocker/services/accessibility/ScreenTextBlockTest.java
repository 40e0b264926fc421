/*
 * Robolectric tests that text in an accessibility event's node tree raises an overlay and writes
 * history. The triggers are a managed app's label tapped or long-pressed on the home app, an
 * uninstall-protected app's label on Settings, in the store or under any long-press, and a stored
 * keyword in any letter case. Setup stamps the trial time and installs a launchable game, a home
 * app and two system-flagged packages answering the settings and view actions. Each test seeds one
 * storage list, connects the service and feeds it events built by ServiceHarness.
 */
package com.mw.applockerblocker.services.accessibility;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.ManageHistory;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED;
import static android.view.accessibility.AccessibilityEvent.TYPE_VIEW_LONG_CLICKED;
import static android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
import static android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
import static com.mw.applockerblocker.services.accessibility.ServiceHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Texts on screen: a managed app's label tapped in the launcher, a protected app's label where it
 * can be uninstalled, and keywords.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTextBlockTest {
    private static final String GAME = "com.example.game", HOME = "com.example.home";
    private static final String SETTINGS = "com.android.settings", STORE = "com.android.vending";
    private Application app;
    private ManageAppSettings settings;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        settings = Storage.getManageAppSettings(app);
        settings.setTrialTime(Utils.GetUnixTime());
        installApp(GAME, "Game");
        // HOME answers ACTION_MAIN with CATEGORY_HOME, the filter of a home screen app, which is
        // where the label taps below come from.
        install(HOME, "Home", false, Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        install(SETTINGS, "Settings", true, Settings.ACTION_SETTINGS, null);
        install(STORE, "Store", true, Intent.ACTION_VIEW, null);
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
    }

    /**
     * Mutable, insertion-ordered one-entry map for the storage setters.
     */
    private static Map<String, Integer> map(String key, int value) {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Checks the entry at index 0 of the stored history, which these tests treat as the latest one
     * written.
     */
    private static void assertHistory(String pkg, int type) {
        assertEquals(pkg, lastHistory().getPkg());
        assertEquals(type, lastHistory().getType());
    }

    /**
     * A tap on text that matches no managed label shows nothing; tapping Game shows the
     * close-button window and writes BLOCKED.
     */
    @Test
    public void launcherTapAndLongPressOnManagedLabelShowWindow() throws Exception {
        Storage.getManageApps(app).setManagedApps(map(GAME, 1));
        LockNBlockService service = connect();
        service.onAccessibilityEvent(event(TYPE_VIEW_CLICKED, HOME, "Other"));
        assertTrue(windows().isEmpty());

        service.onAccessibilityEvent(event(TYPE_VIEW_CLICKED, HOME, "Game"));
        windowView(R.id.close_button);
        assertHistory(GAME, History.BLOCKED);
        cancel();
        // History is counted before GAME comes to the front, to show that after the dismissed
        // label-tap window no second window and no new entry follow.
        int entries = new ManageHistory(app).getHistory().size();
        open(service, GAME);
        assertTrue(windows().isEmpty());
        assertEquals(entries, new ManageHistory(app).getHistory().size());

        // A long press on the same label is expected to block just as a tap does.
        service.onAccessibilityEvent(event(TYPE_VIEW_LONG_CLICKED, HOME, "Game"));
        windowView(R.id.close_button);
    }

    /**
     * GAME is uninstall-protected with value 2. Its label on Settings' App info, inside a longer
     * store title, or long-pressed in any package brings up the pattern-lock window.
     */
    @Test
    public void protectedLabelWhereAppsAreRemovedShowsWindow() throws Exception {
        Storage.getManageUninstallApps(app).setManagedApps(map(GAME, 2));
        LockNBlockService service = connect();
        service.onAccessibilityEvent(event(TYPE_WINDOW_STATE_CHANGED, SETTINGS, "App info", "Game"));
        windowView(R.id.pattern_lock_view);
        assertHistory(GAME, History.DELETE_ATTEMPT);
        cancel();

        service.onAccessibilityEvent(event(TYPE_WINDOW_CONTENT_CHANGED, STORE, "Game by Example"));
        windowView(R.id.pattern_lock_view);
        cancel();

        service.onAccessibilityEvent(event(TYPE_VIEW_LONG_CLICKED, "com.example.other", "Game"));
        windowView(R.id.pattern_lock_view);
        assertHistory(GAME, History.DELETE_ATTEMPT);
        cancel();

        // The app's own name on Settings shows nothing until uninstall protection is switched on;
        // then it locks and records the app's own package.
        service.onAccessibilityEvent(event(TYPE_WINDOW_CONTENT_CHANGED, SETTINGS, app.getString(R.string.app_name)));
        assertTrue(windows().isEmpty());
        settings.setIsUninstallProtected(true);
        service.onAccessibilityEvent(event(TYPE_WINDOW_CONTENT_CHANGED, SETTINGS, app.getString(R.string.app_name)));
        windowView(R.id.pattern_lock_view);
        assertHistory(app.getPackageName(), History.DELETE_ATTEMPT);
    }

    /**
     * The keyword is stored as casino and the screen shows Casino deals, so the match is expected
     * to ignore case and find the word inside longer text; a screen without it shows nothing.
     */
    @Test
    public void keywordOnScreenShowsWindowWhateverItsCase() throws Exception {
        Storage.getManageKeywords(app).setKeywords(map("casino", 1));
        LockNBlockService service = connect();
        service.onAccessibilityEvent(event(TYPE_WINDOW_STATE_CHANGED, "com.example.browser", "News", "Sports"));
        assertTrue(windows().isEmpty());

        service.onAccessibilityEvent(event(TYPE_WINDOW_CONTENT_CHANGED, "com.example.browser", "Best", "Casino deals"));
        windowView(R.id.close_button);
        assertHistory("com.example.browser", History.BLOCKED);
    }
}
