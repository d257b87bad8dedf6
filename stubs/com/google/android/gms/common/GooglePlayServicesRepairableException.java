// Stand-in for Google Play services' exception: an ad service that needs Play services on the device.
package com.google.android.gms.common;

/** Stand-in: Play services is on the device but needs an update or to be enabled. */
public class GooglePlayServicesRepairableException extends Exception {
  /**
   * Takes only a message; the Play services exception also carries a status code and an Intent.
   */
  public GooglePlayServicesRepairableException(String message) {
    super(message);
  }
}
