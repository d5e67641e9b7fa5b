/*
 * Holds one row of the applications provider as a value object. Every field is final except the
 * icon timestamp. fromCursor builds it using the COLUMN_ constants, which also name the columns in
 * provider queries such as the label filter. The package and class name drive both the launcher
 * intent and the cache file name of the icon. The icon timestamp decides, through
 * needsIconRefresh, when that cached icon is out of date.
 */
package com.seldelin.shared.applications.provider.model;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.seldelin.shared.BaseApplication;

import java.io.File;

/** One row of the host's applications provider. */
public final class Application {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_ICON_URI = "icon_uri";
    public static final String COLUMN_ICON_TIMESTAMP = "icon_timestamp";

    private final long id;
    private final String packageName, className, label, iconUri;
    /**
     * The only non-final field, so setIconTimestamp can record a fresh icon extraction on the same
     * object without building a new row.
     */
    private long iconTimestamp;

    private Application(long id, String packageName, String className, String label, String iconUri, long iconTimestamp) {
        this.id = id;
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        this.iconUri = iconUri;
        this.iconTimestamp = iconTimestamp;
    }

    /** Throws when the row lacks a column. */
    public static Application fromCursor(Cursor cursor) {
        // Columns are found by name, not position, so the order of columns in the cursor's
        // projection does not matter.
        return new Application(
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLASS_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LABEL)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_URI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ICON_TIMESTAMP)));
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUri() {
        return iconUri;
    }

    public long getIconTimestamp() {
        return iconTimestamp;
    }

    public void setIconTimestamp(long iconTimestamp) {
        this.iconTimestamp = iconTimestamp;
    }

    /**
     * The intent names an explicit component, so it starts exactly that activity rather than
     * letting the system pick one by action and category.
     */
    public Intent getLaunchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(packageName, className));
    }

    /** The icon extracted from the package manager, cached as a PNG. */
    public File getIconFile() {
        // The file name joins package and class with an underscore; for example, package a.b with
        // class a.b.Main gives cacheDir/app_icons/a.b_a.b.Main.png. The app_icons directory is not
        // created here.
        return new File(new File(BaseApplication.instance.getCacheDir(), "app_icons"), packageName + "_" + className + ".png");
    }

    /** An icon older than a week, or never extracted, is refreshed. */
    public boolean needsIconRefresh() {
        // The comparison is strict. A timestamp eight days old refreshes, one six days old does
        // not, and one exactly a week old does not either. A timestamp of 0 always exceeds the
        // week.
        return System.currentTimeMillis() - iconTimestamp > DateUtils.WEEK_IN_MILLIS;
    }
}
