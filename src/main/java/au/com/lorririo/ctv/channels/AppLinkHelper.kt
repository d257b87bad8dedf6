/*
 * Builds the deep-link Uri for one show card on a subscription's channel, using the app's own
 * scheme with the show's slug as the path and launcher details as query parameters.
 */
package au.com.lorririo.ctv.channels

import android.content.Context
import android.net.Uri
import au.com.lorririo.ctv.R
import au.com.lorririo.ctv.channels.model.Subscription
import au.com.lorririo.ctv.channels.model.TvSeries

object AppLinkHelper {
    fun buildShowUri(context: Context, subscription: Subscription, show: TvSeries, cardIndex: Number): Uri {
        val scheme = context.getString(R.string.app_scheme)

        // The builder percent-encodes each value, so names with spaces are safe; card 2 gives
        // launcherIndex=2.
        val uri: Uri = Uri.parse("$scheme://").buildUpon()
                .appendPath(show.slug)
                .appendQueryParameter("referrer", "AndroidTV Home - ${subscription.name}")
                .appendQueryParameter("launcherShow", show.title)
                .appendQueryParameter("launcherIndex", cardIndex.toString())
                .build()

        return uri
    }
}
