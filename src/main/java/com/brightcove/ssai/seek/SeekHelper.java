/*
 * Declares a final class with no members, so it does no work.
 */
package com.brightcove.ssai.seek;

public final class SeekHelper {
}
