/*
 * Downloads a file over HTTP with OkHttp into updata.apk under Utils.getDataPath(context), moving
 * a ProgressDialog by percentage. It reports the outcome through the callback's onSuccess or
 * onFailed(-1). The request is enqueued, so the method returns at once and the callbacks run later
 * on an OkHttp worker thread, not on the caller's thread. When external storage is not mounted,
 * nothing is requested and onFailed(-1) is called synchronously.
 */
package cn.cyronex.iat3.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.cyronex.iat3.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadManager
{
    /**
     * @param strPath    下载地址
     * @param dialog     进度条
     * @param context
     * @param callBack   回调接口，返回下载结果，失败时回调状态码
     * @throws Exception
     */
    public static void getFileFromServer(String strPath, final ProgressDialog dialog, final Context context, final MainActivity.OnListener2 callBack) throws Exception
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            final long time = System.currentTimeMillis();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(strPath)
                    .build();
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                    // Connection failures, timeouts and cancellations report the same -1 code as
                    // write failures, so callers cannot tell them apart.
                    callBack.onFailed(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    int len = 0;
                    byte[] buff = new byte[2048];
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    InputStream is = response.body().byteStream();
                    long length = response.body().contentLength();
                    long total = 0;
                    File file = new File(Utils.getDataPath(context), "updata.apk");
                    FileOutputStream fos = null;
                    try
                    {
                        // FileOutputStream truncates any earlier updata.apk, so each download
                        // replaces the previous file.
                        fos = new FileOutputStream(file);
                        do
                        {
                            len = is.read(buff);
                            if (len == -1)
                                break;
                            fos.write(buff, 0, len);
                            total = total + len;
                            // Percent of the reported content length; for example, 1024 of 4096
                            // bytes gives 1024 * 1.0f / 4096 * 100 = 25.
                            dialog.setProgress((int) (total * 1.0f / length * 100));
                        } while (len != -1);
                        fos.flush();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        // Streams are closed and the partial file deleted before reporting, so a
                        // failed transfer leaves no file behind.
                        is.close();
                        if (fos != null)
                            fos.close();
                        file.delete();
                        callBack.onFailed(-1);
                        return;
                    }
                    if (is != null)
                    {
                        is.close();
                    }
                    fos.close();
                    // Reached only after both streams are closed, so the file is complete when the
                    // callback uses it.
                    callBack.onSuccess();
                    return;
                }
            });
        } else
            callBack.onFailed(-1);
    }
}
