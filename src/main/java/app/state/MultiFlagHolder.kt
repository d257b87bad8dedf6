/*
 * Adds four flags to FlagHolder; reset clears the base flag first, then all four.
 */
package app.state

open class MultiFlagHolder : FlagHolder() {
    open var flagA: Boolean = false
    open var flagB: Boolean = false
    open var flagC: Boolean = false
    open var flagD: Boolean = false

    override fun reset() {
        super.reset()

        flagA = false
        flagB = false
        flagC = false
        flagD = false
    }
}
