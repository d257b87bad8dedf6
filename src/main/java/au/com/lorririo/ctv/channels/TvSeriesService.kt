/*
 * Downloads a JSON list of shows, parses it with Gson into a ShowsRail and maps each item to a
 * TvSeries. Any failure makes getList return null.
 */
package au.com.lorririo.ctv.channels

import android.content.Context
import au.com.lorririo.ctv.channels.model.ShowsRail
import au.com.lorririo.ctv.channels.model.TvSeries
import com.google.gson.Gson
import logging.Logger
import java.net.URL

object TvSeriesService {
    private val mGson = Gson()

    const val TAG = "TvSeriesService"

    private fun buildTvSeriesInfo(
            slug: String,
            genre: String,
            title: String,
            description: String,
            videoUrl: String?,
            cardImageUrl: String,
            backgroundImageUrl: String?): TvSeries {
        val seriesInfo = TvSeries()

        seriesInfo.slug = slug
        seriesInfo.title = title
        seriesInfo.description = description
        seriesInfo.genre = genre
        seriesInfo.cardImageUrl = cardImageUrl
        seriesInfo.backgroundImageUrl = backgroundImageUrl
        seriesInfo.videoUrl = videoUrl

        return seriesInfo
    }

    private fun createTvSeriesList(context: Context): ArrayList<TvSeries>? {
        try {
            // The URL comes from a system property, with a built-in default. readText blocks, so
            // this runs off the main thread, as it does in SyncProgramsTask.doInBackground.
            val result = URL(System.getProperty("au.com.lorririo.ctv.channels.TvSeriesService.url", "https://tv-api.streaming.example/v2/collections/shows?device=ctv_androidtv")).readText()
            val rail = mGson.fromJson<ShowsRail>(result, ShowsRail::class.java)

            val series = arrayListOf<TvSeries>()
            for (item in rail.items) {
                // The item name becomes the title and the w768 image becomes the card; the video
                // and background URLs stay null.
                series.add(buildTvSeriesInfo(item.slug, item.genre.name, item.name, item.description, null, item.image.sizes.w768, null))
            }

            return series
        } catch (e: Exception) {
            Logger.log("$TAG EXCEPTION in Retrieve.")
            e.printStackTrace()
        }

        return null
    }

    fun getList(context: Context): List<TvSeries>? {
        return createTvSeriesList(context)
    }
}
