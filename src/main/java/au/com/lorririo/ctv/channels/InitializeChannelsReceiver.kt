/*
 * Reacts to any broadcast it is registered for by logging the intent and scheduling the
 * channel-creation job, without checking the intent's action.
 */
package au.com.lorririo.ctv.channels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger

class InitializeChannelsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.log("$TAG onReceive(): $intent")
        ChannelUtil.scheduleSyncingChannel(context)
    }

    companion object {
        private const val TAG = "InitializeChannelsRcvr"
    }
}
