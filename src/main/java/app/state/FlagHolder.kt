/*
 * Holds one overridable boolean flag that reset sets back to false.
 */
package app.state

open class FlagHolder {
    open var flag: Boolean = false

    open fun reset() {
        flag = false
    }
}
