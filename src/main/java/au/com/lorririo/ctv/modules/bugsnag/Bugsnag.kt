package au.com.lorririo.ctv.modules.bugsnag

import android.content.Context
import com.bugsnag.android.Configuration

/**
 * Bugsnag.kt is responsible for initialising Bugsnag.
 */
object Bugsnag{
    /**
     * Configures and starts Bugsnag for the application.
     */
    fun initialise(context: Context) {
        // Settings are loaded from the context first, so the values set on the config below are
        // applied on top of them.
        val config = Configuration.load(context)
        config.releaseStage = "PROD"

        /**
         * Bugsnag credentials for crash reporting
         */
        config.apiKey = "YOUR_BUGSNAG_API_KEY"
        
        /**
         * Start Bugsnag with our configuration
         */
        com.bugsnag.android.Bugsnag.start(context, config)
    }
}
