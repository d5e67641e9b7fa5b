package viewsupport

import android.view.View

/** Soft-keyboard control before API 30, through the view. */
class InsetsControllerLegacy(@JvmField val view: View)
