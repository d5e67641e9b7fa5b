package filters

import utils.AppUtils
import com.seldelin.shared.io.format.Document

import java.io.File
import java.io.FileFilter

/** Accepts plain files whose extension is a document one. */
class DocumentFileFilter : FileFilter {
    override fun accept(file: File): Boolean {
        return file.isFile && Document.getByExtension(AppUtils.getExtension(file)) != null
    }
}
