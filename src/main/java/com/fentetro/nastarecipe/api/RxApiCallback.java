/*
 * Receives either the value or the error of a call run by RxApiCallHelper.
 */
package com.fentetro.nastarecipe.api;

public interface RxApiCallback<T> {

    void onSuccess(T t);

    void onFailed(Throwable throwable);
}
