/*
 * Declares a one-argument callable that is invoked with function-call syntax.
 */
package app.functions

public interface UnaryFunction<P1, R> {
    public abstract operator fun invoke(param: P1): R
}
