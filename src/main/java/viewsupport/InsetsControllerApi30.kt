package viewsupport

import android.view.View
import android.view.WindowInsetsController

/** Soft-keyboard control from API 30: through the view's window, or through a given controller. */
class InsetsControllerApi30(@JvmField var view: View?) {
    @JvmField
    var controller: WindowInsetsController? = null
}
