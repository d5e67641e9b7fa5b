/*
 * Wraps a file with a lazily filled name, a folder and a position, and orders items newest first
 * by the file's last-modified time.
 */
package app.media2;

import java.io.File;
import java.util.HashMap;

import com.seldelin.photos.R;

public final class FileItem implements Comparable {
    public String name;
    public File file;
    public String folder;
    public int position;

    public static final HashMap cache = new HashMap();

    public static final int unknownIconRes = R.drawable.docs_icon_unknown;

    /**
     * Reads the name from the file only on the first call and keeps it, so a name assigned
     * beforehand wins.
     */
    public final String getName() {
        if (name == null) {
            name = file.getName();
        }
        return name;
    }

    @Override
    public final int compareTo(Object o) {
        FileItem item = (FileItem) o;
        long localFile = file.lastModified();
        long itemFile = item.file.lastModified();
        // Equal timestamps give 0, and a newer file sorts first: 2000 against 1000 returns -1.
        if (localFile == itemFile) {
            return 0;
        } else if (localFile < itemFile) {
            // always descending order
            return 1;
        } else {
            return -1;
        }
    }
}
