/*
 * Runs as a one-shot driver: system properties choose the action, data, type and media folder, the
 * chosen activity is built and set up, and the main looper is pumped until queued background work
 * and image loads settle. Only then is anything printed, in a fixed order: screen texts, the
 * latest toast, the next started intent and the finishing result code, followed by the screenshot
 * path when the window has a size.
 */
package com.seldelin.photos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.mime.MimeTypes;
import app.storage.AppDirectories;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import mediastore.MediaStoreHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import shared.TaskRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (not part of the test suite):
 * `mvn -q test -Dtest=StartPhotos [-Daction=A] [-Ddata=URI] [-Dtype=MIME] [-Dmedia=DIR]`.
 * The photos and videos in DIR are first copied into the device's DCIM/Camera, which the media store stand-in lists.
 * Starts PhotosActivity as the launcher does (DocumentOpenerActivity for the document-open action, as a suite app's call
 * for a result), prints the texts the screen shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPhotos {
    @Test
    public void start() throws Exception {
        // Without an action property the run behaves as a launcher start.
        String action = System.getProperty("action", Intent.ACTION_MAIN);
        String data = System.getProperty("data", "");
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        // listFiles returns null when the media property does not name a readable directory, so
        // the loop then runs over an empty array and the camera folder is left untouched.
        File[] media = new File(System.getProperty("media", "")).listFiles();
        for (File file : media == null ? new File[0] : media) {
            String mime = MimeTypes.getMimeType(file.getName());
            if (mime == null || !mime.matches("(image|video)/.*")) continue;
            AppDirectories.cameraDir.mkdirs();
            // COPY_ATTRIBUTES carries over the source file's timestamps; without REPLACE_EXISTING
            // the copy throws if the camera folder already holds a file of that name.
            Files.copy(file.toPath(), new File(AppDirectories.cameraDir, file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        boolean open = "com.seldelin.intent.action.document.open".equals(action);
        Class<? extends Activity> screen = open ? DocumentOpenerActivity.class : PhotosActivity.class;
        Intent intent = new Intent(action).setClassName("com.seldelin.photos", screen.getName());
        if (Intent.ACTION_MAIN.equals(action)) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A value containing a colon is parsed as a URI; anything else is a local path turned into
        // an absolute file URI, so "pics/a.jpg" becomes a file URI for that path under the working
        // directory.
        Uri uri = data.isEmpty() ? null : data.contains(":") ? Uri.parse(data) : Uri.fromFile(new File(data).getAbsoluteFile());
        if (open) {
            if (uri != null && "file".equals(uri.getScheme())) { // as a suite app's shared copy, in this app's cache
                File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
                // The cache copy is named after the URI's last path segment, and REPLACE_EXISTING
                // lets a rerun overwrite it.
                Files.copy(new File(uri.getPath()).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                uri = Uri.fromFile(copy);
            }
            // The open action passes the URI and MIME type as extras rather than as intent data;
            // either may be null when the data or type property is absent.
            intent.putExtra("com.seldelin.intent.extra.document.open.uri", uri)
                    .putExtra("com.seldelin.intent.extra.document.open.mimeType", System.getProperty("type"));
        } else if (uri != null) {
            intent.setDataAndType(uri, System.getProperty("type"));
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        if (open) { // a suite app, signed with this app's certificate
            DocumentJobsTest.installCaller("com.seldelin.start", DocumentJobsTest.SUITE);
            // The calling activity is set on the controller's instance before setup, so it is
            // already in place when the activity is created.
            shadowOf(controller.get()).setCallingActivity(new ComponentName("com.seldelin.start", "Start"));
        }
        Activity activity = controller.setup().get();
        CountDownLatch heavyWorkDone = new CountDownLatch(1); // runs after the work the start queued on the heavy worker
        TaskRunner.execute("StartPhotos - started", heavyWorkDone::countDown, true);
        while (!heavyWorkDone.await(100, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 30; i++) { // lets background loads and image decodes come back
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName() + " (" + action + ")");
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) System.out.println("started: " + started + " " + started.getExtras());
        // Printed only when the activity is already finishing, which is how a screen that ends
        // itself right away with a result shows up in the output.
        if (activity.isFinishing()) System.out.println("finished, result " + shadowOf(activity).getResultCode());
        // A window that was never laid out has zero size and createBitmap rejects zero dimensions,
        // so no screenshot is written then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap)); // a first frame starts the image fade-ins
            // Advancing the looper one second after the first draw lets the fade-ins run on, so
            // the second draw captures the images as shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            // Creates target when it is missing so the FileOutputStream can open the file.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so returning here skips whole
        // invisible subtrees; empty TextViews are also left out below.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
