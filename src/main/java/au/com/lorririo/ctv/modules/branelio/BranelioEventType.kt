/*
 * Names the event that carries BraneLio companion URLs to player listeners.
 */
package au.com.lorririo.ctv.modules.branelio

object BranelioEventType {
    const val AD_DATA_READY = "BL_interactiveAdDataReady"
}
