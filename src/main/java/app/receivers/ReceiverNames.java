/*
 * Holds fully qualified receiver class names. They are built once, when the class loads, by
 * appending a fixed receiver path to two shared app package names.
 */
package app.receivers;

import com.seldelin.shared.SeldelinBaseApps;

public abstract class ReceiverNames {
    public static final String applicationsReceiverName;
    public static final String mediaPlayerReceiverName;

    static {
        applicationsReceiverName = SeldelinBaseApps.APPLICATIONS.getPackageName() + ".receiver.ApplicationsReceiver";
        mediaPlayerReceiverName = SeldelinBaseApps.LEISURES.getPackageName() + ".receiver.MediaPlayerReceiver";
    }
}
