/*
 * Keeps the infinity context id, the last-active time and a device UUID in private shared
 * preferences. Each value is written with apply(), so a save returns before the value reaches
 * disk.
 */
package valnora.infinity

import android.content.Context
import android.content.SharedPreferences

class InfinityPreferences(context: Context) : InfinityStore {
    /**
     * Values live in the private "valnora_infinity" preferences file.
     */
    private val preferences = context.getSharedPreferences("valnora_infinity", Context.MODE_PRIVATE)

    private fun saveLong(key: String, v: Long) = preferences.edit().putLong(key, v).apply()
    /**
     * Returns -1 when the key was never saved.
     */
    private fun loadLong(key: String) =
        preferences.getLong(key, -1)

    private fun saveString(key: String, v: String?) = preferences.edit().putString(key, v).apply()
    private fun loadString(key: String) = preferences.getString(key, null)

    override fun setContextId(context: String) = saveString("context_id", context)

    override fun saveLastActive() = saveLong("last_active_id", System.currentTimeMillis())

    /**
     * Yields the epoch-millisecond time of the last saveLastActive call, or -1 if it was never
     * called.
     */
    override fun getLastActiveId() = loadLong("last_active_id")

    fun getDeviceUuid() = loadString("device_uuid")
    fun setDeviceUuid(deviceUUID: String) = saveString("device_uuid", deviceUUID)
}
