/*
 * Same shape as Image but wraps SizesX, so the two types are not interchangeable.
 */
package au.com.lorririo.ctv.channels.model

data class ImageX(
    val alt: String,
    val sizes: SizesX
)
