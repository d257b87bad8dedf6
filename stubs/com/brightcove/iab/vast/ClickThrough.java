// IAB VAST/VMAP model: outside code, not served. A VAST ClickThrough URL.
package com.brightcove.iab.vast;

public class ClickThrough extends BaseClick {
}
