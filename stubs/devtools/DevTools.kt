// Stand-in for a developer tool, not served; the app reaches it only with developer support on, which it turns off.
package devtools

import android.app.Activity

/** Stand-in: the tool that remote key 7 starts in a developer build. */
class DevTools private constructor() {
    companion object {
        fun create(activity: Activity) = DevTools()

        fun start(tools: DevTools) {}
    }
}
