package app.annotations

/**
 * The name a native module is known by in JavaScript.
 */
@Target(AnnotationTarget.CLASS)
annotation class ModuleName(val name: String)
