/*
 * Adds two flags; reset clears flagG but leaves flagH unchanged.
 */
package app.state

open class ExtendedFlagHolder : MultiFlagHolder() {
    open var flagG: Boolean = false
    open var flagH: Boolean = false

    override fun reset() {
        super.reset()

        flagG = false
    }
}
