/*
 * A declaration container that also exposes the Java Class it wraps.
 */
package app.util.collections

import app.stream.DeclarationContainer

interface ClassContainer : DeclarationContainer {
    val jClass: Class<*>
}
