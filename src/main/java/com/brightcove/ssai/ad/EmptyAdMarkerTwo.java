/*
 * Declares an empty final class that has no fields or methods.
 */
package com.brightcove.ssai.ad;

public final class EmptyAdMarkerTwo {
}
