package util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    /** Closes a cursor, stream or descriptor; null is allowed and a failure is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
