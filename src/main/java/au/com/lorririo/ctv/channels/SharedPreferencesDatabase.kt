/*
 * Wraps SharedPreferencesHelper as the store for subscriptions and, per channel id, the shows on
 * that channel, and adds a lookup of a subscription by channel id.
 */
package au.com.lorririo.ctv.channels

import android.content.Context
import au.com.lorririo.ctv.channels.model.Subscription
import au.com.lorririo.ctv.channels.model.TvSeries

object SharedPreferencesDatabase {
    /**
     * Returns the first subscription with this channel id, or null when none matches.
     */
    fun findSubscriptionByChannelId(context: Context, channelId: Long): Subscription? = getSubscriptions(context).firstOrNull { it.channelId == channelId }

    fun getShows(context: Context, channelId: Long): ArrayList<TvSeries> = SharedPreferencesHelper.readShows(context, channelId)

    fun getSubscriptions(context: Context): List<Subscription> = SharedPreferencesHelper.readSubscriptions(context)

    /**
     * Clears every show for the channel by storing an empty list.
     */
    fun removeShow(context: Context, channelId: Long) {
        saveShows(context, channelId, listOf())
    }

    fun saveShows(context: Context, channelId: Long, shows: List<TvSeries>) {
        SharedPreferencesHelper.storeShows(context, channelId, shows)
    }

    fun saveSubscriptions(context: Context, subscriptions: List<Subscription>) {
        SharedPreferencesHelper.storeSubscriptions(context, subscriptions)
    }
}
