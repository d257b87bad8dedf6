/*
 * One ShowsRail entry that ties a Genre, an ImageX and a Link together; secondaryGenres elements
 * are typed only as Any.
 */
package au.com.lorririo.ctv.channels.model

data class Item(
    val description: String,
    val episodeCount: Int,
    val genre: Genre,
    val id: Int,
    val image: ImageX,
    val isRegionalised: Boolean,
    val link: Link,
    val name: String,
    val secondaryGenres: List<Any>,
    val slug: String,
    val type: String
)
