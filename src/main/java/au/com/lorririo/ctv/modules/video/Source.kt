/*
 * Wraps the React Native source prop, exposing typed fields that are null when the map or the key
 * is absent.
 */
package au.com.lorririo.ctv.modules.video

import com.facebook.react.bridge.ReadableMap

class Source(private val properties: ReadableMap?) {

  private fun getBoolean(key: String) = if (properties?.hasKey(key) == true) properties.getBoolean(key) else null
  private fun getMap(key: String) = if (properties?.hasKey(key) == true) properties.getMap(key) else null
  private fun getString(key: String) = if (properties?.hasKey(key) == true) properties.getString(key) else null

  val brightcoveId get() = getString("brightcoveId")
  /**
   * Read from the vmapUrl key.
   */
  val uri get() = getString("vmapUrl")
  val isLive get() = getBoolean("isLive")
  val licenseUrl get() = getMap("license")?.getString("licenseUrl")
  /**
   * Always returns a Metadata object, which wraps null when metadata is absent.
   */
  val metadata get() = Metadata(getMap("metadata"))
  val name get() = getString("name")

}
