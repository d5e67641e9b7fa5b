/*
 * Resolves the app's shared-storage directories and two root-locale date formats once, when the
 * class loads, and offers helpers to create those directories and walk a directory tree. Static
 * fields are set top to bottom before the static block runs, so documentsDir is ready when
 * booksDir is built from it. listAllFiles calls ensureDirectoryExists for any directory it cannot
 * list, and that method can only create and log the four directories held here.
 */
package app.storage;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.seldelin.shared.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public abstract class AppDirectories {

    public static final File documentsDir = new java.io.File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);

    public static final File booksDir = new File(documentsDir, "My books");
    /**
     * Unlike the plain File constructors above, getPublicDirectory also tries to make the
     * directory on disk, so loading this class alone attempts to create Movies and Music.
     */
    public static final File moviesDir = getPublicDirectory(Environment.DIRECTORY_MOVIES);
    public static final File musicDir = getPublicDirectory(Environment.DIRECTORY_MUSIC);
    public static final File dcimDir;
    public static final File cameraDir;
    public static final File picturesDir;

    public static final SimpleDateFormat monthFormat;

    public static final SimpleDateFormat timestampFormat;

    static {
        File alarmDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_ALARMS
        );
        File notificationDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_NOTIFICATIONS
        );
        File ringtoneDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_RINGTONES
        );
        if(alarmDir != null){
            alarmDir.toString();
        }
        if(notificationDir != null){
            notificationDir.toString();
        }
        if(ringtoneDir != null){
            ringtoneDir.toString();
        }

        getPublicDirectory(Environment.DIRECTORY_PICTURES);

        dcimDir = getPublicDirectory(Environment.DIRECTORY_DCIM);
        cameraDir = new File(dcimDir, "Camera");
        picturesDir = new File(dcimDir, "Pictures");

        // Class loading dereferences BaseApplication.instance, so this class must not be touched
        // before that field is set, or its initialization fails.
        BaseApplication.instance
                .getCacheDir();

        // Locale.ROOT keeps digits and separators the same on every device locale: a four-digit
        // year, a hyphen and a two-digit month.
        monthFormat =
                new SimpleDateFormat(
                        "yyyy-MM",
                        Locale.ROOT
                );

        // Output is eight date digits, an underscore and six 24-hour time digits, so these strings
        // sort chronologically as text.
        timestampFormat =
                new SimpleDateFormat(
                        "yyyyMMdd_HHmmss",
                        Locale.ROOT
                );
    }

    /**
     * The path is returned even if mkdirs fails, so callers that need the directory must check
     * exists themselves.
     */
    public static @NonNull File getPublicDirectory(String fileType) {
        File file = Environment.getExternalStoragePublicDirectory(fileType);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Creates the documents folder first and then the books folder, returning a new File with the
     * same path as booksDir.
     */
    public static @NonNull File getBooksDirectory() {
        File file = AppDirectories.documentsDir;
        if(!file.exists()) file.mkdirs();

        File booksDir = new File(file
                , "My books");
        if (!booksDir.exists()) booksDir.mkdirs();

        return booksDir;
    }

    /**
     * Acts only when file equals documentsDir, musicDir, moviesDir or booksDir by path; any other
     * File is ignored without logging. On a match it tries mkdirs once and logs an exception if
     * the directory is still missing.
     */
    public static void ensureDirectoryExists(@NonNull File file) {
        if (documentsDir.equals(file)) {
            if (!documentsDir.exists()) {
                documentsDir.mkdirs();
            }

            if (!documentsDir.exists()) {
                BaseApplication.logException(
                        "Path.getAllFiles",
                        new Exception("Path.DIRECTORY_DOCUMENTS '" + file + "' does not exist and it could not be created!")
                );
                return;
            }
        }
        else if (musicDir.equals(file)) {
            if (!musicDir.exists()) musicDir.mkdirs();

            if (!musicDir.exists()) {
                BaseApplication.logException(
                        "Path.getAllFiles",
                        new Exception("Path.DIRECTORY_MUSIC '" + file + "' does not exist and it could not be created!")
                );
                return;
            }
        }
        else if (moviesDir.equals(file)) {
            if (!moviesDir.exists()) moviesDir.mkdirs();

            if (!moviesDir.exists()) {
                BaseApplication.logException(
                        "Path.getAllFiles",
                        new Exception("Path.DIRECTORY_MOVIES '" + file + "' does not exist and it could not be created!")
                );
                return;
            }
        }
        else if (booksDir.equals(file)) {
            if (!booksDir.exists()) booksDir.mkdirs();

            if (!booksDir.exists()) {
                BaseApplication.logException(
                        "Path.getAllFiles",
                        new Exception("Path.DIRECTORY_BOOKS '" + file + "' does not exist and it could not be created!")
                );
            }
        }
    }

    /**
     * Walks the tree breadth-first with a queue rather than recursion, so deep trees cannot
     * overflow the stack and a directory's own files come before its subdirectories' files. Only
     * regular files are returned.
     */
    public static @NonNull ArrayList<File> listAllFiles(@NonNull File parent) {
        ArrayList<File> files = new ArrayList<>();

        try {
            LinkedList<File> directoriesToVisit = new LinkedList<>();
            directoriesToVisit.add(parent);

            while (!directoriesToVisit.isEmpty()) {
                File dir = directoriesToVisit.poll();

                File[] fileList = dir.listFiles();
                // listFiles gives null for a path that is missing, not a directory or unreadable;
                // a plain file passed as parent thus yields an empty list with no log, because it
                // exists.
                if (fileList == null) {
                    ensureDirectoryExists(dir);
                    if (!dir.exists()) BaseApplication.logException(
                            "Path.getAllFiles",
                            new Exception("Directory does not exist: '" + dir + "'")
                    );
                    continue;
                }

                for (File file : fileList) {
                    if (file.isDirectory() && !file.equals(null)) {
                        directoriesToVisit.add(file);
                    }
                    else if (file.isFile()) {
                        files.add(file);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole walk, but the files gathered before it are still
            // returned.
            BaseApplication.logException("Path.getAllFiles (catch block)", e);
        }

        return files;
    }
}
