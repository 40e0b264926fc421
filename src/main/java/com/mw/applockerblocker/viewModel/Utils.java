/*
 * Static helpers that convert between the stored blocking maps and the list models shown in the
 * UI, and that filter, sort, count and format those lists. The stored maps key an app package,
 * category key or keyword to a BlockedType value, and the helpers translate in both directions.
 * The app list falls back to FREE when nothing is stored for a package. The filters back the
 * search fields, the next-type helpers drive tap cycling between FREE, PROTECTED and BLOCKED, and
 * getHistoryWithAppNames fills in display labels for history entries.
 */
package com.mw.applockerblocker.viewModel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.viewModel.classes.App;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Category;
import com.mw.applockerblocker.viewModel.classes.Keyword;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    static String Tag = "LockNBlock_ViewModelUtils";


    /**
     * Lists every launcher activity except this app's own, so a package with several launcher
     * activities yields one App per activity. MATCH_ALL on Android M and later turns off the
     * default-activity filtering of the query. Each entry's type is FREE unless the map holds a
     * non-FREE value for its package.
     */
    public static List<App> GetAllAppsWithStatus(Context context, Map<String, Integer> blockedApps) {
        List<App> appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            availableActivities = pm.queryIntentActivities(i, PackageManager.MATCH_ALL);
        } else {
            availableActivities = pm.queryIntentActivities(i, 0);
        }

        for (ResolveInfo ri : availableActivities) {
            if (!ri.activityInfo.packageName.equals(context.getPackageName())) {
                String name = ri.activityInfo.loadLabel(pm).toString();
                int type = BlockedType.FREE;
                for (Map.Entry<String, Integer> entrySet : blockedApps.entrySet()) {
                    if (ri.activityInfo.packageName.equals(entrySet.getKey())) {
                        if (entrySet.getValue() != BlockedType.FREE) {
                            type = entrySet.getValue();
                        }
                    }
                }
                appList.add(new App(ri.activityInfo.packageName, name, type, hashCode(ri.activityInfo.packageName)));
            }
        }
        return appList;
    }

    public static List<App> MapToAppArray(Map<String, Integer> apps) {
        List<App> appList = new ArrayList<>();
        for (Map.Entry<String, Integer> entrySet : apps.entrySet()) {
            appList.add(new App(entrySet.getKey(), entrySet.getValue()));
        }
        return appList;
    }

    public static Map<String, Integer> AppArrayToMap(List<App> apps) {
        Map<String, Integer> appsMap = new HashMap<>();

        for (App app : apps) {
            appsMap.put(app.getPkg(), app.getBlockedType());
        }
        return appsMap;
    }

    /**
     * Keyed by display name, so two apps sharing a label collapse into one entry, and the later
     * one in the list wins.
     */
    public static Map<String, Integer> AppNameArrayToMap(List<App> apps) {
        Map<String, Integer> appsMap = new HashMap<>();

        for (App app : apps) {
            appsMap.put(app.getName(), app.getBlockedType());
        }
        return appsMap;
    }

    public static List<Category> GetAllCategoriesWithStatus(Map<String, Integer> blockedCategories, List<Category> allCategories) {
        // The copy is a new list holding the same Category objects, so setBlockedType also changes
        // the caller's categories. Categories absent from the map keep their current type.
        List<Category> categories = new ArrayList<>(allCategories);
        for (Category category : categories) {
            for (Map.Entry<String, Integer> blockedCategory : blockedCategories.entrySet()) {
                if (category.getKey().equals(blockedCategory.getKey())) {
                    category.setBlockedType(blockedCategory.getValue());
                }
            }
        }
        return categories;
    }

    public static Map<String, Integer> CategoryArrayToMap(List<Category> categories) {
        Map<String, Integer> categoryMap = new HashMap<>();
        for (Category category : categories) {
            categoryMap.put(category.getKey(), category.getBlockedType());
        }

        return categoryMap;
    }

    public static List<Keyword> GetAllKeywordsWithStatus(Map<String, Integer> words) {
        List<Keyword> keywords = new ArrayList<>();
        for (Map.Entry<String, Integer> word : words.entrySet()) {
            keywords.add(new Keyword(word.getKey(), word.getValue()));
        }
        return keywords;
    }

    public static Map<String, Integer> KeywordsArrayToMap(List<Keyword> words) {
        // LinkedHashMap keeps the keywords in list order, unlike the HashMaps used for apps and
        // categories. A repeated word keeps its first position but takes its last type.
        Map<String, Integer> wordsMap = new LinkedHashMap<>();
        for (Keyword word : words) {
            wordsMap.put(word.getWord(), word.getBlockedType());
        }
        return wordsMap;
    }


    /**
     * Computes 31 * 1 + h from the package's String hash, wrapping on int overflow; a null input
     * gives 31. Equal package names always give equal values.
     */
    private static int hashCode(String input) {
        final int s = 31;
        int result = 1;
        result = s * result + ((input == null) ? 0 : input.hashCode());
        return result;
    }


    public static class SortByStatus implements Comparator<App> {

        @Override
        public int compare(App o1, App o2) {
            // The arguments are swapped, so sorting puts higher BlockedType values first.
            return Integer.compare(o2.getBlockedType(), o1.getBlockedType());
        }
    }

    /**
     * Normal cycle is 0 -> 2 -> 1 -> 0. Only-block cycle is 0 -> 1 -> 0. Any other value
     * resets to 0.
     */
    public static int getNextBlockType(int currentBlock, boolean isOnlyBlock) {
        switch (currentBlock) {
            case BlockedType.FREE:
                return isOnlyBlock ? BlockedType.BLOCKED : BlockedType.PROTECTED;
            case BlockedType.BLOCKED:
                return BlockedType.FREE;
            case BlockedType.PROTECTED:
                return BlockedType.BLOCKED;
            default:
                return BlockedType.FREE;
        }
    }

    /**
     * From FREE or BLOCKED the next type is PROTECTED, and from PROTECTED it is BLOCKED. Repeated
     * taps therefore alternate between those two and return to FREE only from an unknown value.
     */
    public static int getConditionsNextBlockType(int current) {
        switch (current) {
            case BlockedType.FREE:
                return BlockedType.PROTECTED;
            case BlockedType.BLOCKED:
                return BlockedType.PROTECTED;
            case BlockedType.PROTECTED:
                return BlockedType.BLOCKED;
            default:
                return BlockedType.FREE;
        }
    }

    /**
     * Zero-pads each part to two digits and never folds minutes into hours, so 125 gives 02:05 and
     * 3725 gives 62:05.
     */
    public static String getStringTime(int seconds) {
        int min = seconds / 60;
        int sec = seconds % 60;

        String s_sec, s_min;
        s_sec = String.valueOf(sec).length() == 1 ? ("0" + String.valueOf(sec)) : String.valueOf(sec);
        s_min = String.valueOf(min).length() == 1 ? ("0" + String.valueOf(min)) : String.valueOf(min);
        return s_min + ":" + s_sec;
    }

    /**
     * A null list gives an empty list; otherwise the result keeps, in order, the categories whose
     * game flag equals isGame.
     */
    public static List<Category> getFilteredCategories(List<Category> all, boolean isGame) {
        List<Category> filtered = new ArrayList<>();
        if (all == null) return filtered;

        for (Category category : all) {
            if (category.isGame() == isGame) {
                filtered.add(category);
            }
        }

        return filtered;
    }

    /**
     * A null list gives a new empty list, and an empty query returns the input list itself.
     * Otherwise the words containing the lowercased query are copied in order.
     */
    public static List<Keyword> getFilteredKeywords(List<Keyword> all, String query) {
        List<Keyword> filtered = new ArrayList<>();
        if (all == null) return filtered;

        if (query == null || query.equals("")) return all;

        for (Keyword keyword : all) {
            if (keyword.getWord().contains(query.toLowerCase())) {
                filtered.add(keyword);
            }
        }

        return filtered;
    }

    public static List<App> getFilteredApps(List<App> all, String query)
    {
        // Matching is case-insensitive on the app name, and an empty query returns the input list
        // itself rather than a copy.
        if (query == null || query.equals("")) return all;

        List<App> filtered = new ArrayList<>();
        for (App app : all)
        {
            if (app.getName().toLowerCase().contains(query.toLowerCase())) filtered.add(app);
        }
        return filtered;
    }

    public static List<History> getFilteredHistory(List<History> all, String name, List<Integer> types)
    {
        // An empty name together with an empty type list means no filter, so the input list itself
        // is returned.
        if (name.equals("") && types.size() == 0) return all;

        List<History> filteredList = new ArrayList<>();
        for (History history: all)
        {
            boolean isContains = name.equals("") || history.getName().toLowerCase().contains(name.toLowerCase());
            // An entry must match the name (an empty name matches all) and, when types is
            // non-empty, have one of those types. For example, name "ch" with types [1] keeps only
            // entries whose name contains ch in any case and whose type is 1.
            boolean isTypeContains = (isContains && types.size() == 0) || (isContains && types.contains(history.getType()));

            if (isTypeContains) filteredList.add(history);
        }
        return filteredList;
    }

    public static int getAffectedCategoriesCount(List<String> categoryKeys, List<Category> categories, boolean isGame)
    {
        int result = 0;
        for (String categoryKey : categoryKeys)
        {
            // A key with no matching category counts as a non-game.
            boolean categoryIsGame = false;
            // When several categories share the key, the last match decides.
            for (Category category : categories)
            {
                if (category.getKey().equals(categoryKey)) categoryIsGame = category.isGame();
            }

            if (categoryIsGame == isGame) result ++;
        }
        return result;
    }

    public static int getAffectedCategoriesCount(Map<String, Integer> blockedCategories, List<Category> categories, boolean isGame)
    {
        int result = 0;
        for (Map.Entry<String, Integer> blockedCategory : blockedCategories.entrySet())
        {
            // Only non-FREE entries count, and unknown keys count as non-games, as in the list
            // version above.
            if (blockedCategory.getValue() != BlockedType.FREE)
            {
                boolean categoryIsGame = false;
                for (Category category : categories)
                {
                    if (category.getKey().equals(blockedCategory.getKey())) categoryIsGame = category.isGame();
                }
                if (categoryIsGame == isGame)result ++;
            }
        }
        return result;
    }

    // Returns -1 when every app is managed, otherwise the number of managed apps
    public static int getManagedCount(List<App> allApps)
    {
        int counter = 0;
        for (App app: allApps)
        {
            if (app.getBlockedType() != BlockedType.FREE) counter++;
        }
        // Three apps with one non-FREE give 1, and all three non-FREE give -1. An empty list also
        // gives -1, because 0 equals its size.
        return counter == allApps.size() ? -1 : counter;
    }

    public static List<History> getHistoryWithAppNames(Context context, List<History> historyList)
    {
        PackageManager packageManager = context.getPackageManager();
        // Entries are updated in place and the same list is returned.
        for (History history : historyList)
        {
            try
            {
                ApplicationInfo info = packageManager.getApplicationInfo(history.getPkg(), 0);
                String name = packageManager.getApplicationLabel(info).toString();
                history.setName(name);
            }
            catch (Exception ignore) { }
        }
        return historyList;
    }

}
