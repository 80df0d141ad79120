package com.fentetro.nastarecipe.api;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxApiCallHelper {

    /**
     * Runs the call on an IO thread and delivers its value or error on the main thread.
     */
    public static <T> void call(Observable<T> observable, final RxApiCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, callback::onFailed);
    }
}
