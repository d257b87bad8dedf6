/*
 * Generic, so one callback shape serves any request; VMAPDataSource uses it with VMAP.
 */
package com.brightcove.ssai.data.source;

/**
 * The result of an asynchronous request: a value, or the error that stopped it.
 *
 * @param <T> the type of the value
 */
public interface SSAICallback<T> {

    void onSuccess(T result);

    void onError(Throwable throwable);
}
