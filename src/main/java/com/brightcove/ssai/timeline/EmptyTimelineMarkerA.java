/*
 * Declares an empty final class with no declared members.
 */
package com.brightcove.ssai.timeline;

public final class EmptyTimelineMarkerA {
}
