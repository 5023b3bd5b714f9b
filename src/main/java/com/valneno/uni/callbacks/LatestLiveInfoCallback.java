/*
 * Reads the whole response body as a string and has Gson turn it into a LatestInfo; subclasses
 * supply the result handlers.
 */
package com.valneno.uni.callbacks;

import com.google.gson.Gson;
import com.valneno.uni.bean.LatestInfo;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public abstract class LatestLiveInfoCallback extends Callback<LatestInfo> {

    @Override
    public LatestInfo parseNetworkResponse(Response response, int id) throws Exception {
        return new Gson().fromJson(response.body().string(), LatestInfo.class);
    }
}
