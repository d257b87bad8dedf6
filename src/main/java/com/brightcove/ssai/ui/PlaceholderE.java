/*
 * Empty final class in the ssai ui package; it declares no members.
 */
package com.brightcove.ssai.ui;

public final class PlaceholderE {
}
