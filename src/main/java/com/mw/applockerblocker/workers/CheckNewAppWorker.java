/*
 * Background job that looks up an app's genre on its Play Store page and passes each matching
 * known category to four new-app observers. doWork reads the package name from the "app" input,
 * fetches and parses the page with Jsoup, turns the genre text into a key, and compares it with
 * every key from Categories. The package name is stored in the appName field so checkAndBlock can
 * hand it to the observers. Any exception during the lookup asks WorkManager to retry.
 */
package com.mw.applockerblocker.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mw.applockerblocker.services.accessibility.AccessibilityHelper;
import com.mw.applockerblocker.services.accessibility.Observers.ObservableHelper;
import com.mw.applockerblocker.viewModel.classes.Categories;
import com.mw.applockerblocker.viewModel.classes.Category;

import org.jsoup.Jsoup;

public class CheckNewAppWorker extends Worker {
    private Context ctx;
    private String Tag = "LockNBlock_onOnlineJob";
    private String appName ="";
    private ObservableHelper observableHelper;
    private Categories categories;

    public CheckNewAppWorker(Context ctx, WorkerParameters workerParams) {
        super(ctx, workerParams);

        this.ctx = ctx;
        observableHelper = AccessibilityHelper.getInstance().getObservableHelper();
        categories = new Categories(ctx);
    }

    private void checkAndBlock(Category category) {
        observableHelper.getObservingNewApps().checkAndAddTypeStatus(appName, category);
        observableHelper.getObservingNewUninstallApps().checkAndAddTypeStatus(appName, category);
        observableHelper.getObservingNewFirewallApps().checkAndAddTypeStatus(appName, category);
        observableHelper.getObservingNewNotificationsApps().checkAndAddTypeStatus(appName, category);
    }

    @NonNull @Override public Result doWork() {
        // With no observers to notify, the job ends as a success without fetching anything.
        if(observableHelper == null) return Result.success();
        // Attempt counts start at zero, so up to four runs fetch the page; the fifth and later
        // runs, or a null context, end in failure.
        if (ctx != null && getRunAttemptCount() <= 3) {
            try {
                appName = getInputData().getString("app");
                Log.i(Tag, "doWorkManager appsWork: " + appName);

                // Read the app's genre from its store page
                String url = "https://play.google.com/store/apps/details?id=" + appName + "&hl=en";
                // If the page has no genre element, first() returns null, and the resulting
                // exception is caught below and leads to a retry.
                String category = Jsoup.connect(url).timeout(30000).userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36").referrer("http://www.google.com").get().select("[itemprop=genre]").first().ownText();
                if(!category.isEmpty()) {
                    Log.i(Tag, "category: "+ appName + " - " + category);
                    // For example, "Health & Fitness" becomes "health_and_fitness".
                    String key = category.replace(" & ", "_and_").replace(" ", "_").toLowerCase();
                    for(Category knownCategory : categories.getCategories()) {
                        // Substring matching can let several known categories match one key, and
                        // each match is checked.
                        if(knownCategory.getKey().toLowerCase().equals(key) || key.contains(knownCategory.getKey().toLowerCase())) {
                            checkAndBlock(knownCategory);
                        }
                    }
                }

                return Result.success();
            } catch (Exception e) {
                Log.i(Tag, e.toString());
                Log.i(Tag, "Retry Job: "+appName);
                return Result.retry();
            }
        }
        return Result.failure();
    }
}
