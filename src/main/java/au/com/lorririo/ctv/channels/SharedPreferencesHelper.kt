/*
 * Serializes subscription and show lists with Gson into one private preferences file, one JSON
 * string per key. Each channel's shows sit under the shows prefix plus that channel's id. Each
 * store replaces the whole list under its key.
 */
package au.com.lorririo.ctv.channels

import android.content.Context
import au.com.lorririo.ctv.channels.model.Subscription
import au.com.lorririo.ctv.channels.model.TvSeries
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Keeps the subscriptions (with their channel ids and logos) and each channel's shows (with their
 * program ids) as JSON in SharedPreferences. Nothing stored reads as an empty list.
 */
object SharedPreferencesHelper {
    private const val PREFERENCES_NAME = "channels"
    private const val SUBSCRIPTIONS_KEY = "subscriptions"
    private const val SHOWS_KEY_PREFIX = "shows_"

    private val mGson = Gson()

    /**
     * For channel 42 the key is "shows_42". The anonymous TypeToken keeps the element type that
     * erasure would drop, so Gson builds TvSeries objects rather than maps.
     */
    fun readShows(context: Context, channelId: Long): ArrayList<TvSeries> =
            read(context, SHOWS_KEY_PREFIX + channelId, object : TypeToken<ArrayList<TvSeries>>() {})

    fun readSubscriptions(context: Context): List<Subscription> =
            read(context, SUBSCRIPTIONS_KEY, object : TypeToken<ArrayList<Subscription>>() {})

    fun storeShows(context: Context, channelId: Long, shows: List<TvSeries>) {
        store(context, SHOWS_KEY_PREFIX + channelId, shows)
    }

    fun storeSubscriptions(context: Context, subscriptions: List<Subscription>) {
        store(context, SUBSCRIPTIONS_KEY, subscriptions)
    }

    private fun <T> read(context: Context, key: String, type: TypeToken<ArrayList<T>>): ArrayList<T> {
        val json = preferences(context).getString(key, null) ?: return arrayListOf()
        // Gson returns null when the stored JSON is the literal null, and that case falls back
        // here.
        return mGson.fromJson(json, type) ?: arrayListOf()
    }

    private fun store(context: Context, key: String, value: List<Any>) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences(context).edit().putString(key, mGson.toJson(value)).apply()
    }

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
