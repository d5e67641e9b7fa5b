/*
 * Runs one of several background jobs, chosen by taskId when run is called. Job 2 seeds welcome
 * documents and sample photos once and records that in a preference. Job 3 processes matching
 * files from the collection directory once. Jobs 0 and 1 tune and trim frame caches, then repost
 * themselves on CacheTuner's handler, so each forms a repeating loop. Job 4 deletes the shared
 * folder, and any other id fetches a remote value when none is stored yet. The jobs share state
 * only through the default shared preferences and the cache singletons.
 */
package app.background

import actions.FileAction

import android.media.MediaScannerConnection
import android.os.Handler
import android.os.RemoteException
import android.preference.PreferenceManager

import app.media2.MediaScanner
import app.storage.MediaScanListener

import com.seldelin.shared.BaseApplication

import utils.AppUtils

import filters.DocumentFileFilter

import frames.FrameSource

import com.facebook.common.references.CloseableReference

import remote.RemoteServiceHost
import remote.RemoteServiceProxy

import storage.StorageDirs

import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import java.util.Locale

/**
 * taskId is fixed at construction, and an id outside 0 to 4 falls into the remote-value branch.
 */
class BackgroundTask(@JvmField val taskId : Int) : Runnable {
    override fun run()
    {
        when(taskId)
        {
            // The flag is written only after the whole block ends without an exception, so a
            // SecurityException or any other failure leaves it unset and the seeding is tried
            // again on a later run.
            2 -> {
                try
                {
                    val isFirstTime = !PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getBoolean("PREFERENCE_PHOTO_WELCOME_DOC_CREATED", false)

                    if (isFirstTime)
                    {
                        val context = BaseApplication.instance
                        val destinationDirPrivate = AppUtils.getStorageDir(context)

                        val language = Locale.getDefault().language

                        // Only French gets its own folder; every other language, for example de,
                        // reads from documents/en.
                        val assetsDirName = "documents/" + if (!"fr".equals(language)) "en" else language

                        var fileNameArray: Array<String>?
                        try {
                            fileNameArray = context.assets
                                .list(assetsDirName)
                        } catch (e: IOException) {
                            fileNameArray = null
                        }

                        // Each asset is saved under one fixed base name plus its extension, and an
                        // existing file is never overwritten. So when two assets share an
                        // extension, the one listed later is copied first in this reversed loop
                        // and is the one kept.
                        for (i in fileNameArray!!.indices.reversed()) {

                            val originalFileName = fileNameArray[i]
                            val extension = AppUtils.getExtension(originalFileName)

                            val destinationFile = File(destinationDirPrivate, "Lumora.$extension")

                            if (!destinationFile.exists())
                            {
                                AppUtils.copyAsset(destinationFile, "$assetsDirName/$originalFileName")

                                // An interrupt during the one-second pause is swallowed and
                                // copying continues.
                                try { Thread.sleep(1000) } catch (ignored: InterruptedException) { }
                            }
                        }

                        // Sample photos are copied only when MediaScanner.getItems returns an
                        // empty list.
                        val list = MediaScanner.getItems(true, true, null)

                        if (list.isEmpty())
                        {
                            val destinationDir = StorageDirs.photosDir

                            if (!destinationDir.exists()) {
                                destinationDir.mkdirs()
                            }

                            var assetFileArray: Array<String>? = null
                            // A listing failure leaves the array null, so the photo step is
                            // skipped rather than aborting the job.
                            try {
                                assetFileArray = context.assets
                                    .list("photo")
                            } catch (e: IOException) {
                            }

                            if (assetFileArray != null)
                            {
                                for (assetFile in assetFileArray)
                                {
                                    val assetPhoto = File(destinationDir, assetFile)

                                    AppUtils.copyAsset(assetPhoto, "photo/$assetFile")

                                    // Each copied photo goes to the system media scanner right
                                    // away, so it can show up in media queries.
                                    MediaScannerConnection.scanFile(BaseApplication.instance, arrayOf(assetPhoto.absolutePath), null, MediaScanListener())

                                    try { Thread.sleep(1000)

                                    } catch (ignored: InterruptedException) { }
                                }
                            }
                        }
                    }
                }
                catch (ignored: SecurityException) {
                    // Returns without setting the flag and without logging anything.
                    return
                }
                catch (e: Exception)
                {
                    BaseApplication.logException("PhotosActivity.createWelcomeDocumentsIfNeeded.runInBackgroundHeavy", e)
                    return
                }

                try
                {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance)
                    val edit = prefs.edit()
                    edit.putBoolean("PREFERENCE_PHOTO_WELCOME_DOC_CREATED", true)
                    // apply writes asynchronously, and a failure here is ignored, so the seeding
                    // may repeat on a later run.
                    edit.apply()

                }
                catch (ignored: Exception) { }
            }

            3 -> {
                // Stays false if reading the preference throws, which lets the step run.
                var virtualPath = false

                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance)
                    virtualPath = prefs.getBoolean("PREF_P_024", false)
                }
                catch (e: Exception) { }

                if (!virtualPath) {
                    try
                    {
                        val collection = StorageDirs.collectionDir
                        if (!collection.exists()) {
                            collection.mkdirs()
                        }

                        val destinationDirPrivate = AppUtils.getStorageDir(BaseApplication.instance)

                        val filter = DocumentFileFilter()

                        // Both paths must exist as directories. mkdirs above can fail without
                        // throwing, and in that case nothing is processed.
                        if (collection.exists() && collection.isDirectory && destinationDirPrivate.exists() && destinationDirPrivate.isDirectory)
                        {
                            val filesInCollection = collection.listFiles(filter)

                            if (filesInCollection != null) {
                                // FileAction, built with 0 and the private directory, is applied
                                // to each file the filter accepts, in listing order.
                                Arrays.stream(filesInCollection).forEach(FileAction(0, destinationDirPrivate))
                            }
                        }
                    }
                    catch (ignored: Exception) {}

                    // The flag is set even when the block above threw, so the step is not retried
                    // once this write succeeds. commit writes synchronously on this worker thread.
                    try {
                        val prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance)
                        val editor = prefs.edit()
                        editor.putBoolean("PREF_P_024", true)
                        editor.commit()
                    }
                    catch (ignored: Exception) { }
                }
            }

            // Reposts itself every 2000 ms, whether or not anything was counted.
            0 -> {
                val pending = CacheTuner.pendingAdjustments
                // getAndSet(0) reads and resets each counter atomically, so counts added during
                // this pass go to the next window.
                val hits = CacheTuner.hitCount.getAndSet(0).toFloat()
                val misses = CacheTuner.missCount.getAndSet(0).toFloat()
                val errors = CacheTuner.errorCount.getAndSet(0).toFloat()
                val total = hits + misses + errors
                if (total > 0.0f) {
                    val hitRatio = hits / total
                    // Example: 99 hits, 1 miss and 0 errors give a miss share of 0.01 and a hit
                    // ratio of 0.99, so the pending changes are applied. With 70 hits and 30
                    // misses the 0.25 miss limit is passed and they are reverted. With 90 hits and
                    // 10 misses neither happens, and they are just dropped.
                    if (!(misses / total > 0.25f) && !(errors / total > 0.1f)) {
                        // Apply pending adjustments only when nearly everything was a hit
                        if (hitRatio > 0.98f) {
                            for (entry in pending.entries) {
                                CacheTuner.adjust(entry.key as FrameSource, (entry.value as Number).toInt())
                            }
                        }
                    } else {
                        // Too many misses or errors: revert the pending adjustments
                        for (entry in pending.entries) {
                            CacheTuner.adjust(entry.key as FrameSource, -(entry.value as Number).toInt())
                        }
                    }
                    // Pending entries are cleared only when there was traffic; with a total of
                    // zero they wait for the next window.
                    pending.clear()
                }
                (CacheTuner.handler.value as Handler).postDelayed(CacheTuner.statsTask, 2000L)
            }

            // Evicts frame caches idle for more than 10 seconds, then reposts itself every 10000
            // ms.
            1 -> {
                val until = Date(System.currentTimeMillis() - 10000L)
                val caches = FrameCacheRegistry.caches
                // Holding the map's lock keeps other code that synchronizes on it from seeing a
                // cache half torn down.
                synchronized(caches) {
                    // Caches not used since the cutoff
                    val expired = LinkedHashMap<Any?, Any?>()
                    for (entry in caches.entries) {
                        if ((entry.value as CacheRecord).lastUsed.compareTo(until) < 0) {
                            expired.put(entry.key, entry.value)
                        }
                    }
                    // Expired entries are gathered first and removed in a second pass, because
                    // removing from caches while iterating its entries would throw
                    // ConcurrentModificationException.
                    for (entry in expired.entries) {
                        val cache = (entry.value as CacheRecord).cache
                        val frames = cache.frames
                        for (frame in frames.values) {
                            // closeSafely accepts null. Each frame's bitmap reference is closed
                            // before the frame map is emptied.
                            CloseableReference.closeSafely((frame as CachedFrame).ref)
                        }
                        frames.clear()
                        // -1 is the value the prefetch loop treats as no current frame.
                        cache.currentFrame = -1
                        FrameCacheRegistry.caches.remove(entry.key)
                    }
                }
                (CacheTuner.handler.value as Handler).postDelayed(CacheTuner.cleanupTask, 10000L)
            }

            4 -> {
                // deleteRecursively returns false on a partial failure, and that result is
                // ignored, so some files may remain.
                val destFolder = File(BaseApplication.instance.filesDir, "shared")
                destFolder.deleteRecursively()
            }

            else -> {
                // The remote value is fetched only when BaseApplication.remoteValue is null. A
                // RemoteException leaves it unstored.
                if (BaseApplication.remoteValue == null)
                {
                    // When this returns null nothing is fetched, and a later run with the same id
                    // tries again because the value is still unstored.
                    val service = RemoteServiceHost.service(true, null)

                    if (service != null) {
                        try {
                            BaseApplication.storeRemoteValue((service as RemoteServiceProxy).fetch())
                        }
                        catch (ignored: RemoteException) {}
                    }
                }
            }
        }
    }

}
