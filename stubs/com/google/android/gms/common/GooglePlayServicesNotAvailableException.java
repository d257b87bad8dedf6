// Stand-in for Google Play services' exception: an ad service that needs Play services on the device.
package com.google.android.gms.common;

/** Stand-in: Play services is not on the device. */
public class GooglePlayServicesNotAvailableException extends Exception {
  public final int errorCode;

  public GooglePlayServicesNotAvailableException(int errorCode) {
    this.errorCode = errorCode;
  }
}
