// IAB VAST/VMAP model: outside code, not served. A VAST ClickTracking URL.
package com.brightcove.iab.vast;

public class ClickTracking extends BaseClick {
}
