/*
 * Replaces the preview programs of each channel id passed to execute with a freshly fetched show
 * list. doInBackground looks up the channel's subscription and saved shows, then syncPrograms
 * reads the channel row. A non-browsable channel loses its programs. Otherwise the old programs
 * are deleted, new ones are inserted and the new list is saved. The program id written onto each
 * show links the saved list to provider rows, so the next run deletes exactly those rows.
 */
package au.com.lorririo.ctv.channels

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import au.com.lorririo.ctv.channels.model.Subscription
import au.com.lorririo.ctv.channels.model.TvSeries
import logging.Logger

open class SyncProgramsTask(private val mContext: Context) : AsyncTask<Long, Void, Boolean>() {
    val TAG = "SyncProgramsTask"

    private fun createPrograms(subscription: Subscription, channelId: Long, shows: List<TvSeries>): List<TvSeries> {
        Logger.log("$TAG createPrograms - shows count = " + shows.size)
        val newShows: MutableList<TvSeries> = ArrayList(shows.size)
        // Each show's position in the fetched list is passed on to build its intent URI.
        shows.forEachIndexed { index, show ->

            val program = buildProgram(subscription, channelId, show, index)

            val uri = mContext.contentResolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program?.toContentValues())
            // A null insert result throws here, so the remaining shows are not inserted.
            val programId = ContentUris.parseId(uri!!)
            Logger.log("$TAG Inserted new program: $programId")

            // Update show to include the corresponding program id and add to list
            show.programId = programId
            newShows.add(show)
        }
        return newShows
    }

    private fun buildProgram(subscription: Subscription, channelId: Long, show: TvSeries, index: Number): PreviewProgram? {
        val posterArtUri = Uri.parse(show.cardImageUrl)

        val showIntentUri = AppLinkHelper.buildShowUri(mContext, subscription, show, index)

        val builder = PreviewProgram.Builder()
        builder.setChannelId(channelId)
                .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
                .setTitle(show.title)
                .setDescription(show.description)
                .setPosterArtUri(posterArtUri)
                .setIntentUri(showIntentUri)

        val videoUrl = show.videoUrl
        val thumbnailUrl = show.backgroundImageUrl
        // A preview video takes priority over a thumbnail; with neither, only the poster art is
        // set. Shows built by TvSeriesService have both URLs null, so they get poster art only.
        if (videoUrl != null) {
            val videoUri = Uri.parse(videoUrl)
            builder.setPreviewVideoUri(videoUri)
        } else if (thumbnailUrl != null) {
            val thumbnailUri = Uri.parse(thumbnailUrl)
            builder.setThumbnailUri(thumbnailUri)
        }

        return builder.build()
    }

    /**
     * Deletes each saved show's program row by its id and sums the rows removed, then drops the
     * channel's saved shows. An empty list returns early and leaves the saved shows untouched.
     */
    private fun deletePrograms(channelId: Long, shows: MutableList<TvSeries>) {
        if (shows.isEmpty()) {
            return
        }

        var deletePrograms = 0

        for (show in shows) {
            val contentUri = TvContractCompat.buildPreviewProgramUri(show.programId)
            deletePrograms += mContext.contentResolver.delete(contentUri, null, null)
        }

        Logger.log("$TAG Deleted $deletePrograms programs for  channel $channelId")

        SharedPreferencesDatabase.removeShow(mContext, channelId)
    }

    private fun syncPrograms(subscription: Subscription, channelId: Long, shows: ArrayList<TvSeries>) {
        Logger.log("$TAG Sync programs for channel: $channelId")

        val originalShows = ArrayList(shows).toMutableList() // Hold a copy of the original shows

        // A null cursor throws; use closes the cursor on every exit, including the early returns
        // inside the block.
        mContext.contentResolver.query(
                TvContractCompat.buildChannelUri(channelId),
                null, null, null, null)!!.use { cursor ->
            if (cursor.moveToNext()) {
                val channel = Channel.fromCursor(cursor)

                // Do not populate programs for non-browsable channels
                if (!channel.isBrowsable) {
                    Logger.log("$TAG Channel is not browsable: $channelId")
                    deletePrograms(channelId, originalShows)
                    return
                }
                Logger.log("$TAG Channel is browsable: $channelId")

                // A failed fetch returns before any deletion, so the channel keeps its current
                // programs.
                val showsFromService = TvSeriesService.getList(mContext) ?: return

                // Clear previous shows to populate the updated results
                if (originalShows.isNotEmpty()) {
                    deletePrograms(channelId, originalShows)
                }

                val newShows = createPrograms(subscription, channelId, showsFromService)
                Logger.log("$TAG shows count: " + newShows.size)

                // Replaces the saved list so that its program ids match the rows just inserted.
                SharedPreferencesDatabase.saveShows(mContext, channelId, newShows)
            }
        }
    }

    override fun doInBackground(vararg channelIds: Long?): Boolean? {
        val ids = listOf(*channelIds)
        Logger.log("$TAG doInBackground: channelIds=$ids")
        if (ids.isNotEmpty()) {
            // Null ids and ids with no saved subscription are skipped; the result is true either
            // way.
            for (channelId in ids) {
                if (channelId != null) {
                    Logger.log("$TAG channelId=$channelId")
                    val subscription = SharedPreferencesDatabase.findSubscriptionByChannelId(mContext, channelId)
                    if (subscription != null) {
                        val shows = SharedPreferencesDatabase.getShows(mContext, channelId)
                        syncPrograms(subscription, channelId, shows)
                    }
                }
            }
        }
        return true
    }
}
