package actions

import java.io.File
import java.nio.file.Files
import java.util.function.Consumer

/**
 * kind selects the job. Kind 0 moves each file into the directory target under the same name; an
 * I/O failure throws.
 */
class FileAction(@JvmField val kind: Int, @JvmField val target: Any?) : Consumer<File> {
    override fun accept(file: File) {
        when (kind) {
            0 -> Files.move(file.toPath(), File(target as File, file.name).toPath())
        }
    }
}
