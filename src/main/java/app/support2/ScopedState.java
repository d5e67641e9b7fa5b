/*
 * Holds state guarded by one lock object: an insertion-ordered cache, an ordered set of pending
 * keys and a volatile closed flag. It also provides a helper for closing resources.
 */
package app.support2;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ScopedState {

    public final Object lock     = new Object();
    public final LinkedHashMap cache = new LinkedHashMap();

    public final LinkedHashSet pendingCompute = new LinkedHashSet();

    public volatile boolean closed;

    // Closes the resource and rethrows any failure as an unchecked exception.
    public static void closeQuietly(AutoCloseable ac) {
        if (ac != null) {
            try { ac.close(); }
            catch (Exception e) { throw new RuntimeException(e); }
        }
    }

}
