/*
 * Holds one series entry as plain mutable properties, and is Java-serializable with a pinned
 * serialVersionUID.
 */
package au.com.lorririo.ctv.channels.model

import java.io.Serializable

/**
 * TvSeries represents a video entity with title, description, image thumbs and video url.
 */
class TvSeries : Serializable {
    var id: Long = 0
    var slug: String = ""
    var programId: Long = 0
    var title: String? = null
    var description: String? = null
    var videoUrl: String? = null
    var cardImageUrl: String? = null
    var backgroundImageUrl: String? = null
    var genre: String? = null

    /**
     * Leaves out description and genre, and prints null fields as "null". programId is shown in
     * quotes even though it is a number.
     */
    override fun toString(): String {
        return "TvSeries{" +
                "id=" + id +
                ", slug='" + slug + '\'' +
                ", programId='" + programId + '\'' +
                ", title='" + title + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", backgroundImageUrl='" + backgroundImageUrl + '\'' +
                ", cardImageUrl='" + cardImageUrl + '\'' +
                "}"
    }

    companion object {
        private val TAG: String = "TvSeries"
        /**
         * Pinned so that serialized instances stay readable across compatible field changes;
         * changing it makes streams written before the change fail to deserialize.
         */
        const val serialVersionUID: Long = 727566175075960653L
    }
}
