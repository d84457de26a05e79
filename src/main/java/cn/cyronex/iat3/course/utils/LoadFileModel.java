/*
 * Downloads any URL as a raw ResponseBody through Retrofit, and the callback gets the result.
 */
package cn.cyronex.iat3.course.utils;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 下载在线文档(文件预览用).
 */
public class LoadFileModel {

    interface LoadFileApi {
        @GET
        retrofit2.Call<ResponseBody> loadPdfFile(@Url String fileUrl);
    }

    /**
     * GET url, 结果回调 callback(主线程).
     */
    public static void loadPdfFile(String url, Callback<ResponseBody> callback) {
        // The @Url call uses the full address; the base only has to be the host root ending in a
        // slash.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HttpUrl.get(url).resolve("/")).build();
        retrofit.create(LoadFileApi.class).loadPdfFile(url).enqueue(callback);
    }
}
