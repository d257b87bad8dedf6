/*
 * Package-private, so only classes in its own package can create it and call update.
 */
package com.brightcove.ssai;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.model.Video;

/**
 * Updates a video's preview thumbnails from its VMAP. The VMAP model read here carries no
 * thumbnail data, so the video keeps the thumbnails it has.
 */
class PreviewThumbnailUpdater {

    void update(Video video, VMAP vmap) {
    }
}
