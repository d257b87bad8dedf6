/*
 * Genre value holding a numeric id, a name, a slug and an Image, compared by value.
 */
package au.com.lorririo.ctv.channels.model

data class Genre(
    val id: Int,
    val image: Image,
    val name: String,
    val slug: String
)
