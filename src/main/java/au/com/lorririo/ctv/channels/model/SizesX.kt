/*
 * Field-for-field copy of Sizes, kept as a separate type that ImageX uses.
 */
package au.com.lorririo.ctv.channels.model

data class SizesX(
    val w1280: String,
    val w1920: String,
    val w320: String,
    val w480: String,
    val w768: String
)
