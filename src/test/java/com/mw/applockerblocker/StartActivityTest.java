/*
 * Drives StartActivity under Robolectric against the document store, storage and history. Its
 * screens show up as overlay windows added through the WindowManager. Helpers read those windows
 * through WindowManagerGlobal, wait until they are laid out, then draw a pattern or type a
 * password. Each test saves settings through ManageAppSettings before building the activity, and
 * checks the results in storage, history and the next started activity.
 */
package com.mw.applockerblocker;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

import com.andrognito.patternlockview.PatternLockView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mw.applockerblocker.activities.ui.main.MainActivity;
import com.mw.applockerblocker.firestore.FirestoreRepository;
import com.mw.applockerblocker.firestore.classes.User;
import com.mw.applockerblocker.firestore.classes.UsersRepository;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.ManageHistory;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start screen: first start (trial from the document store, pattern set twice) and unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Application app;
    private ManageAppSettings settings;

    @Before
    public void setUp() throws Exception {
        // Called before the settings manager is fetched, so that manager is obtained only after
        // the reset.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Fixes the device id to "device-1", the uid that the first test looks up in the Users
        // collection.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        settings = Storage.getManageAppSettings(app);
    }

    @Test
    public void firstStartSavesTrialThenSetsPatternAndOpensMain() throws Exception {
        // Taken before the activity starts, so the trial time it saves must fall between this
        // value and the time read after the lookup.
        int before = Utils.GetUnixTime();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        View pattern = waitForWindowView(R.id.pattern_lock_view, null);
        List<DocumentSnapshot> users = FirebaseFirestore.getInstance().collection("Users")
                .whereEqualTo("uid", "device-1").get().getResult().getDocuments();
        assertEquals(1, users.size());
        int trialTime = users.get(0).toObject(User.class).getTrialTime();
        assertTrue(trialTime >= before && trialTime <= Utils.GetUnixTime());
        assertEquals(trialTime, (int) settings.getTrialTime().getValue());

        // The second wait passes the first view as the one to skip, so it returns only when a
        // different pattern view, the confirmation window, has been laid out.
        draw((PatternLockView) pattern);
        draw((PatternLockView) waitForWindowView(R.id.pattern_lock_view, pattern));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags so other flags the activity adds do not fail the comparison; only the
        // NEW_TASK and CLEAR_TASK bits must both be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // A fresh instance bypasses the cached LiveData of settings and reads storage, so these
        // asserts check what was persisted.
        ManageAppSettings reread = new ManageAppSettings(app, "Config.data");
        // draw() touches dots 0, 1, 2 and 5, which gives the saved pattern "0125".
        assertEquals("0125", reread.getPassword().getValue());
        assertEquals(0, (int) reread.getLockWindowType().getValue());
        assertEquals(trialTime, (int) reread.getTrialTime().getValue());
    }

    @Test
    public void storeErrorShowsConnectionError() throws Exception {
        // Replaces the static usersRepository by reflection with one whose getUser answers a User
        // built with User.IS_ERROR.
        Field field = FirestoreRepository.class.getDeclaredField("usersRepository");
        field.setAccessible(true);
        field.set(null, new UsersRepository() {
            @Override
            public MutableLiveData<User> getUser(String uid) {
                return new MutableLiveData<>(new User(User.IS_ERROR));
            }
        });
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.connection_error).getVisibility() == View.VISIBLE);
        // A trial time of 0 shows that no trial was saved after the error.
        assertEquals(0, (int) settings.getTrialTime().getValue());
    }

    @Test
    public void cancelOnSetupCloses() throws Exception {
        // Saves a nonzero trial time while the password stays at its default "", which is what the
        // cancel check expects to find unchanged.
        settings.setTrialTime(Utils.GetUnixTime());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForWindowView(R.id.pattern_lock_view, null);
        windowView(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", settings.getPassword().getValue());
    }

    @Test
    public void unlockWritesWrongEntryAndOpensMainOnRightOne() throws Exception {
        settings.setTrialTime(Utils.GetUnixTime());
        // Lock window type 2 is the password window, which is why the helpers look for
        // text_password and enter_button.
        settings.setLockWindowType(2);
        settings.setPassword("abcd");
        settings.setIsWriteHistoryWrongPasswords(true);
        settings.setIsShowHistoryWrongPasswords(true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForWindowView(R.id.text_password, null);

        enterPassword("wrong");
        assertNull(shadowOf(activity).getNextStartedActivity());
        History history = new ManageHistory(app).getHistory().get(0);
        assertEquals(History.WRONG_PASSWORD, history.getType());
        // The expected payload is the lock window type, 2, followed by the typed text "wrong".
        assertEquals("2wrong", history.getPayload());

        enterPassword("abcd");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The history still holds one entry, so the correct password writes nothing.
        assertEquals(1, new ManageHistory(app).getHistory().size());
    }

    @Test
    public void attemptsLimitPlaysSirenWhenSet() throws Exception {
        settings.setTrialTime(Utils.GetUnixTime());
        settings.setLockWindowType(2);
        settings.setPassword("abcd");
        // With a limit of 2 the siren must not exist after the first wrong entry and must be
        // playing after the second.
        settings.setPasswordAttemptsLimit(2);
        settings.setIsAlarmSound(true);
        MediaPlayer[] created = TestSupport.watchSiren(app);
        Robolectric.buildActivity(StartActivity.class).setup();
        waitForWindowView(R.id.text_password, null);

        enterPassword("wrong");
        assertNull(created[0]);
        enterPassword("wrong");
        // Runs work the second wrong entry posted to the main looper before the MediaPlayer is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(created[0]);
        assertTrue(created[0].isPlaying());
        assertTrue(settings.getLockedTime().getValue() > 0);
    }

    @Test
    public void photoAttemptWritesPhotoHistory() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera with id 0, so a camera is available when the photo is
        // taken after the second wrong entry.
        ShadowCamera.addCameraInfo(0, front);
        settings.setTrialTime(Utils.GetUnixTime());
        settings.setLockWindowType(2);
        settings.setPassword("abcd");
        settings.setHistoryTakePhotosPasswordAttempts(2);
        settings.setIsWriteHistoryWrongPasswords(true);
        Robolectric.buildActivity(StartActivity.class).setup();
        waitForWindowView(R.id.text_password, null);

        enterPassword("wrong");
        assertEquals(History.WRONG_PASSWORD, new ManageHistory(app).getHistory().get(0).getType());
        enterPassword("wrong");
        List<History> history = new ManageHistory(app).getHistory();
        // Two wrong-password entries plus one photo entry, with the photo at index 0 and its
        // payload naming an existing file.
        assertEquals(3, history.size());
        assertEquals(History.PHOTO, history.get(0).getType());
        assertEquals(app.getPackageName(), history.get(0).getPkg());
        assertTrue(new File(history.get(0).getPayload()).isFile());
    }

    private void enterPassword(String text) {
        ((EditText) windowView(R.id.text_password)).setText(text);
        windowView(R.id.enter_button).performClick();
        // Idles the main looper so work posted by the click handler finishes before the caller's
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags over the dots 0, 1, 2 and 5 of the pattern grid.
     */
    private static void draw(PatternLockView view) {
        // The view is split into a 3×3 grid and each touch hits the centre of its cell; for a
        // 300×300 view, dot {2, 1} lands at x = 250, y = 150.
        float w = view.getWidth(), h = view.getHeight();
        float[][] dots = {{0, 0}, {1, 0}, {2, 0}, {2, 1}};
        long down = SystemClock.uptimeMillis();
        // Sends dots.length + 1 = 5 events: DOWN on the first dot, MOVE on the next three, then
        // UP, whose index 4 is clamped by Math.min to the last dot.
        for (int i = 0; i <= dots.length; i++) {
            float[] dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i, action, w * (dot[0] + 0.5f) / 3, h * (dot[1] + 0.5f) / 3, 0);
            view.dispatchTouchEvent(event);
            // Returns the event to MotionEvent's pool once the view has handled it.
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the overlay windows (inflated on a worker thread) to show a laid-out view with this
     * id other than the given one.
     */
    private static View waitForWindowView(int id, View other) throws Exception {
        View[] found = new View[1];
        TestSupport.waitUntil(() -> {
            found[0] = windowView(id);
            // A width above 0 means the window has been laid out, so draw() computes real touch
            // coordinates.
            return found[0] != null && found[0] != other && found[0].getWidth() > 0;
        });
        return found[0];
    }

    private static View windowView(int id) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<View> roots = (List<View>) field.get(global.getMethod("getInstance").invoke(null));
            // Walks roots from the newest window back, so when several windows hold this id the
            // most recently added one is returned.
            for (int i = roots.size() - 1; i >= 0; i--) {
                View view = roots.get(i).findViewById(id);
                if (view != null) return view;
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, which fails the test instead of
            // making the lookup look empty.
            throw new AssertionError(e);
        }
    }
}
