/*
 * Lists the suite's apps and derives from each constant's name its package, default activity and
 * service-starter activity, plus a display name from its label resource. Package lookups compare
 * case-insensitively against every constant. Static startService falls back to the application
 * context, uses startForegroundService from API 26 and startService below it, and returns null
 * when the start fails. Instance helpers build an explicit intent with createIntent before
 * starting anything, and isInstalled and isEnabled depend on MarketOpener package info.
 */
package com.seldelin.shared;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import text.StringUtils;

import java.util.Locale;

import common.ErrorReporter;
import com.seldelin.photos.R;

import market.MarketOpener;

/**
 * Each constant maps to package com.seldelin.<lowercased name>. A label id of -1 means
 * getAppName shows only the base name.
 */
public enum SeldelinBaseApps
{
	APPLICATIONS(R.string.shared_app_name_applications_label),
	CALENDAR (R.string.shared_app_name_calendar_label),
	CONTACTS (R.string.shared_app_name_contacts_label),
	HOME (-1),
	LEISURES (R.string.shared_app_name_leisures_label),
	MESSAGES (R.string.shared_app_name_message_label),
	PHONE (R.string.shared_app_name_phone_label),
	PHONESMS (R.string.shared_app_name_phone_and_sms_label),
	PHOTOS (R.string.shared_app_name_photos_label),
	WEB (R.string.shared_app_name_web_label),
	LICENSE (-1);

	public static final String PACKAGE_PREFIX = "com.seldelin";

	/**
	 * Scans the constants in declaration order. "COM.SELDELIN.PHOTOS" returns PHOTOS, and a null
	 * or unknown name returns null.
	 */
	public static SeldelinBaseApps get(final String packageName)
	{
		for (final SeldelinBaseApps app : values())
		{
			if (app.getPackageName().equalsIgnoreCase(packageName))
			{
				return app;
			}
		}

		return null;
	}

	/**
	 * Uses the same test as get, so it is true exactly when get would return a constant.
	 */
	public static boolean contains(final String packageName)
	{
		boolean contains = false;

		for (final SeldelinBaseApps app : values())
		{
			if (app.getPackageName().equalsIgnoreCase(packageName))
			{
				contains = true;
				break;
			}
		}

		return contains;
	}

	public static ComponentName startService(final Intent intent)
	{
		return SeldelinBaseApps.startService(intent, null);
	}

	/**
	 * A null context is replaced with the application instance.
	 */
	public static ComponentName startService(final Intent intent, Context context)
	{
		ComponentName componentName = null;

		try
		{
			if (context == null)
			{
				context = BaseApplication.instance;
			}

			if (Build.VERSION.SDK_INT >= 26)
			{
				final boolean isFreemiumApp = intent != null
						&& SeldelinBaseApps.LICENSE.getPackageName().equals(intent.getPackage());

				if (isFreemiumApp == true)
				{
					componentName = context.startForegroundService(intent);
				}
				else
				{
					componentName = context.startForegroundService(intent);
				}
			}
			else
			{
				componentName = context.startService(intent);
			}
		}
		catch (final Exception throwable)
		{
			if (intent != null && SeldelinBaseApps.LICENSE.getPackageName().equals(intent.getPackage()))
			{
				final String data = "intent = " + intent;
				ErrorReporter.getInstance().reportException(throwable, "startService", data, true);
			}
		}

		return componentName;
	}

	private final int appNameResourceId;

	private SeldelinBaseApps(final int appNameResourceId)
	{
		this.appNameResourceId = appNameResourceId;
	}

	public Intent createIntent()
	{
		return this.createIntent(null, null);
	}

	public Intent createIntent(final String action)
	{
		return this.createIntent(action, null);
	}

	public Intent createIntent(String action, String activityName)
	{
		final Intent intent = new Intent();

		if (action != null)
		{
			intent.setAction(action);
		}
		// Without an activity name, the default is com.seldelin.<name>.<capitalized
		// name>Activity. A name starting with "." is relative to the package, so ".Foo" for PHOTOS
		// becomes com.seldelin.photos.Foo.
		if (activityName == null)
		{
			activityName = this.name().toLowerCase(Locale.US);
			activityName = SeldelinBaseApps.PACKAGE_PREFIX + "." + activityName + "." + StringUtils.capitalize(activityName)
					+ "Activity";
		}
		else if (activityName.startsWith("."))
		{
			activityName = this.getPackageName() + activityName;
		}
		// The package is always this constant's own, so the intent is explicit: for PHOTOS with no
		// name it targets com.seldelin.photos.PhotosActivity.
		intent.setClassName(this.getPackageName(), activityName);

		return intent;
	}

	/**
	 * For PHOTOS this gives the base name, " - ", and the photos label with its line breaks
	 * removed; HOME and LICENSE give only the base name.
	 */
	public String getAppName()
	{
		final String baseAppName = BaseApplication.instance.getString(R.string.shared_app_name_seldelin);

		if (this.appNameResourceId == -1)
		{
			return baseAppName;
		}

		final String appName = BaseApplication.instance.getString(this.appNameResourceId);

		if (appName == null)
		{
			// If the label is missing, this logs it and falls back to the capitalized constant
			// name, for example "Photos".
			BaseApplication.logException("getAppName", new Exception("appName not defined for " + this.name() + "!!"));

			return baseAppName + " - " + StringUtils.capitalize(this.name().toLowerCase(Locale.US));
		}
		else
		{
			return baseAppName + " - " + appName.replace("\n", "");
		}
	}

	public String getPackageName()
	{
		// PHONESMS gives com.seldelin.phonesms.
		return SeldelinBaseApps.PACKAGE_PREFIX + "." + this.name().toLowerCase(Locale.US);
	}

	public boolean isEnabled()
	{
		boolean isEnabled = false;

		final PackageInfo packageInfo = MarketOpener.getPackageInfo(this.getPackageName());

		// Returns true only when package info and its applicationInfo both exist and the enabled
		// flag is set.
		if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled)
		{
			isEnabled = true;
		}

		return isEnabled;
	}

	public boolean isInstalled()
	{
		boolean isInstalled = false;

		isInstalled = MarketOpener.getPackageInfo(this.getPackageName()) != null;

		return isInstalled;
	}

	public ComponentName startService(final Class<? extends Service> service, final String action)
	{
		// The service's full class name does not start with ".", so it is used unchanged as the
		// component class inside this app's package.
		return this.startService(this.createIntent(action, service.getName()), null);
	}

	public ComponentName startService(final String className, final String action)
	{
		return this.startService(this.createIntent(action, className), null);
	}

	public void startServiceStarterActivity(final String serviceAction, final Activity activity)
	{
		this.startServiceStarterActivity(serviceAction, activity, null);
	}

	public void startServiceStarterActivity(final String serviceAction, final Activity activity,
			final Bundle extraDataBundle)
	{
		// Does nothing when the app is not installed.
		if (this.isInstalled() == false)
		{
			// nothing to start
		}
		else
		{
			try
			{
				final Intent intent = new Intent("com.seldelin.intent.action.service_starter_activity");
				// The service action travels as an extra, and any extra bundle is merged into the
				// same intent.
				intent.putExtra("com.seldelin.intent.action.service_starter_activity.service.action", serviceAction);
				if (extraDataBundle != null)
				{
					intent.putExtras(extraDataBundle);
				}
				intent.addFlags(

						// start in a new task
						Intent.FLAG_ACTIVITY_NEW_TASK
								// close the activities above it
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
								// no transition animation
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Target is <package>/<package>.<capitalized name>ServiceStarterActivity, for
				// example com.seldelin.photos.<capitalized name>ServiceStarterActivity for
				// PHOTOS.
				intent.setComponent(new ComponentName(this.getPackageName(),
						this.getPackageName() + "." + StringUtils.capitalize(this.name().toLowerCase(Locale.US))
								+ "ServiceStarterActivity"));
				// A null activity throws here; the catch below sends that to logException like any
				// failure other than ActivityNotFoundException.
				activity.startActivity(intent);
			}
			catch (final Exception throwable)
			{
				// A missing starter activity is ignored silently. Any other failure goes to
				// logException.
				if (throwable instanceof ActivityNotFoundException)
				{
					// ignored
				}
				else
				{
					BaseApplication.logException("startServiceStartedActivity", throwable);
				}
			}
		}
	}
}
