/*
 * Forwards React Native tracking events to Adobe Analytics and, for a fixed list of actions, to
 * Audience Manager after syncing the visitor's nuid. dispatch reads the action string and the
 * props map, and sends nothing when either is null. For listed actions, syncIdentifiers compares
 * the event's nuid with currentNuid, so Visitor.syncIdentifier runs only when the id changes or is
 * cleared; stop resets that state. Any nuid present is also copied into the props passed to
 * trackAction under nuid.id.
 */
package au.com.lorririo.ctv.modules.tracking.providers.adobe

import au.com.lorririo.ctv.modules.tracking.Trackable
import com.adobe.mobile.AudienceManager
import com.adobe.mobile.Visitor
import com.adobe.mobile.VisitorID
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import logging.Logger

const val USER_ID_KEY = "nuid.id";
const val USER_STATUS_KEY = "is_user_logged_in";
const val ANDROID_CUSTOMER_ID = "YOUR_ANDROID_CUSTOMER_ID";
const val TAG = "CTVAdobeTracking::";

/**
 * Only these actions trigger identifier sync and an Audience Manager signal; all other actions go
 * to Analytics alone.
 */
val allowedAudienceManagerEvents =
        arrayOf(
                "content_video_start",
                "pageview"
        )

class Adobe(override val params: HashMap<String, Any>): Trackable(params) {

    // Last nuid sent to Visitor.syncIdentifier; null until the first sync and again after a logout
    // or stop.
    private var currentNuid: String? = null;

    private fun getNuidFromEvent(map: ReadableMap): String?
    {
        // The key must be present and non-null, so getString is never reached for a missing value.
        val nuidExists = map.hasKey(USER_ID_KEY)
                && map.isNull(USER_ID_KEY) == false;

        return if (nuidExists) {
            map.getString(USER_ID_KEY)
        } else {
            null;
        }
    }

    /**
     * Perform the necessary steps when logging a user in or out
     */
    private fun syncIdentifiers(map: ReadableMap) {
        val nuid = getNuidFromEvent(map);

        // A missing or empty nuid always syncs an empty id as logged out, whatever was synced
        // before, and forgets the synced nuid so that the next login syncs again.
        if (nuid.isNullOrEmpty()) {
            Visitor.syncIdentifier("nuid", "", VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT);
            currentNuid = null;
        } else {
            // Only 1 maps to authenticated; any other value syncs the nuid as logged out.
            var userLoggedIn = map.getInt(USER_STATUS_KEY);

            // Example: with currentNuid "a", another event carrying "a" skips the sync, while one
            // carrying "b" syncs and stores "b".
            if (currentNuid == null || currentNuid!! != nuid) {
                var status = VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT;
                if (userLoggedIn == 1) {
                    status = VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED;
                }

                Logger.log(TAG + " Syncing Nuid to Adobe SDK.. nuid: $nuid ; authState: $status");
                Visitor.syncIdentifier("nuid", nuid, status);

                currentNuid = nuid;
            }
        }
    }

    override fun dispatch(event: ReadableMap)  {
        event.getString("action")?.let { action ->
            event.getMap("props")?.let { props ->
                val propsObj = props.toHashMap()

                // Add audience manager context
                if (allowedAudienceManagerEvents.contains(action)) {
                    syncIdentifiers(event)
                    AudienceManager.signalWithData(propsObj, null);
                }

                // Add the users identifer to the event payload
                getNuidFromEvent(event)?.let { nuid ->
                    propsObj.put(USER_ID_KEY, nuid)
                }

                com.adobe.mobile.Analytics.trackAction(action, propsObj);
            }
        }
    }

    override fun start(ctx: ReactApplicationContext) {
    }

    override fun stop() {
        this.currentNuid = null;
    }
}
