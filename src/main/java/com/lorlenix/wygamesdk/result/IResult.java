/*
 * Reports how an asynchronous call ended: typed data on success, otherwise a message.
 */
package com.lorlenix.wygamesdk.result;

public interface IResult<T> {
    void onSuccess(T data);

    void onFail(String message);
}
