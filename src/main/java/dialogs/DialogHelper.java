/*
 * Builds dialogs on an activity. One is an already shown OK/Cancel alert that reports only
 * confirmation. The other is an unshown, title-less Dialog around a given view, using the caller's
 * cancel settings.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import dialog.ConfirmationCallback;

public final class DialogHelper {
    /** Shows the message with OK and Cancel; OK calls the callback. */
    public static AlertDialog showAlertDialog(Activity activity, String message, ConfirmationCallback callback) {
        // Cancel has no listener, so cancelling or dismissing calls nothing. The dialog is already
        // showing when returned.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirmed())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A title-less dialog around content (taken from any earlier parent), not yet shown. */
    public static Dialog createDialog(Activity activity, View content, boolean cancelable, boolean canceledOnTouchOutside) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must precede setContentView, so the title is removed before content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent. setContentView would throw IllegalStateException if the
        // content were still attached, for example to an earlier dialog.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
