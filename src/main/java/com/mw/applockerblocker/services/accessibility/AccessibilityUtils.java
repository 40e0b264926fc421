/*
 * Pulls readable text out of accessibility node trees and sorts installed packages into groups.
 * getAllChildNodes builds a label list for one node from its content description, its text or its
 * descendants' text, then adds button and activation hints. getListsAppTypes calls getSettingApps
 * first and passes its result to both exclusion queries, then filters getCheckableSystemApps
 * against them. Each PackageManager query wrapped in try reports failures to Crashlytics, logs
 * them and returns whatever it had collected.
 */
package com.mw.applockerblocker.services.accessibility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityUtils {
    static String Tag = "LockNBlock_AccessibilityUtils";

    /**
     * Picks one label source: the content description if present, else the text, else descendant
     * text; an empty description or text becomes "unlabelled". For example, a clickable Button
     * with text "OK" gives ["OK", "button", "Double tap to activate"], and a null node gives an
     * empty list.
     */
    public static List<CharSequence> getAllChildNodes(AccessibilityNodeInfo node) {


        List<CharSequence> labels = new ArrayList<>();

        if (node == null)
            return labels;


        if (node.getContentDescription() != null) {
            labels.add((!node.getContentDescription().toString().isEmpty()) ?
                    node.getContentDescription() : "unlabelled");
        } else if (node.getText() != null) {
            labels.add((!node.getText().toString().isEmpty()
            ) ?
                    node.getText() : "unlabelled");
        } else {
            // Reached only when both the description and the text are null; getTextInChildren may
            // add nothing.
            getTextInChildren(node, labels);
        }


        if (node.isClickable()) {
            // Substring match, so any class name containing "Button", such as ImageButton, is
            // treated as a button.
            if (node.getClassName().toString().contains(Button.class.getSimpleName())) {
                // The list can only be empty here when the descendant search found no text.
                if (labels.size() == 0) {
                    labels.add("Unlabelled button");
                } else {
                    labels.add("button");
                }
            }
            // Added for every clickable node, button or not.
            labels.add("Double tap to activate");
        }


        return labels;
    }

    /**
     * Depth-first, adds each node's text as a String. Every recursive call has its own try, so an
     * exception inside a child's subtree is caught there and the parent goes on with its next
     * child.
     */
    public static void getAllNodesChars(AccessibilityNodeInfo node, List<CharSequence> chars) {
        try {

            if (node != null) {
                if (node.getText() != null) {
                    chars.add(node.getText().toString());
                }
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                getAllNodesChars(node.getChild(i), chars);
            }
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            Log.i(Tag, "getAllNodesChars " + error.toString());
        }


    }

    /**
     * Expects a non-null node. Appends each node's text lowercased, with a leading space,
     * depth-first. For example, "OK" then "Cancel" gives " ok cancel". A child that is no longer
     * available is skipped.
     */
    public static void getAllNodesText(AccessibilityNodeInfo node, StringBuilder textSb) {
        if (node.getText() != null) {
            textSb.append(" " + node.getText().toString().toLowerCase());
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) getAllNodesText(child, textSb);
        }
    }

    /**
     * Returns installed packages that are system apps or updated system apps, including the
     * "android" package.
     */
    public static List<String> getCheckableSystemApps(Context context) {
        List<String> checkable = new ArrayList<>();
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();

        //get a list of installed apps.
        packages = pm.getInstalledApplications(0);
        pm = context.getPackageManager();


        for (ApplicationInfo packageInfo : packages) {
            // Non-zero if either flag bit is set.
            if ((packageInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                checkable.add(packageInfo.packageName);
            }  //system app
        }


        return checkable;
    }

    /**
     * A system package is checkable unless it is a com.google./com.android. package outside the
     * settings list, a home-screen package, the "android" package, or already added. Settings
     * packages are not excluded by the first list, so a system settings app stays checkable unless
     * it is also a home app.
     */
    public static ListsAppTypes getListsAppTypes(Context context) {
        List<String> systemCheckables = new ArrayList<>();

        List<String> allSettings = getSettingApps(context);
        List<String> notSystemMainSettings = getNonCheckableSystemApps(context, allSettings);

        List<String> menuAppsNonCheckables = getNonCheckableMenuApps(context, allSettings);


        for (String checkable : getCheckableSystemApps(context)) {
            if ((!notSystemMainSettings.contains(checkable)) &&
                    (!menuAppsNonCheckables.contains(checkable)) &&
                    (!systemCheckables.contains(checkable)) && (!checkable.equals("android"))) {
                systemCheckables.add(checkable);

            }

        }

        return new ListsAppTypes(systemCheckables, menuAppsNonCheckables);
    }

    /**
     * Collects packages that have a home-screen (launcher) activity, skipping settings packages. A
     * package with several home activities appears once per activity, since nothing removes
     * duplicates.
     */
    public static List<String> getNonCheckableMenuApps(Context context, List<String> allSettings) {
        List<String> allApps = new ArrayList<>();

        try {
            PackageManager packageManager;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);

            packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos;
            // MATCH_ALL, available from API 23, asks the platform not to filter the matching
            // activities; older versions use default flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            } else {
                resolveInfos = packageManager.queryIntentActivities(intent, 0);
            }

            for (ResolveInfo resolveInfo : resolveInfos) {
                if (!allSettings.contains(resolveInfo.activityInfo.packageName)) {
                    allApps.add(resolveInfo.activityInfo.packageName);
                }
            }
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            Log.i(Tag, error.toString());
        }

        return allApps;
    }

    /**
     * Matches by substring, not prefix, so any package name containing "com.google." or
     * "com.android." qualifies, whether or not it is flagged as a system app; settings packages
     * and the Play Store package are left out.
     */
    public static List<String> getNonCheckableSystemApps(Context context, List<String> allSettings) {
        List<String> notSystemMainSettings = new ArrayList<>();
        //get all system non-checkable apps
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();

        //get a list of installed apps.
        packages = pm.getInstalledApplications(0);
        pm = context.getPackageManager();


        for (ApplicationInfo packageInfo : packages) {
            if ((packageInfo.packageName.contains("com.google.") ||
                    packageInfo.packageName.contains("com.android.")) && (
                    !allSettings.contains(packageInfo.packageName)) &&
                    (!packageInfo.packageName.equals("com.android.vending"))
            ) {

                notSystemMainSettings.add(packageInfo.packageName);
            }
        }


        return notSystemMainSettings;
    }

    /**
     * Returns the package of each activity that handles the system settings action, one entry per
     * activity.
     */
    public static List<String> getSettingApps(Context context) {
        List<String> allApps = new ArrayList<>();

        try {
            PackageManager packageManager;
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            packageManager = context.getPackageManager();

            List<ResolveInfo> resolveInfos;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            } else {
                resolveInfos = packageManager.queryIntentActivities(intent, 0);
            }
            for (ResolveInfo resolveInfo : resolveInfos) {
                allApps.add(resolveInfo.activityInfo.packageName);
            }

        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            Log.i(Tag, error.toString());
        }

        return allApps;
    }

    /**
     * Pre-order walk adding each node's content description, or its text if there is none. Unlike
     * getAllChildNodes, empty strings are added as they are.
     */
    public static void getTextInChildren(AccessibilityNodeInfo rootnode, List<CharSequence> results) {

        if (rootnode == null) return;

        // A scrollable node is skipped together with its whole subtree, so list contents never
        // contribute labels.
        if (!rootnode.isScrollable()) {
            if (rootnode.getContentDescription() != null) {
                results.add(rootnode.getContentDescription());

            } else if (rootnode.getText() != null) {
                results.add(rootnode.getText());

            }
            if (rootnode.getChildCount() > 0) {
                for (int i = 0; i < rootnode.getChildCount(); i++) {
                    if (rootnode.getChild(i) != null) {
                        getTextInChildren(rootnode.getChild(i), results);
                    }
                }

            }
        }

    }


    /**
     * Pairs the two lists from getListsAppTypes; the lists are stored and returned as the same
     * references.
     */
    public static class ListsAppTypes {
        List<String> checkableApps;
        List<String> nonCheckableMenuApps;

        ListsAppTypes(List<String> checkableApps, List<String> nonCheckableMenuApps) {
            this.checkableApps = checkableApps;
            this.nonCheckableMenuApps = nonCheckableMenuApps;
        }

        public List<String> getCheckableApps() {
            return checkableApps;
        }

        public List<String> getNonCheckableMenuApps() {
            return nonCheckableMenuApps;
        }
    }
}
