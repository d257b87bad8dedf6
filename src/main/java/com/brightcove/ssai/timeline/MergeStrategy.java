/*
 * One merge rule: callers keep the current value unless merge returns a replacement.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.player.data.Optional;

/**
 * Merges an incoming value into the current one; empty when nothing changes.
 *
 * @param <T> the merged type
 */
interface MergeStrategy<T> {

    Optional<T> merge(T current, T incoming);
}
