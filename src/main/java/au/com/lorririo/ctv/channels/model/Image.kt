/*
 * Pairs alt text with a Sizes set, and data class equality covers both.
 */
package au.com.lorririo.ctv.channels.model

data class Image(
    val alt: String,
    val sizes: Sizes
)
