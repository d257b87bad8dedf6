/*
 * Titled, ordered list of Items, where callToAction and sponsor are typed only as Any.
 */
package au.com.lorririo.ctv.channels.model

data class ShowsRail(
    val callToAction: Any,
    val id: String,
    val items: List<Item>,
    val sponsor: Any,
    val title: String,
    val type: String
)
