package storage

import app.storage.AppDirectories

import java.io.File

/** Folders the background tasks fill or migrate. */
object StorageDirs {
    // Where the sample photos go; the media scan walks DCIM, so they are found
    @JvmField
    val photosDir: File = AppDirectories.picturesDir

    // The legacy public folder whose document files are moved into the documents directory
    @JvmField
    val collectionDir: File = File(AppDirectories.documentsDir, "Collection")
}
