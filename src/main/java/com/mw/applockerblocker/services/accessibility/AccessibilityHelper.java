/*
 * Acts as a single shared coordinator that an accessibility service feeds with package changes and
 * accessibility events, deciding whether the foreground app or the text on its screen should be
 * blocked. onAccessibilityCreated must run first: it stores the service, settings and observer
 * helper, registers package, connectivity and Bluetooth receivers, and loads the app-type lists.
 * The check methods match package names or collected node text against the observer lists,
 * relaunch the app, write history and hand off to showBlockWindow, which opens at most one window
 * at a time. The password result then sends the user home, grants a temporary pass tracked by
 * unblockedApp and unblockSafeTime, records a wrong password, takes a photo or plays a siren.
 */
package com.mw.applockerblocker.services.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.blockWindows.BlockManager;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.PasswordStatus;
import com.mw.applockerblocker.activities.ui.main.MainActivity;
import com.mw.applockerblocker.billing.BillingManager;
import com.mw.applockerblocker.receivers.AppsInstallReceiver;
import com.mw.applockerblocker.receivers.BluetoothReceiver;
import com.mw.applockerblocker.receivers.WifiReceiver;
import com.mw.applockerblocker.services.accessibility.Observers.ObservableHelper;
import com.mw.applockerblocker.services.accessibility.camera.CaptureStatus;
import com.mw.applockerblocker.services.accessibility.camera.TakePhotoManager;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.classes.App;
import com.mw.applockerblocker.viewModel.classes.BlockedType;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityHelper {
    /**
     * Created eagerly when the class loads, so every caller shares the same state fields below.
     */
    private static final AccessibilityHelper instance = new AccessibilityHelper();
    /**
     * Singleton getInstance
     */
    public static AccessibilityHelper getInstance() {
        return instance;
    }

    String Tag = "LockNBlock_AccessibilityHelper";
    /**
     * Set by onAccessibilityCreated and nulled by onAccessibilityDestroyed; most methods
     * dereference it without a check, so they only work between those two calls.
     */
    private AccessibilityService accessibilityService;
    /**
     * Each field is non-null while its receiver is registered; initReceivers only registers a null
     * one, so repeated setup does not register twice.
     */
    private BroadcastReceiver appsInstallReceiver, wifiReceiver, bluetoothReceiver;
    private AccessibilityUtils.ListsAppTypes listsAppTypes;
    private ObservableHelper observableHelper;
    /**
     * While true, appCheckNBlock and appTagsCheckNBlock skip all checks; the click handlers do not
     * read it.
     */
    private Boolean isInStartMenu = false;
    /**
     * Package that was given a temporary pass after the block window; every check method skips it,
     * and the empty string means no pass.
     */
    private String unblockedApp = "";
    /**
     * Zero means no deadline is running; otherwise it holds Utils.GetUnixTime() plus 10, set in
     * checkNClearUnblock when the user leaves the passed app.
     */
    private int unblockSafeTime = 0;
    private int blockSafeTime = 0;
    /**
     * appCheckNBlock skips a package equal to this, so repeated events for the same foreground app
     * are checked once until another package is checked.
     */
    private String lastCheckedApp = "";
    private ManageAppSettings appSettings;
    /**
     * True from showBlockWindow until the password callback; it blocks a second window and also
     * stops duplicate history entries while a window is up.
     */
    private boolean isBlockShowing = false;
    /**
     * Set by openSettingsPage and cleared by goBackToApp.
     */
    public boolean isOpenedSettings = false;
    HistoryHelper historyHelper = HistoryHelper.getInstance();

    // START methods **********************************************************************************************************

    /**
     * private constructor
     */
    private AccessibilityHelper() {

    }

    /**
     * Init receivers
     */
    private void initReceivers() {
        // Each receiver is created and registered only if its field is null, so calling this again
        // after a partial failure registers only the missing ones.
        if (appsInstallReceiver == null) {
            appsInstallReceiver = new AppsInstallReceiver();
            IntentFilter filterA = new IntentFilter();
            filterA.addAction(Intent.ACTION_PACKAGE_ADDED);
            filterA.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filterA.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI as data, and a filter without this scheme
            // would not match them.
            filterA.addDataScheme("package");
            accessibilityService.registerReceiver(appsInstallReceiver, filterA);
        }
        if (wifiReceiver == null) {
            wifiReceiver = new WifiReceiver();
            IntentFilter filterW = new IntentFilter();
            filterW.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filterW.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            accessibilityService.registerReceiver(wifiReceiver, filterW);
        }
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothReceiver();
            IntentFilter filterB = new IntentFilter();
            // Fires when a Bluetooth link to a device comes up or goes down.
            filterB.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filterB.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            accessibilityService.registerReceiver(bluetoothReceiver, filterB);
        }
    }

    /**
     * Minimizes all opened apps to the background
     */
    private void minimizeAllApps() {
        // Launching the home screen sends the current app to the background instead of closing it.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        accessibilityService.startActivity(startMain);
    }

    /**
     * The tornado siren that rings when you try to fool system
     */
    private void playSound() {
        final MediaPlayer mp = MediaPlayer.create(accessibilityService, R.raw.tornado_siren);

        CountDownTimer countDownTimer;
        // The timer runs 23000 ms and ticks every 1000 ms; each tick calls start, so a clip
        // shorter than 23 s starts again after it completes, and onFinish stops and releases the
        // player.
        countDownTimer = new CountDownTimer(23000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mp.start();
            }

            @Override
            public void onFinish() {
                mp.stop();
                // The player is released here and is not used again, so each call to playSound
                // creates its own player.
                mp.release();
            }
        };
        countDownTimer.start();
    }

    /**
     * Relaunches the app from its start screen (Play Store opens its web page)
     */
    private void reverseApp(String pkg) {
        Intent i = null;

        // The Play Store gets a view intent for its web address; every other package gets its
        // launch intent, which brings it back to its entry screen.
        if (pkg.equals("com.android.vending")) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com"));
        } else {
            i = accessibilityService.getPackageManager().getLaunchIntentForPackage(pkg);
        }
        // getLaunchIntentForPackage gives null for a package without a launch activity; the
        // exception from addFlags, like a failed send, is caught and logged, so the caller still
        // shows the block window.
        try {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Wraps the intent in a PendingIntent with request code 0 and flags 0 and sends it at
            // once.
            PendingIntent.getActivity(accessibilityService, 0, i, 0).send();
        } catch (Exception e) {
            Log.i(Tag, e.toString());
        }
    }

    /**
     * Stops receivers from responds
     */
    private void stopReceivers() {
        // Each receiver is unregistered in its own try block, so a failure with one does not skip
        // the others; a field is nulled only after a successful unregister.
        if (appsInstallReceiver != null) {
            try {
                accessibilityService.unregisterReceiver(appsInstallReceiver);
                appsInstallReceiver = null;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(Tag, e.toString());
            }
        }
        if (wifiReceiver != null) {
            try {
                accessibilityService.unregisterReceiver(wifiReceiver);
                wifiReceiver = null;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(Tag, e.toString());
            }
        }
        if (bluetoothReceiver != null) {
            try {
                accessibilityService.unregisterReceiver(bluetoothReceiver);
                bluetoothReceiver = null;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(Tag, e.toString());
            }
        }
    }

    /**
     * Takes photo of a trespasser
     */
    private void takePhoto(final String pkg, final WindowManager windowManager) {
        // Without the block window's window manager no photo is taken.
        if (windowManager == null) { return; }

        // Construction and capture are posted to the main looper, so they run on the main thread
        // whatever thread reported the password result.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TakePhotoManager takePhotoManager;
                    takePhotoManager = new TakePhotoManager(accessibilityService, windowManager);
                    takePhotoManager.setOnCaptureStatus(new TakePhotoManager.OnCaptureStatus() {
                        @Override
                        public void onStatus(CaptureStatus captureStatus) {
                            // Status 1 is an error that is only logged; status 0 stores the
                            // payload as a PHOTO history entry for the package; other statuses are
                            // ignored.
                            if (captureStatus.getStatus() == 1) {
                                Log.i(Tag, "Error: " + captureStatus.getPayload());
                            } else if (captureStatus.getStatus() == 0) {
                                historyHelper.addToHistory(pkg, History.PHOTO, captureStatus.getPayload());
                            }
                        }
                    });

                    takePhotoManager.capture();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.i(Tag, e.toString());
                }
            }
        });
    }

    /**
     * Unblocks app from blocking
     */
    private void unblockApp(String pkgName) {
        // Resetting the safe time to 0 means checkNClearUnblock starts the 10-unit deadline at the
        // next switch to a different package.
        unblockedApp = pkgName;
        unblockSafeTime = 0;
    }

    // END of methods *********************************************************************************************************


    // START public methods *********************************************************************************************************
    /**
     * Blocks an app
     * @param currentApp app pkg
     */
    public void appCheckNBlock(String currentApp) {
        // Check apps to block (main Launcher)
        if (!currentApp.equals(unblockedApp)
                && !currentApp.equals(accessibilityService.getPackageName())
                && !currentApp.equals(lastCheckedApp)
                && !isInStartMenu) {

            // Stored before the check, so later events for the same package are skipped whether or
            // not it gets blocked.
            lastCheckedApp = currentApp;

            // checkApp returns 0 for an allowed package and a BlockedType value otherwise.
            int blockType = observableHelper.getObservingApps().checkApp(currentApp);
            if (blockType != 0) {
                // The app is sent back to its entry screen before the block window covers it.
                reverseApp(currentApp);
                if (!isBlockShowing) {
                    // Any block type other than BLOCKED is written as PROTECTED; no entry is
                    // written while a window is already showing, to avoid duplicates.
                    historyHelper.addToHistory(currentApp, blockType != BlockedType.BLOCKED ? History.PROTECTED : History.BLOCKED);
                }
                showBlockWindow(blockType, currentApp);
            } else {
                // Packages in the non-checkable menu list are not written as OPENED.
                if (!listsAppTypes.getNonCheckableMenuApps().contains(currentApp)) {
                    historyHelper.addToHistory(currentApp, History.OPENED);
                }
            }
        }
    }

    /**
     * Blocks an app by known tags
     * @param event event
     */
    public void appTagsCheckNBlock(AccessibilityEvent event) {
        String pkg = event.getPackageName().toString();
        // Unlike appCheckNBlock there is no lastCheckedApp check, so every event from the same app
        // is scanned again.
        if (!pkg.equals(unblockedApp)
                && !pkg.equals(accessibilityService.getPackageName())
                && !isInStartMenu) {
            boolean isCheckableApps = listsAppTypes.getCheckableApps().contains(pkg);
            boolean isNonCheckableApps = listsAppTypes.getNonCheckableMenuApps().contains(pkg);
            // Scans only when the uninstall observer works and the package is in the checkable
            // list, or the keyword observer works and the package is not in the non-checkable menu
            // list.
            if ((observableHelper.getObservingUninstallApps().isWorking() && isCheckableApps)
                    || (observableHelper.getObservingKeywords().isWorking() && !isNonCheckableApps)) {
                try {
                    AccessibilityNodeInfo source = event.getSource();
                    // Events without a source node have no text to scan and are ignored.
                    if (source == null) {
                        return;
                    }
                    List<CharSequence> nodesText = new ArrayList<>();
                    // Collects the text of the source node and its children into nodesText.
                    AccessibilityUtils.getAllNodesChars(source, nodesText);

                    if (isCheckableApps) {
                        App app;
                        // Play Store text is joined into one space-separated string before
                        // matching; other checkable apps are matched on the list of node texts.
                        if (pkg.equals("com.android.vending")) {
                            app = observableHelper.getObservingUninstallApps().checkAppTags(TextUtils.join(" ", nodesText));
                        } else {
                            app = observableHelper.getObservingUninstallApps().checkAppTags(nodesText);
                        }
                        // An uninstall match returns early, so the keyword check is skipped;
                        // history names the protected app, while the window uses the package of
                        // the screen it was found on.
                        if (app != null) {
                            reverseApp(pkg);
                            if (!isBlockShowing) {
                                historyHelper.addToHistory(app.getPkg(), History.DELETE_ATTEMPT);
                            }
                            showBlockWindow(app.getBlockedType(), pkg);
                            return;
                        }
                    }
                    if (!isNonCheckableApps) {
                        // All node text is joined with spaces and matched against the keywords; 0
                        // means no match.
                        int blockType = observableHelper.getObservingKeywords().checkAppTags(TextUtils.join(" ", nodesText));
                        if (blockType != 0) {
                            reverseApp(pkg);
                            if (!isBlockShowing) {
                                historyHelper.addToHistory(pkg, blockType != BlockedType.BLOCKED ? History.PROTECTED : History.BLOCKED);
                            }
                            showBlockWindow(blockType, pkg);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.i(Tag, "on Opened: " + e.toString());
                }
            }
        }
    }

    /**
     * Sets app as pro if purchased subscription
     */
    public void checkIsPaid() {
        try {
            // Billing runs on a new thread; the try block around it only covers creating and
            // starting that thread, not failures inside run.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    final BillingManager billingManager;
                    billingManager = new BillingManager(accessibilityService);
                    billingManager.connect(new BillingManager.OnResult() {
                        @Override
                        public void onConnected() {
                            billingManager.isPurchased(new BillingManager.IsPurchaseResult() {
                                @Override
                                public void isPurchased() {
                                    // Only a found purchase sets the paid flag; not found and
                                    // pending both store false.
                                    appSettings.setIsPaid(true);
                                }

                                @Override
                                public void notFound() {
                                    appSettings.setIsPaid(false);
                                }

                                @Override
                                public void isPending() {
                                    appSettings.setIsPaid(false);
                                }
                            });
                        }
                    });
                }
            };
            thread.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }

    /**
     * Resets the unblock safe time when the unblocked app is opened again in time
     * @param newPkg app pkg
     */
    public void checkNAddUnblock(String newPkg) {
        // Acts only while a pass exists and its deadline is running. Example: the deadline is T+10
        // and the passed app comes back at T+5, so the safe time goes back to 0 and the pass is
        // kept.
        if (unblockedApp != null && !unblockedApp.equals("") && unblockSafeTime != 0) {
            if (!newPkg.equals(accessibilityService.getPackageName())) {
                if (newPkg.equals(unblockedApp) && unblockSafeTime > Utils.GetUnixTime()) {
                    // If new app equals unblocked app and unblocked time not overdue, then reset the safe time
                    unblockSafeTime = 0;
                }
            }
        }
    }

    /**
     * Blocks an app by known tags ffrom click
     * @param event event
     */
    public void checkNBlockClick(AccessibilityEvent event) {
        try {
            String pkg = event.getPackageName().toString();
            // Unlike the tag check this ignores isInStartMenu, and it needs event text to be
            // present.
            if (!pkg.equals(unblockedApp)
                    && !pkg.equals(accessibilityService.getPackageName())
                    && event.getText() != null) {
                int blockType = 0;
                // Scans when the uninstall observer works and the package is checkable, or the app
                // observer works and the package is in the non-checkable menu list.
                if ((observableHelper.getObservingUninstallApps().isWorking() && listsAppTypes.getCheckableApps().contains(pkg))
                        || (observableHelper.getObservingApps().isWorking() && listsAppTypes.getNonCheckableMenuApps().contains(pkg))) {
                    AccessibilityNodeInfo source = event.getSource();
                    List<CharSequence> nodesText = new ArrayList<>();

                    if (source != null) {
                        AccessibilityUtils.getAllNodesChars(source, nodesText);
                    } else {
                        // With no source node the event's own text is used, but only if its string
                        // form is longer than one character.
                        if (event.getText() != null && event.getText().toString().length() > 1) {
                            String ev = event.getText().toString();
                            // Strip the list brackets from the event text
                            if (ev.substring(0, 1).equals("[")) {
                                if (ev.contains("]")) {
                                    ev = ev.substring(ev.indexOf("[") + 1);
                                    ev = ev.substring(0, ev.indexOf("]"));
                                }
                            }
                            nodesText.add(ev);
                        }
                    }

                    // Nothing was collected to match, so there is no block.
                    if (nodesText.size() == 0) {
                        return;
                    }

                    // Repeats the first half of the outer condition; the else branch is therefore
                    // reached only when the app observer works and the package is in the
                    // non-checkable menu list.
                    if (observableHelper.getObservingUninstallApps().isWorking() && listsAppTypes.getCheckableApps().contains(pkg)) {
                        App app = observableHelper.getObservingUninstallApps().checkAppTags(nodesText);
                        if (app != null) {
                            blockType = app.getBlockedType();
                            reverseApp(pkg);
                            // Unlike the tag check, this writes history even while a block window
                            // is already showing.
                            historyHelper.addToHistory(app.getPkg(), History.DELETE_ATTEMPT);
                        }
                    } else {
                        App app = observableHelper.getObservingApps().checkAppTags(nodesText);
                        if (app != null) {
                            blockType = app.getBlockedType();
                            // pkg now names the matched app rather than the screen that was
                            // clicked, so the window and lastCheckedApp refer to the app being
                            // opened.
                            pkg = app.getPkg();
                            // When the matched app then comes to the front, appCheckNBlock skips
                            // it because its window is already shown here.
                            lastCheckedApp = pkg;
                            // Skip the app that is already unblocked
                            if (pkg.equals(unblockedApp)) {
                                return;
                            }
                            historyHelper.addToHistory(app.getPkg(), app.getBlockedType() != BlockedType.BLOCKED ? History.PROTECTED : History.BLOCKED);
                        }
                    }

                    // A zero block type means no match, so no window is shown.
                    if (blockType != 0) {
                        showBlockWindow(blockType, pkg);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, "on Click: " + e.toString());
        }
    }

    /**
     * Blocks an app by known tags ffrom long click
     * @param event event
     */
    public void checkNBlockLongClick(AccessibilityEvent event) {
        try {
            String pkg = event.getPackageName().toString();
            if (!pkg.equals(unblockedApp)
                    && !pkg.equals(accessibilityService.getPackageName())
                    && event.getText() != null) {
                int blockType = 0;
                // The uninstall scan here is not limited to the checkable list, unlike the
                // single-click handler.
                if ((observableHelper.getObservingUninstallApps().isWorking() || (observableHelper.getObservingApps().isWorking() && listsAppTypes.getNonCheckableMenuApps().contains(pkg)))) {
                    AccessibilityNodeInfo source = event.getSource();
                    CharSequence contentDescription = event.getContentDescription();
                    // Needs a source node or a content description; the description is used only
                    // when the source is missing.
                    if (source == null && contentDescription == null) {
                        return;
                    }

                    List<CharSequence> nodesText = new ArrayList<>();

                    if (source != null) {
                        AccessibilityUtils.getAllNodesChars(source, nodesText);
                    } else if(contentDescription != null) {
                        nodesText.add(contentDescription);
                    }

                    // An uninstall match here does not relaunch the app, and pkg stays the event's
                    // package.
                    if (observableHelper.getObservingUninstallApps().isWorking()) {
                        App app = observableHelper.getObservingUninstallApps().checkAppTags(nodesText);
                        if (app != null) {
                            blockType = app.getBlockedType();
                            historyHelper.addToHistory(app.getPkg(), History.DELETE_ATTEMPT);
                        }
                    }

                    // The app observer is tried only if the uninstall check found nothing.
                    if (blockType == 0 && observableHelper.getObservingApps().isWorking() && listsAppTypes.getNonCheckableMenuApps().contains(pkg)) {
                        App app = observableHelper.getObservingApps().checkAppTags(nodesText);
                        if (app != null) {
                            blockType = app.getBlockedType();
                            pkg = app.getPkg();
                            lastCheckedApp = pkg;
                            // Skip the app that is already unblocked
                            if (pkg.equals(unblockedApp)) {
                                return;
                            }
                            historyHelper.addToHistory(app.getPkg(), app.getBlockedType() != BlockedType.BLOCKED ? History.PROTECTED : History.BLOCKED);
                        }
                    }
                    if (blockType != 0) {
                        showBlockWindow(blockType, pkg);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, "on Long Click:" + e.toString());
        }
    }

    /**
     * Checks is an app the same as preview
     */
    public void checkNClearUnblock(String newPkg) {
        // Works as a small state machine. Example: app A is passed with safe time 0; switching to
        // B at time T sets T+10; returning to A before T+10 sets 0 again; switching to C after
        // T+10 clears the pass. Exactly at T+10 nothing changes.
        if (unblockedApp != null && !unblockedApp.equals("")) {
            // Events from this app's own package do not count as leaving or returning.
            if (!newPkg.equals(accessibilityService.getPackageName())) {
                if (!newPkg.equals(unblockedApp) && unblockSafeTime == 0) {
                    // New app and fresh unblock app, add time
                    unblockSafeTime = Utils.GetUnixTime() + 10;
                } else if (newPkg.equals(unblockedApp) && unblockSafeTime > Utils.GetUnixTime()) {
                    // If new app equals unblocked app and unblocked time not overdue, then reset the safe time
                    unblockSafeTime = 0;
                } else if (!newPkg.equals(unblockedApp) && unblockSafeTime < Utils.GetUnixTime()) {
                    // If new app not equals unblocked app and unblocked time is overdue, then remove unblocked data
                    unblockSafeTime = 0;
                    unblockedApp = "";
                }
            }
        }
    }

    /**
     * Return observable helper
     */
    public ObservableHelper getObservableHelper() { return observableHelper; }

    /**
     * Returns to application
     * @param context context
     */
    public void goBackToApp(Context context) {
        isOpenedSettings = false;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes any activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Checks is service enabled
     * @param context context
     * @return boolean
     */
    public boolean isAccessibilityServiceEnabled(Context context) {
        ComponentName expectedComponentName = new ComponentName(context, LockNBlockService.class);

        // The setting holds enabled services as colon-separated flattened component names and is
        // null when none are stored.
        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            // Entries that do not parse come back null and are skipped.
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            // ComponentName equality compares package and class, so a service of another app with
            // the same class name does not match.
            if (enabledService != null && enabledService.equals(expectedComponentName))
                return true;
        }

        return false;
    }

    /**
     * Return boolean in start menu click
     */
    public boolean isInStartMenu() {
        return isInStartMenu;
    }

    /**
     * Checks is settings window opened
     */
    public boolean isOpenedSettings() { return isOpenedSettings; }

    /**
     * Loading data that runs when Accessibility Service loads
     * @param as AccessibilityService
     * @param appSettings ManageAppSettings
     * @param observableHelper ObservableHelper
     */
    public void onAccessibilityCreated(AccessibilityService as, ManageAppSettings appSettings, ObservableHelper observableHelper) {
        // The service must be stored before initReceivers and getListsAppTypes, which both use it.
        this.appSettings = appSettings;
        this.observableHelper = observableHelper;

        this.accessibilityService = as;
        initReceivers();

        listsAppTypes = AccessibilityUtils.getListsAppTypes(accessibilityService);
        historyHelper.onAccessibilityLoaded(accessibilityService, appSettings);
    }

    /**
     * Destroying data that runs when Accessibility Service loads
     */
    public void onAccessibilityDestroyed() {
        // Receivers are unregistered through the service, so this must run before the service is
        // nulled; appSettings and listsAppTypes are kept.
        stopReceivers();
        accessibilityService = null;
        observableHelper = null;
    }

    /**
     * Opens accessibility settings page
     * @param context context
     */
    public void openSettingsPage(Context context) {
        isOpenedSettings = true;
        context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * Set value to is in start menu
     * @param isInStartMenu boolean
     */
    public void setInStartMenu(Boolean isInStartMenu) {
        this.isInStartMenu = isInStartMenu;
    }

    /**
     * Shows block window
     * @param blockType block type
     * @param packageName blocked app pkg
     */
    public void showBlockWindow(int blockType, String packageName) {
        // While a window is showing, later calls are dropped along with their block type and
        // package.
        if (!isBlockShowing) {
            isBlockShowing = true;
            final BlockManager blockManager = new BlockManager(accessibilityService, appSettings);
            blockManager.setOnPassword(new BlockManager.OnPassword() {
                @Override
                public void onPassword(PasswordStatus data) {
                    // Cleared for every status, so the next check can open a new window.
                    isBlockShowing = false;

                    if (data.getStatus() == PasswordStatus.CANCEL) {
                        // Cancelling sends the user to the home screen instead of leaving the
                        // blocked app open.
                        minimizeAllApps();
                        return;
                    } else if (data.getStatus() == PasswordStatus.NO_SUBSCRIPTION) {
                        // A missing subscription grants the same pass as a correct password, but
                        // writes no history.
                        unblockApp(packageName);
                        return;
                    }

                    if (data.getStatus() == PasswordStatus.IS_MATCH) {
                        unblockApp(packageName);
                        if (appSettings.isWriteHistoryBlocks().getValue()
                                || appSettings.isWriteHistoryWrongPasswords().getValue()) {
                            // The OPENED entry is written when either the block history or the
                            // wrong-password history setting is on.
                            historyHelper.addToHistoryChecked(packageName, History.OPENED);
                        }
                    } else if (data.getStatus() == PasswordStatus.NOT_MATCH) {
                        // The detail stored is the lock window type value followed directly by the
                        // entered password.
                        historyHelper.addToHistory(packageName, History.WRONG_PASSWORD, String.valueOf(appSettings.getLockWindowType().getValue()) + data.getPassword());
                    } else if (data.getStatus() == PasswordStatus.PHOTO_ATTEMPTS_LIMIT
                            && (appSettings.getHistoryTakePhotosPasswordAttempts().getValue() > 0)) {
                        takePhoto(packageName, blockManager.getWindowManager());
                    } else if (data.getStatus() == PasswordStatus.ATTEMPTS_LIMIT
                            && (appSettings.isAlarmSound().getValue())) {
                        // The siren plays only when the alarm sound setting is on.
                        playSound();
                    }
                }
            });
            blockManager.showBlock(blockType, true, packageName, false, false);
        }
    }
    // END public methods *********************************************************************************************************
}
