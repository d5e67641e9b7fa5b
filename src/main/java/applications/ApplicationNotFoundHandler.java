package applications;

import com.facebook.imagepipeline.nativecode.c_2;
import com.seldelin.photos.R;
import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.applications.provider.model.Application;

/** Tells the user that an application could not be launched. */
public final class ApplicationNotFoundHandler {
    public static void handle(Application application) {
        c_2.B(1, BaseApplication.instance.getString(R.string.shared_applications_selector_fragment_app_launch_error) + application.getLabel());
    }
}
