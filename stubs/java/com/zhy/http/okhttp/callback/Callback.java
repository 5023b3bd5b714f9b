/*
 * Stand-in for the okhttputils library (com.zhy:okhttputils, not served): the callback that
 * OkHttpUtils' RequestCall.execute runs. Written from this app's callers, on OkHttp.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * This stub declares only three methods, while okhttputils' Callback also has onBefore, onAfter,
 * inProgress and validateReponse.
 */
public abstract class Callback<T> {

    /** Runs off the main thread; its result reaches onResponse on the main thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
