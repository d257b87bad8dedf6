// Stand-in for the Apache HTTP classes of Android's org.apache.http.legacy library, which the test host lacks: Volley's BaseHttpStack links them.
package org.apache.http.message;

import org.apache.http.Header;

/** Stand-in: one header name and value. */
public class BasicHeader implements Header {
  private final String name;
  private final String value;

  public BasicHeader(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
