// Stand-in for the Apache HTTP classes of Android's org.apache.http.legacy library, which the test host lacks: Volley's BaseHttpStack links them.
package org.apache.http.entity;

import java.io.InputStream;
import org.apache.http.HttpEntity;

/** Stand-in: a response body stream and its length. */
public class BasicHttpEntity implements HttpEntity {
  private InputStream content;
  private long contentLength = -1;

  public void setContent(InputStream content) {
    this.content = content;
  }

  public void setContentLength(long contentLength) {
    this.contentLength = contentLength;
  }
}
