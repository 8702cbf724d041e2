package com.norrito.auto.logging;

import android.app.ProgressDialog;
import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Turns a call's answer into onSuccess and its error into onFailure(code, message); the code is
 * the HTTP status, or -1 where no answer came. With a context and showLoading, a loading dialog
 * shows until either arrives.
 */
public abstract class ApiCallback<T> implements Observer<T> {
    private ProgressDialog loading;

    public ApiCallback() {
    }

    public ApiCallback(Context context, boolean showLoading) {
        if (showLoading) {
            loading = ProgressDialog.show(context, "", "Loading...");
        }
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(int errorCode, String message);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onComplete();
        onFailure(e instanceof HttpException ? ((HttpException) e).code() : -1, e.getMessage());
    }

    @Override
    public void onComplete() {
        if (loading != null) {
            loading.dismiss();
        }
    }
}
