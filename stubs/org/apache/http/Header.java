// Stand-in for the Apache HTTP classes of Android's org.apache.http.legacy library, which the test host lacks: Volley's BaseHttpStack links them.
package org.apache.http;

/** Stand-in: the type only; nothing here calls its members. */
public interface Header {
}
