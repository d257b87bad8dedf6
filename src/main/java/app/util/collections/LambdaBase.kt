package app.util.collections

import java.io.Serializable

/**
 * Base for serializable functions of fixed arity whose toString is rendered by LambdaRenderer.
 */
abstract class LambdaBase<out R>(val arity: Int) : FunctionWithArity<R>, Serializable {
    override fun toString(): String {
        val reflected = LambdaRenderer.renderLambdaToString(this)
        return reflected
    }
}
