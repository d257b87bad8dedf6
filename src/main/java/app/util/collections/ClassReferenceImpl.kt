package app.util.collections

/**
 * Equality and hashCode depend only on jClass, so two instances with different moduleName values
 * are still equal.
 */
class ClassReferenceImpl(override val jClass: Class<*>, private val moduleName: String): ClassContainer {

    override fun equals(other: Any?): Boolean =
        other is ClassReferenceImpl &&
                jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = jClass.toString() + " (Kotlin reflection is not available)"
}
