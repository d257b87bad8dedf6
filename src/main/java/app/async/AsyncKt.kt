/*
 * Helpers that move work onto a background thread pool and back onto the Android main thread.
 */
package app.async

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/**
 * Runs the task on a background thread.
 */
fun doAsync(task: () -> Unit) {
    backgroundExecutor.execute(task)
}

/**
 * Posts the block to the main thread.
 */
fun uiThread(block: () -> Unit) {
    // The block is posted even when called from the main thread, so it runs after the caller
    // returns.
    Handler(Looper.getMainLooper()).post(block)
}
