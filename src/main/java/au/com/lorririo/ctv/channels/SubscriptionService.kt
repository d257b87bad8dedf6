/*
 * Supplies the fixed subscription list: one home rail whose name, description and link come from
 * string resources, with the channel logo drawable.
 */
package au.com.lorririo.ctv.channels

import android.content.Context
import au.com.lorririo.ctv.R
import au.com.lorririo.ctv.channels.model.Subscription

object SubscriptionService {
    fun createUniversalSubscriptions(context: Context): List<Subscription> = listOf(
            Subscription.createSubscription(
                    name = context.getString(R.string.home_rail_title),
                    description = context.getString(R.string.home_rail_desc),
                    appLinkIntentUri = "${context.getString(R.string.app_scheme)}://",
                    channelLogo = R.drawable.channel_logo
            ))
}
