/*
 * Creates the app's preview channels in the TV provider and keeps their programs refreshed through
 * JobScheduler. createChannel reuses a channel whose display name matches a subscription, or
 * inserts a new one and stores its logo, and returns the channel id. syncProgramsAndSchedules then
 * makes sure each stored subscription has a pending content-trigger job and a periodic job, plus
 * an immediate job when no shows are saved. These three jobs all run SyncProgramsJobService with
 * the channel id in their extras. Each job kind adds its own offset to the channel id, and the
 * per-channel schedulers cancel any old job with that id before scheduling.
 */
package au.com.lorririo.ctv.channels

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.tv.TvContract
import android.net.Uri
import android.os.PersistableBundle
import androidx.annotation.DrawableRes
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.TvContractCompat
import au.com.lorririo.ctv.channels.model.Subscription
import logging.Logger

// Contains helper methods for creating, programming, etc. channels
object ChannelUtil {
    private const val TAG = "ChannelUtil"
    /**
     * Offsets keep the job kinds for one channel apart: channel 5 gets 1005 for the content
     * trigger, 2005 for the periodic job and 3005 for the immediate job.
     */
    val CHANNEL_JOB_ID_OFFSET: Long = 1000
    val CHANNEL_PERIODIC_JOB_ID_OFFSET: Long = 2000
    val CHANNEL_IMMEDIATE_JOB_ID_OFFSET: Long = 3000

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes between periodic runs.
     */
    private val CHANNEL_PERIODIC_JOB_INTERVAL_MS = 30 * 60 * 1000L

    private fun getJobIdForChannelId(channelId: Long): Int {
        return (CHANNEL_JOB_ID_OFFSET + channelId).toInt()
    }

    private fun getImmediateJobIdForChannelId(channelId: Long): Int {
        return (CHANNEL_IMMEDIATE_JOB_ID_OFFSET + channelId).toInt()
    }

    private fun getPeriodicJobIdForChannelId(channelId: Long): Int {
        return (CHANNEL_PERIODIC_JOB_ID_OFFSET + channelId).toInt()
    }

    /**
     * A content-trigger job fires once per scheduling, so this checks whether it is still pending
     * before it is scheduled again.
     */
    private fun isChannelSyncingJobScheduled(context: Context, channelId: Long): Boolean {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        return jobScheduler.getPendingJob(getJobIdForChannelId(channelId)) != null
    }

    private fun isPeriodicJobScheduled(context: Context, channelId: Long): Boolean {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        return jobScheduler.getPendingJob(getPeriodicJobIdForChannelId(channelId)) != null
    }

    /**
     * A minimum latency and override deadline of 1 ms make the job run almost at once. Cancelling
     * first replaces any immediate job still queued for this channel.
     */
    private fun scheduleImmediatelySyncingProgramsForChannel(context: Context, channelId: Long) {
        Logger.log("$TAG schedulePeriodicSyncingProgramsForChannel channelId = $channelId")

        val service = ComponentName(context, SyncProgramsJobService::class.java)
        val extras = PersistableBundle()
        extras.putLong(TvContract.EXTRA_CHANNEL_ID, channelId)

        val builder = JobInfo.Builder(getImmediateJobIdForChannelId(channelId), service)
                .setExtras(extras)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)

        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        jobScheduler.cancel(getImmediateJobIdForChannelId(channelId))
        jobScheduler.schedule(builder.build())
    }

    /**
     * The job is triggered when the channel row or any row beneath its URI changes, such as its
     * programs. Both trigger delays are zero, so the job runs without batching further changes.
     */
    fun scheduleSyncingProgramsForChannel(context: Context, channelId: Long) {
        Logger.log("$TAG scheduleSyncingProgramsForChannel channelId = $channelId")
        val service = ComponentName(context, SyncProgramsJobService::class.java)
        val builder = JobInfo.Builder(getJobIdForChannelId(channelId), service)

        val channelUri = TvContractCompat.buildChannelUri(channelId)
        Logger.log("$TAG ChannelUri: $channelUri")

        val uri = JobInfo.TriggerContentUri(channelUri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS)

        builder.addTriggerContentUri(uri)
        builder.setTriggerContentMaxDelay(0)
        builder.setTriggerContentUpdateDelay(0)

        val extras = PersistableBundle()
        extras.putLong(TvContract.EXTRA_CHANNEL_ID, channelId)
        builder.setExtras(extras)

        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancel-then-schedule keeps a single content-trigger job per channel id.
        jobScheduler.cancel(getJobIdForChannelId(channelId))
        jobScheduler.schedule(builder.build())
    }

    /**
     * Counts the rows in the channels table that this app's query returns. It gives 0 when the
     * resolver returns a null cursor.
     */
    fun getNumberOfChannels(context: Context): Int {
        var count = 0
        val cursor = context.contentResolver.query(TvContractCompat.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null)
        if (cursor != null) {
            count = cursor.count
            cursor.close()
        }
        return count
    }

    fun schedulePeriodicSyncingProgramsForChannel(context: Context, channelId: Long) {
        Logger.log("$TAG schedulePeriodicSyncingProgramsForChannel channelId = $channelId")
        val service = ComponentName(context, SyncProgramsJobService::class.java)
        val builder = JobInfo.Builder(getPeriodicJobIdForChannelId(channelId), service)

        // Persisted jobs survive a device reboot, so the periodic sync does not depend on the
        // receiver running again.
        builder.setPersisted(true)
        builder.setPeriodic(CHANNEL_PERIODIC_JOB_INTERVAL_MS)

        val extras = PersistableBundle()
        extras.putLong(TvContract.EXTRA_CHANNEL_ID, channelId)
        builder.setExtras(extras)

        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        jobScheduler.cancel(getPeriodicJobIdForChannelId(channelId))
        jobScheduler.schedule(builder.build())
    }

    /**
     * Uses the fixed job id 1 with no cancel. Scheduling the same id again replaces the pending
     * job rather than adding a second one.
     */
    fun scheduleSyncingChannel(context: Context) {
        val service = ComponentName(context, SyncChannelJobService::class.java)
        val builder = JobInfo.Builder(1, service)

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        Logger.log("$TAG Scheduled channel creation.")
        jobScheduler.schedule(builder.build())
    }

    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap, so vector drawables work
     * too. Decoding the resource directly is used only when getDrawable returns null.
     */
    fun convertToBitmap(context: Context, @DrawableRes id: Int): Bitmap {
        val drawable = context.getDrawable(id)

        return if (drawable != null) {
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        } else {
            BitmapFactory.decodeResource(context.resources, id)
        }
    }

    /**
     * The matching loop below stops at the first row whose name matches, closes the cursor and
     * returns that id without changing the row.
     */
    fun createChannel(context: Context, subscription: Subscription): Long {
        val cursor = context.contentResolver.query(TvContractCompat.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null)

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val channel = Channel.fromCursor(cursor)

                // Only a channel whose display name equals the subscription name is reused.
                if (channel.displayName == subscription.name) {
                    Logger.log("$TAG Channel already exists. Returning channel ${channel.id} from TV Provider.")
                    cursor.close()
                    return channel.id
                }
            } while (cursor.moveToNext())
        }
        // Reached only when no name matched or the cursor was empty or null.
        cursor?.close()

        val channel = Channel.Builder()
        val channelUri = Uri.parse(subscription.appLinkIntentUri)

        channel.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(subscription.name)
                .setDescription(subscription.description)
                .setAppLinkIntentUri(channelUri)
        Logger.log("$TAG Creating channel: ${subscription.name}")

        val channelUrl = context.contentResolver.insert(TvContractCompat.Channels.CONTENT_URI, channel.build().toContentValues())
        Logger.log("$TAG channel insert at $channelUrl!!")

        // parseId reads the numeric last path segment of the inserted row's URI. The !! throws if
        // the insert returned null.
        val channelId = ContentUris.parseId(channelUrl!!)
        Logger.log("$TAG channel id $channelId")

        // The logo is stored only for newly inserted channels; a reused channel keeps its existing
        // logo.
        ChannelLogoUtils.storeChannelLogo(context, channelId, convertToBitmap(context, subscription.channelLogo))

        return channelId
    }

    /**
     * Runs the three checks on each subscription independently. A subscription may get none, some
     * or all of the jobs, depending on which are already pending and whether shows exist.
     */
    fun syncProgramsAndSchedules(context: Context) {
        val subscriptions = SharedPreferencesDatabase.getSubscriptions(context)
        Logger.log("$TAG onCreate. subscriptions = ${subscriptions.size}")

        for (subscription in subscriptions) {
            if (SharedPreferencesDatabase.getShows(context, subscription.channelId).size == 0) {
                Logger.log("$TAG no shows found - running scheduleImmediatelySyncingProgramsForChannel")
                scheduleImmediatelySyncingProgramsForChannel(context, subscription.channelId)
            }

            if (!isPeriodicJobScheduled(context, subscription.channelId)) {
                Logger.log("$TAG no periodic schedule found - running schedulePeriodicSyncingProgramsForChannel")
                schedulePeriodicSyncingProgramsForChannel(context, subscription.channelId)
            }

            if (!isChannelSyncingJobScheduled(context, subscription.channelId)) {
                Logger.log("$TAG no syncing schedule found - running scheduleSyncingProgramsForChannel")
                scheduleSyncingProgramsForChannel(context, subscription.channelId)
            }
        }
    }

    /**
     * Channel.fromCursor reads these columns. As part of the object's initialisation, this is set
     * before any function here can run.
     */
    private val CHANNELS_PROJECTION = arrayOf(
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
            TvContractCompat.Channels.COLUMN_BROWSABLE)
}
