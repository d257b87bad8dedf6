// IAB VAST/VMAP model: outside code, not served. A VAST CompanionClickTracking URL.
package com.brightcove.iab.vast;

public class CompanionClickTracking extends BaseClick {
}
