/*
 * Storage contract for the context id and the last-active timestamp.
 */
package valnora.infinity

interface InfinityStore {
    fun setContextId(context: String)
    fun saveLastActive()
    fun getLastActiveId(): Long
}
