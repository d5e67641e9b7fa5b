/*
 * Shows a long toast whose text is the launch-error string followed directly by the application's
 * label, with no separator added here.
 */
package applications;

import android.widget.Toast;

import com.seldelin.photos.R;
import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.applications.provider.model.Application;

import utils.AppUtils;

/** Tells the user that an application could not be launched. */
public final class ApplicationNotFoundHandler {
    public static void handle(Application application) {
        AppUtils.showToast(Toast.LENGTH_LONG, BaseApplication.instance.getString(R.string.shared_applications_selector_fragment_app_launch_error) + application.getLabel());
    }
}
