/*
 * Five strings named by width; no field is nullable, so every one must be supplied.
 */
package au.com.lorririo.ctv.channels.model

data class Sizes(
    val w1280: String,
    val w1920: String,
    val w320: String,
    val w480: String,
    val w768: String
)
