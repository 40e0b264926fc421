/*
 * Keeps one lazily created instance of each storage manager in static fields, so every caller that
 * asks through a getter shares the same object and the live data it holds. Each getter builds its
 * manager on the first call, passing the context given then and a fixed config name, and returns
 * that same instance on every later call. Several managers share a type and differ only by that
 * config name, so the getter chosen decides which stored data a caller reads and writes.
 */
package com.mw.applockerblocker.storage;

import android.content.Context;

/**
 * Purpose: To manage instantiated storage managers
 */

public class Storage
{
	//Initialize storages
	static ManageApps manageApps;
	/**
	 * Four ManageApps fields are kept apart only by the config name each getter passes when it
	 * creates them.
	 */
	static ManageApps manageFirewallApps;
	static ManageApps manageAppsNotifications;
	static ManageApps manageUninstallApps;
	/**
	 * Five ManageConditions instances exist, one per feature, each with its own config name.
	 */
	static ManageConditions manageUninstallAppsConditions;
	static ManageConditions manageFirewallAppsConditions;
	static ManageConditions manageAppsConditions;
	static ManageConditions manageAppsNotificationsConditions;
	static ManageConditions manageKeywordsConditions;
	static ManageKeywords manageKeywords;
	/**
	 * Four ManageNewApps instances follow the same pattern, one per feature.
	 */
	static ManageNewApps manageNewApps;
	static ManageNewApps manageNewUninstallApps;
	static ManageNewApps manageNewFirewallApps;
	static ManageNewApps manageNewAppsNotifications;
	static ManageAppSettings manageAppSettings;

	/*
	ManageAppSettings class instance getter
	 */
	public static ManageAppSettings getManageAppSettings(Context context)
	{
		// Only the context passed on the first call reaches the manager; contexts passed on later
		// calls are not used.
		if (manageAppSettings == null)
			manageAppSettings = new ManageAppSettings(context, "Config.data");

		return manageAppSettings;
	}

	/*
	ManageApps class instance getter
	 */
	public static ManageApps getManageApps(Context context)
	{
		if (manageApps == null)
			manageApps = new ManageApps(context, "ManageApps.data");

		return manageApps;
	}

	/*
	ManageConditions class instance getter
	 */
	public static ManageConditions getManageAppsConditions(Context context)
	{
		// Conditions for the plain app list use their own config name, separate from the firewall,
		// keyword, notification and uninstall conditions.
		if (manageAppsConditions == null)
			manageAppsConditions = new ManageConditions(context, "ManageAppsConditions.data");

		return manageAppsConditions;
	}

	/*
	ManageApps class instance getter
	 */
	public static ManageApps getManageAppsNotifications(Context context)
	{
		// The config name says "AppNotifications", while the field and getter say
		// "AppsNotifications"; the string is passed exactly as written.
		if (manageAppsNotifications == null)
			manageAppsNotifications = new ManageApps(context, "ManageAppNotifications.data");

		return manageAppsNotifications;
	}

	/*
	ManageApps class instance getter
	 */
	public static ManageApps getManageFirewallApps(Context context)
	{
		if (manageFirewallApps == null)
			manageFirewallApps = new ManageApps(context, "ManageFirewallApps.data");

		return manageFirewallApps;
	}

	/*
	ManageConditions class instance getter
	 */
	public static ManageConditions getManageFirewallConditions(Context context)
	{
		// The config name puts "Apps" before "Firewall", the opposite order to the field and
		// getter names; it is passed as written.
		if (manageFirewallAppsConditions == null)
			manageFirewallAppsConditions = new ManageConditions(context, "ManageAppsFirewallConditions.data");

		return manageFirewallAppsConditions;
	}

	/*
	ManageKeywords class instance getter
	 */
	public static ManageKeywords getManageKeywords(Context context)
	{
		if (manageKeywords == null)
			manageKeywords = new ManageKeywords(context, "ManageKeywords.data");

		return manageKeywords;
	}

	/*
	ManageConditions class instance getter
	 */
	public static ManageConditions getManageKeywordsConditions(Context context)
	{
		// The keywords feature gets its conditions here, separate from the ManageKeywords instance
		// above.
		if (manageKeywordsConditions == null)
			manageKeywordsConditions = new ManageConditions(context, "ManageAppsKeywordsConditions.data");

		return manageKeywordsConditions;
	}

	/*
	ManageNewApps class instance getter
	 */
	public static ManageNewApps getManageNewApps(Context context)
	{
		// The config name ends in "Activity", unlike the field and getter names.
		if (manageNewApps == null)
			manageNewApps = new ManageNewApps(context, "ManageNewAppsActivity.data");

		return manageNewApps;
	}

	/*
	ManageNewApps class instance getter
	 */
	public static ManageNewApps getManageNewAppsNotifications(Context context)
	{
		if (manageNewAppsNotifications == null)
			manageNewAppsNotifications = new ManageNewApps(context, "ManageNewAppNotifications.data");

		return manageNewAppsNotifications;
	}

	/*
	ManageNewApps class instance getter
	 */
	public static ManageNewApps getManageNewFirewallApps(Context context)
	{
		if (manageNewFirewallApps == null)
			manageNewFirewallApps = new ManageNewApps(context, "ManageNewFirewallApps.data");

		return manageNewFirewallApps;
	}

	/*
	ManageNewApps class instance getter
	 */
	public static ManageNewApps getManageNewUninstallApps(Context context)
	{
		if (manageNewUninstallApps == null)
			manageNewUninstallApps = new ManageNewApps(context, "ManageNewUninstallApps.data");

		return manageNewUninstallApps;
	}

	/*
	ManageConditions class instance getter
	 */
	public static ManageConditions getManageNotificationsConditions(Context context)
	{
		// The field is named manageAppsNotificationsConditions while the getter drops "Apps"; both
		// refer to the same instance.
		if (manageAppsNotificationsConditions == null)
			manageAppsNotificationsConditions = new ManageConditions(context, "ManageAppsNotificationsConditions.data");

		return manageAppsNotificationsConditions;
	}

	/*
	ManageApps class instance getter
	 */
	public static ManageApps getManageUninstallApps(Context context)
	{
		if (manageUninstallApps == null)
			manageUninstallApps = new ManageApps(context, "ManageUninstallApps.data");

		return manageUninstallApps;
	}

	/*
	ManageConditions class instance getter
	 */
	public static ManageConditions getManageUninstallConditions(Context context)
	{
		// Uninstall conditions follow the firewall pattern, with "Apps" before "Uninstall" in the
		// config name.
		if (manageUninstallAppsConditions == null)
			manageUninstallAppsConditions = new ManageConditions(context, "ManageAppsUninstallConditions.data");

		return manageUninstallAppsConditions;
	}
}
