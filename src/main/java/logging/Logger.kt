/*
 * A single object that writes to the Android log under one constant tag. log and debug both use
 * debug level, and logError passes the throwable so its stack trace is logged.
 */
package logging

import android.util.Log

/**
 * The app's one logger, over android.util.Log.
 */
object Logger {
    private const val TAG = "CTV"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun logError(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }
}
