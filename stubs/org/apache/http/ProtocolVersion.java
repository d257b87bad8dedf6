// Stand-in for the Apache HTTP classes of Android's org.apache.http.legacy library, which the test host lacks: Volley's BaseHttpStack links them.
package org.apache.http;

/** Stand-in: a protocol name with its major and minor version. */
public class ProtocolVersion {
  protected final String protocol;
  protected final int major;
  protected final int minor;

  public ProtocolVersion(String protocol, int major, int minor) {
    this.protocol = protocol;
    this.major = major;
    this.minor = minor;
  }
}
