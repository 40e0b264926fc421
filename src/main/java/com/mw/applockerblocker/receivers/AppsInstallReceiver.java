/*
 * Reacts to package broadcasts. A newly installed app is passed to four observing lists in the
 * shared ObservableHelper and queued once for CheckNewAppWorker. A removed app makes the helper
 * refresh. Updates are skipped, and exceptions are recorded rather than thrown.
 */
package com.mw.applockerblocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.services.accessibility.AccessibilityHelper;
import com.mw.applockerblocker.services.accessibility.Observers.ObservableHelper;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;
import com.mw.applockerblocker.workers.CheckNewAppWorker;

public class AppsInstallReceiver extends BroadcastReceiver {

    String Tag = "LockNBlock_InstallsReceiver";
    /**
     * Read once from the AccessibilityHelper singleton in the constructor. If it is null, every
     * broadcast to this instance is ignored.
     */
    ObservableHelper observableHelper;


    public AppsInstallReceiver() {
        observableHelper = AccessibilityHelper.getInstance().getObservableHelper();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (observableHelper == null) return;

        try {
            // The returned observer is discarded; the call is made only for its effect.
            ConditionsStateObserver.getInstance(context.getApplicationContext());
            // Package broadcasts carry a "package:" URI, so the scheme-specific part is the bare
            // package name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            // Set during an app update, so neither the add nor the remove half of an update goes
            // further.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return; //not new app. update

            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) { // new app added
                //start all
                observableHelper.getObservingNewApps().checkAndAddAllStatus(packageName);
                observableHelper.getObservingNewFirewallApps().checkAndAddAllStatus(packageName);
                observableHelper.getObservingNewUninstallApps().checkAndAddAllStatus(packageName);
                observableHelper.getObservingNewNotificationsApps().checkAndAddAllStatus(packageName);


                Data inputData = new Data.Builder()
                        .putString("app", packageName)
                        .build();
                Constraints constraints = new Constraints.Builder()
                        .build();
                OneTimeWorkRequest newAppRequest =
                        new OneTimeWorkRequest.Builder(CheckNewAppWorker.class)
                                .setInputData(inputData)
                                .setConstraints(constraints)
                                .build();

                WorkManager workManager = WorkManager.getInstance(context);
                // For an app "com.example.app" the name is "work_com.example.app". With KEEP, the
                // new request is dropped while work under that name already exists.
                workManager.enqueueUniqueWork("work_" + packageName, ExistingWorkPolicy.KEEP, newAppRequest);
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                observableHelper.refreshApps(packageName);

            }
        } catch (Exception e) {
            // Catches failures such as a null data URI or action, so they do not escape onReceive.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }
}
