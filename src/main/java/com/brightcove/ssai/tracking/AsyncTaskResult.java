package com.brightcove.ssai.tracking;

/**
 * Object which represents the result of an async task. Contains both an error and a result.
 * There is no guarantee that both {@code error} and {@code result} will be populated.
 *
 * @param <R>
 * The type associated with the {@code result} parameter.
 * @param <E>
 * The type associated with the {@code error} parameter.
 */
public class AsyncTaskResult<R, E> {

    /**
     * Both fields may be null, and neither is checked. Callers must test each one separately
     * rather than assume that exactly one is set.
     */
    private final R mResult;
    private final E mError;

    private AsyncTaskResult(R result, E error) {
        this.mResult = result;
        this.mError = error;
    }

    /**
     * Creates a new instance of the {@link AsyncTaskResult} class.
     *
     * @param result
     * A result from a successful asynchronous operation.
     * @param error
     * An error from an asynchronous operation.
     * @return An instance of an {@link AsyncTaskResult} object.
     * @param <RT>
     * The type associated with the {@code result} parameter.
     * @param <ET>
     * The type associated with the {@code error} parameter.
     */
    public static <RT, ET> AsyncTaskResult<RT, ET> create(RT result, ET error) {
        // Any combination of result and error is allowed, including both or neither. The error's
        // presence does not by itself mean the task failed.
        return new AsyncTaskResult<>(result, error);
    }

    /**
     * Get the error, if any, associated with a completed asynchronous task.
     *
     * @return An object representing any error returned from a completed asynchronous task.
     */
    public E getError() {
        return mError;
    }

    /**
     * Get the result of a successful asynchronous operation.
     *
     * @return An object representing a successful result.
     */
    public R getResult() {
        return mResult;
    }
}
