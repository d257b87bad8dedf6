// Stand-in for the Apache HTTP classes of Android's org.apache.http.legacy library, which the test host lacks: Volley's BaseHttpStack links them.
package org.apache.http.message;

import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;

/** Stand-in: a response's protocol, status code and reason. */
public class BasicStatusLine implements StatusLine {
  private final ProtocolVersion protocolVersion;
  private final int statusCode;
  private final String reasonPhrase;

  public BasicStatusLine(ProtocolVersion protocolVersion, int statusCode, String reasonPhrase) {
    this.protocolVersion = protocolVersion;
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
  }
}
