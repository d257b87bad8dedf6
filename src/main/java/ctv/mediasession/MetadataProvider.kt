/*
 * Gives the media session metadata built from the one Metadata value passed in at construction.
 * getMetadata never reads the player it is given, so each call yields the same fields.
 */
package ctv.mediasession

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DURATION
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_GENRE
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE
import au.com.lorririo.ctv.modules.video.Metadata
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

class MetadataProvider(private val metadata: Metadata) : MediaSessionConnector.MediaMetadataProvider {
    // Builds the media session metadata from the video metadata.
    override fun getMetadata(player: Player) = with(metadata) {
        MediaMetadataCompat.Builder().apply {
            putString(METADATA_KEY_TITLE, title)
            putString(METADATA_KEY_DISPLAY_TITLE, displayTitle)
            putString(METADATA_KEY_DISPLAY_DESCRIPTION, description)
            // Duration and genre are written only when they are not null, and duration goes
            // through toLong() to fill the long-valued duration key.
            duration?.let { putLong(METADATA_KEY_DURATION, it.toLong()) }
            genre?.let { putString(METADATA_KEY_GENRE, it) }
        }.build()
    }
}
