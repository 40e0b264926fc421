/*
 * Runs the accessibility service through the ServiceHarness helpers and checks what it does when a
 * managed app comes to the front. setUp resets state, moves the looper clock to now, starts a
 * fresh trial, chooses the password lock with abcd and installs two apps. start puts GAME in the
 * managed apps map with the given type and connects the service. Opening OTHER before GAME brings
 * GAME to the front anew, and because Utils reads the looper's clock, idleFor moves time forward
 * for grace periods.
 */
package com.mw.applockerblocker.services.accessibility;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.billing.NoSubscriptionActivity;
import com.mw.applockerblocker.services.accessibility.camera.CaptureStatus;
import com.mw.applockerblocker.services.accessibility.camera.TakePhotoManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.mw.applockerblocker.services.accessibility.ServiceHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app comes to the front: block page, error page or lock window; entries, grace time, attempts
 * limit, photo, and the licence gate. Utils is instrumented so that its clock is the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mw.applockerblocker.utils")
public class AppBlockTest {
    /**
     * GAME is the managed app, and OTHER is never managed.
     */
    private static final String GAME = "com.example.game", OTHER = "com.example.other";
    private Application app;
    private ManageAppSettings settings;

    @Before
    public void setUp() throws Exception {
        reset();
        // The looper's clock starts at 0; give it today's time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        settings = Storage.getManageAppSettings(app);
        // The trial starts now, so the paywall stays away in every test except the expired trial
        // test, which moves the trial back eight days.
        settings.setTrialTime(Utils.GetUnixTime());
        // Lock window type 2 gives the password window, and the lock window test shows that 1
        // gives the PIN view and 0 the pattern view.
        settings.setLockWindowType(2);
        settings.setPassword("abcd");
        installApp(GAME, "Game");
        installApp(OTHER, "Other");
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
    }

    private LockNBlockService start(int blockedType) {
        Map<String, Integer> apps = new LinkedHashMap<>();
        // Going by the history types the tests expect, type 1 blocks the app and type 2 protects
        // it with the lock window.
        apps.put(GAME, blockedType);
        Storage.getManageApps(app).setManagedApps(apps);
        return connect();
    }

    private void enter(String password) throws InterruptedException {
        ((EditText) windowView(R.id.text_password)).setText(password);
        windowView(R.id.enter_button).performClick();
        idle();
    }

    @Test
    public void blockedAppGetsBlockOrErrorPageAndCancelGoesHome() throws Exception {
        LockNBlockService service = start(1);
        open(service, GAME);
        assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(GAME, lastHistory().getPkg());
        assertEquals(History.BLOCKED, lastHistory().getType());
        // Close leaves the block page by sending the user home, and the window must then go away.
        windowView(R.id.close_button).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        waitUntil(() -> windows().isEmpty());

        // Type 4 shows the error page instead. With block history off, the history size must not
        // change, and the status text only later fills in with the package name.
        settings.setBlockWindowType(4);
        settings.setIsWriteHistoryBlocks(false);
        int entries = new ManageHistory(app).getHistory().size();
        open(service, OTHER);
        open(service, GAME);
        assertEquals(entries, new ManageHistory(app).getHistory().size());
        TextView status = (TextView) windowView(R.id.text_status);
        waitUntil(() -> status.getText().toString().contains(GAME));
        assertTrue(cancel().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void protectedAppGetsChosenLockWindow() throws Exception {
        settings.setLockWindowType(1);
        LockNBlockService service = start(2);
        open(service, GAME);
        windowView(R.id.pin_lock_view);
        assertEquals(History.PROTECTED, lastHistory().getType());
        cancel();

        settings.setLockWindowType(0);
        open(service, OTHER);
        open(service, GAME);
        windowView(R.id.pattern_lock_view);
    }

    @Test
    public void rightEntryLetsAppThroughForGraceTime() throws Exception {
        settings.setIsShowHistoryWrongPasswords(true);
        LockNBlockService service = start(2);
        open(service, GAME);
        enter("wrong");
        assertEquals(History.WRONG_PASSWORD, lastHistory().getType());
        assertEquals("2wrong", lastHistory().getPayload());
        // The right password closes the window and records an opened entry.
        enter("abcd");
        assertTrue(windows().isEmpty());
        assertEquals(History.OPENED, lastHistory().getType());

        open(service, OTHER);
        open(service, GAME);
        // Within the grace time GAME opens with no window.
        assertTrue(windows().isEmpty());

        open(service, OTHER);
        // After 11 seconds on the looper clock the grace time is over, and GAME asks for the
        // password again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        open(service, OTHER);
        open(service, GAME);
        windowView(R.id.text_password);
    }

    @Test
    public void attemptsLimitLocksAndPlaysSiren() throws Exception {
        settings.setPasswordAttemptsLimit(2);
        settings.setIsAlarmSound(true);
        MediaPlayer[] created = TestSupport.watchSiren(app);
        LockNBlockService service = start(2);
        open(service, GAME);
        enter("one");
        // With a limit of 2, the first wrong entry starts no siren and the second one does, and a
        // locked time is stored.
        assertNull(created[0]);
        enter("two");
        assertNotNull(created[0]);
        assertTrue(created[0].isPlaying());
        assertTrue(settings.getLockedTime().getValue() > 0);
        cancel();

        open(service, OTHER);
        open(service, GAME);
        // While that locked time lasts, reopening GAME shows the attempts limit status and a
        // disabled password field.
        TextView status = (TextView) windowView(R.id.text_status);
        waitUntil(() -> status.getText().toString().equals(app.getString(R.string.attempts_limit)));
        assertFalse(windowView(R.id.text_password).isEnabled());
    }

    @Test
    public void photoAttemptTakesPhoto() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera is registered and photos are set for the first attempt, so one wrong
        // entry stores a PHOTO history whose payload is the path of an existing file.
        ShadowCamera.addCameraInfo(0, front);
        settings.setHistoryTakePhotosPasswordAttempts(1);
        LockNBlockService service = start(2);
        open(service, GAME);
        enter("wrong");
        History photo = lastHistory();
        assertEquals(History.PHOTO, photo.getType());
        assertEquals(GAME, photo.getPkg());
        assertTrue(new File(photo.getPayload()).isFile());

        // With no camera left, capture still reports through the callback, with status 1 and a
        // payload.
        ShadowCamera.clearCameraInfo();
        CaptureStatus[] status = new CaptureStatus[1];
        TakePhotoManager manager = new TakePhotoManager(app, null);
        manager.setOnCaptureStatus(s -> status[0] = s);
        manager.capture();
        assertEquals(1, status[0].getStatus());
        assertNotNull(status[0].getPayload());
    }

    @Test
    public void expiredTrialOpensNoSubscriptionAndLetsAppThrough() throws Exception {
        // Eight days back makes the trial expired. The paywall opens with IS_TRIAL_EXPIRED, and
        // the app is let through with no window.
        settings.setTrialTime(Utils.GetUnixTime() - 8 * 24 * 3600);
        LockNBlockService service = start(1);
        open(service, GAME);
        Intent paywall = started(NoSubscriptionActivity.class);
        assertEquals(NoSubscriptionActivity.Type.IS_TRIAL_EXPIRED, paywall.getIntExtra("textType", -1));
        assertTrue(windows().isEmpty());

        // A second opening neither starts the paywall again nor shows a window.
        open(service, OTHER);
        open(service, GAME);
        assertNull(started(NoSubscriptionActivity.class));
        assertTrue(windows().isEmpty());
    }
}
