// IAB VAST/VMAP model: outside code, not served. VMAP 1.0's VASTAdData element (inline VAST).
package com.brightcove.iab.vmap;

public class VASTAdData extends VASTData {
}
