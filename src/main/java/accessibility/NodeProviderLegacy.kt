/*
 * Framework accessibility callbacks are handed to compat: node creation and focus lookup unwrap
 * the node it returns, while actions pass their view id, action and arguments through unchanged.
 */
package accessibility

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import app.compat.DispatchWrapper

/** Framework node provider that forwards to a node-provider DispatchWrapper (kind 19). */
open class NodeProviderLegacy(@JvmField val compat: DispatchWrapper) : AccessibilityNodeProvider() {
    override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfo? {
        // Safe call: a null node from compat is returned as null and never unwrapped.
        return compat.createNodeInfo(virtualViewId)?.unwrap()
    }

    override fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return compat.performNodeAction(virtualViewId, action, arguments)
    }

    override fun findFocus(focus: Int): AccessibilityNodeInfo? {
        return compat.findFocusedNode(focus)?.unwrap()
    }
}
