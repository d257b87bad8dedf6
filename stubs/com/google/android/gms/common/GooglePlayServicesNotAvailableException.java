// Stand-in for Google Play services' "not available" exception: part of the ad service stand-in beside it.
package com.google.android.gms.common;

/** Stand-in: Play services are missing or otherwise unusable. */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
