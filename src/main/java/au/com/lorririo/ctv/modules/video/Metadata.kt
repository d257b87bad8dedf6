/*
 * Reads optional video metadata fields from a React Native map, giving null when the map or the
 * key is absent; each property re-reads the map on access.
 */
package au.com.lorririo.ctv.modules.video

import com.facebook.react.bridge.ReadableMap

class Metadata(private val properties: ReadableMap?) {

  /**
   * duration is read as an Int and widened to Long.
   */
  private fun getLong(key: String): Long? = if (properties?.hasKey(key) == true) properties.getInt(key).toLong() else null
  private fun getString(key: String) = if (properties?.hasKey(key) == true) properties.getString(key) else null

  val description get() = getString("description")
  val displayTitle get() = getString("displayTitle")
  val duration get() = getLong("duration")
  val genre get() = getString("genre")
  val title get() = getString("title")
  
}
