// IAB VAST/VMAP model: outside code, not served. A VAST CustomClick URL.
package com.brightcove.iab.vast;

public class CustomClick extends BaseClick {
}
