/*
 * Turns history events into timestamped History records written through a new ManageHistory for
 * each call. A single eager instance holds the context and ManageAppSettings, which stay null
 * until onAccessibilityLoaded runs, so that call must come before any add. Most event types are
 * written only when their own write-history setting is on; photos and addToHistoryChecked ignore
 * the settings.
 */
package com.mw.applockerblocker.services.accessibility;

import android.content.Context;

import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.ManageHistory;
import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.utils.Utils;

public class HistoryHelper {
    private Context context;
    private ManageAppSettings appSettings;


    private HistoryHelper() {
    }

    private static final HistoryHelper instance = new HistoryHelper();

    // returns the singleton instance
    public static HistoryHelper getInstance() {
        return instance;
    }

    /**
     * A later call replaces the stored context and settings for every caller of the singleton.
     */
    public void onAccessibilityLoaded(Context context, ManageAppSettings manageAppSettings) {
        this.context = context;
        this.appSettings = manageAppSettings;
    }

    /**
     * Types not listed, such as PHOTO, are dropped without any effect.
     */
    public void addToHistory(String packageName, int type) {

        switch (type) {
            case History.OPENED:
                addOpened(packageName);
                break;
            case History.PROTECTED:
                addProtected(packageName);
                break;
            case History.BLOCKED:
                addBlocked(packageName);
                break;
            case History.WRONG_PASSWORD:
                // Without a value, a wrong password is recorded with an empty string.
                addWrongPassword(packageName, "");
                break;
            case History.DELETE_ATTEMPT:
                addDeleteAttempt(packageName);
                break;
            case History.NOTIFICATION:
                addNotifications(packageName);
                break;
        }
    }


    /**
     * Only the two types that carry a value are handled; any other type is ignored.
     */
    public void addToHistory(String packageName, int type, String value) {

        switch (type) {
            case History.WRONG_PASSWORD:
                addWrongPassword(packageName, value);
                break;
            case History.PHOTO:
                addPhoto(packageName, value);
                break;
        }
    }

    /**
     * Writes whatever type it is given, with no settings check.
     */
    public void addToHistoryChecked(String packageName, int type) {
        new ManageHistory(context).addToHistory(new History(packageName, Utils.GetUnixTime(), type));
    }


    private void addBlocked(String packageName) {
        if (appSettings.isWriteHistoryBlocks().getValue()) {
            new ManageHistory(context).addToHistory(new History(packageName, Utils.GetUnixTime(), History.BLOCKED));
        }
    }

    /**
     * Photo entries are always written, with no setting to turn them off.
     */
    private void addPhoto(String packageName, String photoPath) {
        new ManageHistory(context).addToHistory(new History(packageName, Utils.GetUnixTime(), History.PHOTO, photoPath));

    }


    private void addProtected(String packageName) {
        if (appSettings.isWriteHistoryProtects().getValue()) {
            new ManageHistory(context).addToHistory(new History(packageName, Utils.GetUnixTime(), History.PROTECTED));
        }
    }

    private void addDeleteAttempt(String packageName) {
        if (appSettings.isWriteHistoryRemoveAttempts().getValue()) {
            new ManageHistory(context).addToHistory(new History(packageName, Utils.GetUnixTime(), History.DELETE_ATTEMPT));

        }
    }

    /**
     * Two settings apply: one decides whether to write at all, the other whether the value is
     * kept. With writing on and showing off, the entry is saved with an empty value.
     */
    private void addWrongPassword(String packageName, String value) {
        if (appSettings.isWriteHistoryWrongPasswords().getValue()) {

            boolean isAdd = appSettings.isShowHistoryWrongPasswords().getValue();
            value = isAdd ? value : "";
            new ManageHistory(context).addToHistory(new History(packageName, Utils.GetUnixTime(), History.WRONG_PASSWORD, value));
        }
    }

    private void addOpened(String packageName) {
        if (appSettings.isWriteHistoryOpens().getValue()) {
            new ManageHistory(context).addToHistory(new History(packageName, Utils.GetUnixTime(), History.OPENED));
        }
    }

    private void addNotifications(String packageName) {
        if (appSettings.isWriteHistoryNotifications().getValue()) {
            new ManageHistory(context).addToHistory(new History(packageName, Utils.GetUnixTime(), History.NOTIFICATION));
        }
    }

}
