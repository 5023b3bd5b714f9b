/*
 * Reads the whole response body as a string and has Gson turn it into a CourseDetailInfo;
 * subclasses supply the success and error handlers.
 */
package com.valneno.uni.callbacks;

import com.google.gson.Gson;
import com.valneno.uni.bean.CourseDetailInfo;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public abstract class CourseDetailCallback extends Callback<CourseDetailInfo> {

    @Override
    public CourseDetailInfo parseNetworkResponse(Response response, int id) throws Exception {
        return new Gson().fromJson(response.body().string(), CourseDetailInfo.class);
    }
}
