/*
 * Makes sure each stored subscription has a preview channel in the TV provider, then schedules
 * program syncing for every channel. onStartJob runs a SyncChannelTask on a background thread and
 * keeps the job open until the task's result reaches jobFinished. The task reuses the saved
 * subscriptions or builds a new set, finds or inserts a channel for each by display name, and
 * saves them with their channel ids.
 */
package au.com.lorririo.ctv.channels

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.provider.BaseColumns
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.TvContractCompat
import au.com.lorririo.ctv.channels.model.Subscription
import logging.Logger

class SyncChannelJobService : JobService() {

    /**
     * Held so that onStopJob can cancel the running task; null until onStartJob first runs.
     */
    private var mSyncChannelTask: SyncChannelTask? = null

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Logger.log("$TAG Starting channel creation job")
        // The anonymous subclass captures jobParameters, so completion is reported for the same
        // job that started the task.
        mSyncChannelTask = @SuppressLint("StaticFieldLeak") object : SyncChannelTask(applicationContext) {
            override fun onPostExecute(completed: Boolean?) {
                Logger.log("$TAG onPostExecute $completed")
                super.onPostExecute(completed)

                // The reschedule flag is the inverse of the result; doInBackground always returns
                // true, so a finished run never asks to be retried.
                this@SyncChannelJobService.jobFinished(jobParameters, !completed!!)
            }
        }

        mSyncChannelTask!!.execute()
        // Returning true keeps the job running until jobFinished is called from onPostExecute.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        if (mSyncChannelTask != null) {
            mSyncChannelTask!!.cancel(true)
        }
        // Returning true asks the scheduler to run the stopped job again later.
        return true
    }

    open class SyncChannelTask(private val mContext: Context) : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg voids: Void): Boolean {
            var subscriptions: List<Subscription> = SharedPreferencesDatabase.getSubscriptions(mContext)

            // Creation is skipped only when the saved list is non-empty and no larger than the
            // channel count. For example, 3 saved with 3 channels skips it, while 0 saved, or 3
            // saved with 2 channels, rebuilds the list.
            if (subscriptions.size <= ChannelUtil.getNumberOfChannels(mContext) && subscriptions.isNotEmpty()) {
                Logger.log("$TAG Already loaded default channels into the provider")
            } else {
                subscriptions = SubscriptionService.createUniversalSubscriptions(mContext)

                for (subscription in subscriptions) {
                    val channelId = createChannel(mContext, subscription) // long
                    // The id is set before saving so that the subscription can later be found by
                    // its channel id.
                    subscription.channelId = channelId

                    // Ask the system to show the channel on the home screen
                    TvContractCompat.requestChannelBrowsable(mContext, channelId)
                }

                SharedPreferencesDatabase.saveSubscriptions(mContext, subscriptions)
            }

            // Schedule an immediate and a periodic program sync for each channel
            for (subscription in subscriptions) {
                // Runs for both reused and newly built subscriptions, so every job run reschedules
                // syncing.
                ChannelUtil.scheduleSyncingProgramsForChannel(mContext, subscription.channelId)
                ChannelUtil.schedulePeriodicSyncingProgramsForChannel(mContext, subscription.channelId)
            }

            return true
        }

        /**
         * Returns -1 from the lookup when no channel matches, which is the only case that inserts
         * a new one.
         */
        private fun createChannel(context: Context, subscription: Subscription): Long {
            var channelId = getChannelIdFromTvProvider(context, subscription)
            if (channelId != -1L) {
                // Found subscription and returning the channel to be used
            } else {
                // Create the channel since we did not find an existing one
                val appLinkIntentUri = Uri.parse(subscription.appLinkIntentUri)
                val builder = Channel.Builder()

                builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                        .setDisplayName(subscription.name)
                        .setDescription(subscription.description)
                        .setAppLinkIntentUri(appLinkIntentUri)

                Logger.log("$TAG Creating channel: " + subscription.name)
                // insert returns the new row's URI, and parseId reads the trailing id from it; a
                // null URI throws on the next line.
                val uri = context.contentResolver.insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues())
                Logger.log("$TAG channel insert at $uri!!")
                channelId = ContentUris.parseId(uri!!)
                Logger.log("$TAG channel id $channelId")
                // The logo is stored only after insertion because it is keyed by the new channel
                // id; reused channels keep their existing logo.
                ChannelLogoUtils.storeChannelLogo(context, channelId, ChannelUtil.convertToBitmap(context, subscription.channelLogo))
            }

            return channelId
        }

        /**
         * Scans channels in cursor order and returns the first id whose display name equals the
         * subscription name, or -1 when none matches or the query gives no cursor.
         */
        private fun getChannelIdFromTvProvider(context: Context, subscription: Subscription): Long {
            // Only the channel id and display name are needed to match a subscription
            val cursor = context.contentResolver.query(TvContractCompat.Channels.CONTENT_URI,
                    arrayOf(BaseColumns._ID, TvContractCompat.Channels.COLUMN_DISPLAY_NAME),
                    null,
                    null,
                    null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val channel = Channel.fromCursor(cursor)
                    if (subscription.name == channel.displayName) {
                        Logger.log("$TAG Channel already exists. Returning channel ${channel.id} from TV Provider.")
                        // The cursor is closed here because returning skips the close below.
                        cursor.close()
                        return channel.id
                    }
                } while (cursor.moveToNext())
            }
            cursor?.close()

            return -1
        }
    }

    companion object {
        private const val TAG = "RecommendChannelJobSvc"
    }
}
