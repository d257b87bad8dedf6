/*
 * Mutable channel subscription that can only be built through createSubscription, because the
 * constructor is private.
 */
package au.com.lorririo.ctv.channels.model

class Subscription private constructor(
    var name: String?,
    var description: String?,
    var appLinkIntentUri: String?,
    var channelLogo:Int){

    /**
     * Stays 0 until assigned after creation, because the factory never sets it.
     */
    var channelId: Long = 0

    companion object {
        fun createSubscription(name: String, description: String,
                               appLinkIntentUri: String,  channelLogo: Int): Subscription {
            return Subscription(name, description, appLinkIntentUri, channelLogo)
        }

    }
}
