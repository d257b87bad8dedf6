/*
 * Holds a numeric id, a type string and a webUrl string, compared by value.
 */
package au.com.lorririo.ctv.channels.model

data class Link(
    val id: Int,
    val type: String,
    val webUrl: String
)
