// Stand-in for the Apache HTTP classes of Android's org.apache.http.legacy library, which the test host lacks: Volley's BaseHttpStack links them.
package org.apache.http.message;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/** Stand-in: a response's status line, headers and entity. */
public class BasicHttpResponse implements HttpResponse {
  private final StatusLine statusLine;
  private Header[] headers = new Header[0];
  private HttpEntity entity;

  public BasicHttpResponse(StatusLine statusLine) {
    this.statusLine = statusLine;
  }

  public void setHeaders(Header[] headers) {
    this.headers = headers;
  }

  public void setEntity(HttpEntity entity) {
    this.entity = entity;
  }
}
