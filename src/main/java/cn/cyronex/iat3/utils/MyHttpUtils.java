/*
 * Sends protobuf requests to a school server's "/control/" endpoint as multipart form posts
 * through one shared OkHttpClient, and also offers plain GETs and file downloads. A response whose
 * first Content-type value is "iat3" is read as two ints from Utils.getInt, a command and a
 * payload length, followed by that many payload bytes. Command 101000 carries an exception
 * message; any other command carries the expected reply. request, downFile and getFileUrl send the
 * session cookie stored in IatApplication; on a 90004 exception they call a matching login method,
 * which stores a fresh cookie and replays the original call once with allowRelogin false. Results
 * reach listener interfaces on OkHttp's background callback threads, and UI work is posted through
 * the current activity's runOnUiThread.
 */
package cn.cyronex.iat3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.LoginActivity;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.own.InputActivity;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.ExceptionProto;
import cn.cyronex.iat3.proto.StudentProto.LoginReq;
import cn.cyronex.iat3.proto.StudentProto.LoginRes;

import com.google.protobuf.GeneratedMessage;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Holder of the app's single HTTP client; the private constructor means every caller goes through
 * getInstance.
 */
public class MyHttpUtils {
    /**
     * Created lazily by the first getInstance call and then reused for the life of the process.
     */
    private static MyHttpUtils myHttpUtils;

    private MyHttpUtils() {
    }

    /**
     * Every request in this class goes through this one client, so they share its dispatcher and
     * connection pool.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();


    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static MyHttpUtils getInstance() {
        if (myHttpUtils == null) {
            myHttpUtils = new MyHttpUtils();
        }
        return myHttpUtils;
    }


    /**
     * Sends an asynchronous GET with XML and XMLHttpRequest headers, then hands the whole body
     * text to the listener. The HTTP status is not checked here, so any response that arrives,
     * including an error page, goes to onSuccess; onFailed is called from onFailure.
     */
    public void get(String path, final OnListener listener) {
        Request request = new Request.Builder()
                .get()
                .addHeader("Content-Type", "text/xml")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .url(path)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so a
        // listener must switch to the main thread before it touches views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the entire body into memory and closes it, so no separate close
                // is needed on this path.
                listener.onSuccess(response.body().string());
            }
        });
    }

    /**
     * Logs in again with the account, password, school id, registration id and version code held
     * in iApp, then replays the caller's original request. On success it stores the new session
     * cookie and calls request with allowRelogin false. On a server exception it reports the
     * exception type number, then on the main thread clears the stored login and opens
     * LoginActivity. Reports 0 for network or read failures and -1 when the reply is not marked
     * "iat3".
     */
    public void requestLogin(final IatApplication iApp, final HashMap<String, Object> paramsMap, final Class<? extends GeneratedMessage> clazz, final OnDataListener listener) {
        System.out.println("************************************login");
        LoginReq.Builder builder = LoginReq.newBuilder();
        builder.setAccount(iApp.getLastStuId());
        builder.setPassword(iApp.getLastStuPwd());
        builder.setSchoolId(iApp.getSchoolId());
        builder.setToken(iApp.getRegistrationID());
        builder.setVersionCode((iApp.getVersionCode()));
        builder.setClientType(35000);
        // The serialized LoginReq goes to Utils.centerToBytes with command 501001, which returns
        // the form fields to post. The loop below casts every value that is not a File to byte[],
        // so the map may hold only those two value types.
        HashMap<String, Object> data0 = Utils.centerToBytes(501001, builder.build().toByteArray());
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        // Each byte[] value becomes a part named by its key, with Utils.PROTO_KEY as the file
        // name. Each File value is streamed from disk under its own name with no media type.
        for (String key : data0.keySet()) {
            Object object = data0.get(key);
            if (!(object instanceof File)) {
                byte[] rawData = (byte[]) object;
                mbuilder.addFormDataPart(key, Utils.PROTO_KEY, RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), rawData));
            } else {
                File file = (File) object;
                mbuilder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            }
        }
        MultipartBody requestBody = mbuilder.build();
        // Unlike request, this post carries no Cookie header. It goes to the same URL, built from
        // the stored school IP.
        Request okRequest = new Request.Builder()
                .post(requestBody)
                .url("http://" + iApp.getSchoolIp() + "/control/")
                .addHeader("User-Agent", getUserAgent(iApp.getAppContext()))
                .build();

        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The reply is read as a raw byte stream, because the body is a binary frame and
                // not text.
                InputStream in = response.body().byteStream();
                List<String> stringList = response.headers().values("Content-type");
                // Only the first Content-type value is compared, and it must equal "iat3" exactly,
                // with no charset suffix. Anything else is reported as -1.
                if (stringList.size() > 0 && stringList.get(0).equals("iat3")) {
                    // The command and the length must both be read, in this order, before the
                    // payload, because they sit at the head of the stream.
                    int cmd = Utils.getInt(in);
                    int length = Utils.getInt(in);
                    try {
                        // readFully throws if the length is negative or the stream ends early; the
                        // catch below then closes the stream and reports 0.
                        byte[] data = readFully(in, length);
                        // 101000: the server answered with an exception message
                        if (cmd == 101000) {
                            ExceptionProto.STCException exceptionProto = ExceptionProto.STCException.parseFrom(data);
                            // The listener hears the failure first. The UI reset below is only
                            // queued and runs later on the main thread.
                            listener.onFailed(exceptionProto.getType().getNumber());
                            // The toast and the database update are posted to the main thread
                            // through whichever activity is current when this callback runs.
                            AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToast(iApp.getAppContext().getString(R.string.check_fail));
                                    ContentValues values = new ContentValues();
                                    values.put("is_last_login", 0);
                                    // The is_last_login flag is cleared while getLastStuId still
                                    // returns the account. If setLastStuId("") ran first, the
                                    // where clause would match an empty account instead.
                                    iApp.getComDBManager().updateTable("student", values, "account = ?", new String[]{iApp.getLastStuId()});
                                    iApp.setLastStuId("");
                                    iApp.setLastStuPwd("");
                                    iApp.setmSession("");
                                    iApp.setCenterVersionCode(0);
                                    iApp.getLogs().clear();
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so the user
                                    // cannot go back to a screen that still expects a session.
                                    Intent intent = new Intent(AppManager.getAppManager().currentActivity(), LoginActivity.class).setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    AppManager.getAppManager().currentActivity().startActivity(intent);
                                }
                            });
                        } else {
                            List<String> setCookie = response.headers().values("Set-Cookie");
                            if (setCookie.size() > 0) {
                                String cookies = setCookie.get(0);
                                // Keeps only the name=value pair before the first ';'. For
                                // example, "SID=ab12; Path=/" is stored as "SID=ab12" and sent
                                // later as the Cookie header.
                                iApp.setmSession(cookies.substring(0, cookies.indexOf(";")));
                            }
                            LoginRes res = LoginRes.parseFrom(data);
                            iApp.setCenterVersionCode(res.getVersionCode());
                            // Passes 2 as the second argument, where loginTest passes 1 for the
                            // same call.
                            DataModule.instance.updateStudent(res, 2);
                            // allowRelogin is false, so if the replayed request hits 90004 again,
                            // it goes to the listener instead of starting another login and
                            // looping.
                            request(iApp, paramsMap, clazz, listener, false);
                        }

                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        in.close();
                        listener.onFailed(0);
                    }
                } else {
                    listener.onFailed(-1);
                    in.close();
                }
            }
        });
    }

    /**
     * Runs the same login as requestLogin, then replays downFile once with allowRelogin false.
     * Every failure goes to the no-argument onFailed. A server exception also posts
     * DataChangeEvent(8) on the main thread, and a successful login posts DataChangeEvent(9).
     * Unlike requestLogin, a rejected login leaves the stored credentials and session unchanged.
     */
    public void downFileLogin(final IatApplication iApp, final HashMap<String, Object> paramsMap, final File downFile, final OnCenterFileListener listener) {
        LoginReq.Builder builder = LoginReq.newBuilder();
        builder.setAccount(iApp.getLastStuId());
        builder.setPassword(iApp.getLastStuPwd());
        builder.setSchoolId(iApp.getSchoolId());
        builder.setToken(iApp.getRegistrationID());
        builder.setVersionCode((iApp.getVersionCode()));
        builder.setClientType(35000);
        // The request body is built exactly as in requestLogin.
        HashMap<String, Object> data0 = Utils.centerToBytes(501001, builder.build().toByteArray());
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        for (String key : data0.keySet()) {
            Object object = data0.get(key);
            if (!(object instanceof File)) {
                byte[] rawData = (byte[]) object;
                mbuilder.addFormDataPart(key, Utils.PROTO_KEY, RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), rawData));
            } else {
                File file = (File) object;
                mbuilder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            }
        }
        MultipartBody requestBody = mbuilder.build();
        Request okRequest = new Request.Builder()
                .post(requestBody)
                .url("http://" + iApp.getSchoolIp() + "/control/")
                .addHeader("User-Agent", getUserAgent(iApp.getAppContext()))
                .build();

        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream in = response.body().byteStream();
                List<String> stringList = response.headers().values("Content-type");
                if (stringList.size() > 0 && stringList.get(0).equals("iat3")) {
                    int cmd = Utils.getInt(in);
                    int length = Utils.getInt(in);
                    try {
                        byte[] data = readFully(in, length);
                        // The exception payload is read but not parsed here. Reading it still
                        // drains the declared bytes before the stream is closed.
                        if (cmd == 101000) {
                            listener.onFailed();
                            AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DataChangeEvent(8));
                                }
                            });
                        } else {
                            // The event is only queued on the main thread, so subscribers may get
                            // it before or after the retry below has been sent.
                            AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DataChangeEvent(9));
                                }
                            });
                            List<String> setCookie = response.headers().values("Set-Cookie");
                            if (setCookie.size() > 0) {
                                String cookies = setCookie.get(0);
                                iApp.setmSession(cookies.substring(0, cookies.indexOf(";")));
                            }
                            LoginRes res = LoginRes.parseFrom(data);
                            iApp.setCenterVersionCode(res.getVersionCode());
                            DataModule.instance.updateStudent(res, 2);
                            // The retry uses the cookie stored just above, because downFile reads
                            // getmSession when it builds its request.
                            downFile(iApp, paramsMap, downFile, listener, false);
                        }

                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        in.close();
                        listener.onFailed();
                    }
                } else {
                    listener.onFailed();
                    in.close();
                }
            }
        });
    }

    /**
     * Runs the same login as downFileLogin, posting the same DataChangeEvent values, but on
     * success replays getFileUrl once with allowRelogin false.
     */
    public void getFileUrlLogin(final IatApplication iApp, final HashMap<String, Object> paramsMap, final OnCenterFileListener2 listener) {
        LoginReq.Builder builder = LoginReq.newBuilder();
        builder.setAccount(iApp.getLastStuId());
        builder.setPassword(iApp.getLastStuPwd());
        builder.setSchoolId(iApp.getSchoolId());
        builder.setToken(iApp.getRegistrationID());
        builder.setVersionCode((iApp.getVersionCode()));
        builder.setClientType(35000);
        HashMap<String, Object> data0 = Utils.centerToBytes(501001, builder.build().toByteArray());
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        for (String key : data0.keySet()) {
            Object object = data0.get(key);
            if (!(object instanceof File)) {
                byte[] rawData = (byte[]) object;
                mbuilder.addFormDataPart(key, Utils.PROTO_KEY, RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), rawData));
            } else {
                File file = (File) object;
                mbuilder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            }
        }
        MultipartBody requestBody = mbuilder.build();
        Request okRequest = new Request.Builder()
                .post(requestBody)
                .url("http://" + iApp.getSchoolIp() + "/control/")
                .addHeader("User-Agent", getUserAgent(iApp.getAppContext()))
                .build();

        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream in = response.body().byteStream();
                List<String> stringList = response.headers().values("Content-type");
                if (stringList.size() > 0 && stringList.get(0).equals("iat3")) {
                    int cmd = Utils.getInt(in);
                    int length = Utils.getInt(in);
                    try {
                        byte[] data = readFully(in, length);
                        if (cmd == 101000) {
                            listener.onFailed();
                            AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DataChangeEvent(8));
                                }
                            });
                        } else {
                            AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DataChangeEvent(9));
                                }
                            });
                            List<String> setCookie = response.headers().values("Set-Cookie");
                            if (setCookie.size() > 0) {
                                String cookies = setCookie.get(0);
                                iApp.setmSession(cookies.substring(0, cookies.indexOf(";")));
                            }
                            LoginRes res = LoginRes.parseFrom(data);
                            iApp.setCenterVersionCode(res.getVersionCode());
                            DataModule.instance.updateStudent(res, 2);
                            // With allowRelogin false, a second 90004 on the replayed lookup ends
                            // in onFailed instead of another login.
                            getFileUrl(iApp, paramsMap, listener, false);
                        }

                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        in.close();
                        listener.onFailed();
                    }
                } else {
                    listener.onFailed();
                    in.close();
                }
            }
        });
    }

    /**
     * The public entry point. It allows one automatic re-login if the server reports an expired
     * session.
     */
    public void request(final IatApplication iApp, final HashMap<String, Object> paramsMap, final Class<? extends GeneratedMessage> clazz, final OnDataListener listener) {
        request(iApp, paramsMap, clazz, listener, true);
    }

    /**
     * Posts paramsMap with the stored session cookie and parses a normal reply with clazz's static
     * parseFrom. Exception replies branch on their type number: 90004 (when allowed) goes to
     * requestLogin, 90009 opens InputActivity, and any other type is passed to onFailed.
     * Transport, framing, parsing and reflection errors are reported as 0.
     */
    private void request(final IatApplication iApp, final HashMap<String, Object> paramsMap, final Class<? extends GeneratedMessage> clazz, final OnDataListener listener, final boolean allowRelogin) {
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        for (String key : paramsMap.keySet()) {
            Object object = paramsMap.get(key);
            if (!(object instanceof File)) {
                byte[] rawData = (byte[]) object;
                mbuilder.addFormDataPart(key, Utils.PROTO_KEY, RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), rawData));
            } else {
                File file = (File) object;
                mbuilder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            }
        }
        MultipartBody requestBody = mbuilder.build();
        // The Cookie value is whatever the last login stored through setmSession.
        Request okRequest = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", iApp.getmSession())
                .url("http://" + iApp.getSchoolIp() + "/control/")
                .addHeader("User-Agent", getUserAgent(iApp.getAppContext()))
                .build();

        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream in = response.body().byteStream();
                List<String> stringList = response.headers().values("Content-type");
                if (stringList.size() > 0 && stringList.get(0).equals("iat3")) {
                    response.body().contentLength();
                    int cmd = Utils.getInt(in);
                    int length = Utils.getInt(in);
                    try {
                        // readData also closes the stream after reading. This is why the success
                        // path here has no separate close, unlike requestLogin.
                        byte[] data = readData(in, length);
                        if (cmd == 101000) {
                            ExceptionProto.STCException exceptionProto = ExceptionProto.STCException.parseFrom(data);
                            // 90004: session expired, log in again and retry
                            if (exceptionProto.getType().getNumber() == 90004 && allowRelogin) {
                                // The same paramsMap, clazz and listener are handed on, so the
                                // original call is sent again after the login succeeds.
                                requestLogin(iApp, paramsMap, clazz, listener);
                            } else if (exceptionProto.getType().getNumber() == 90009) {
                                // In the 90009 branch the listener is never called. InputActivity
                                // is started with state "pwd" and type 1, unless it is already the
                                // current activity.
                                if (!(AppManager.getAppManager().currentActivity() instanceof InputActivity)) {
                                    Intent intent = new Intent(AppManager.getAppManager().currentActivity(), InputActivity.class);
                                    intent.putExtra("state", "pwd");
                                    intent.putExtra("type", 1);
                                    iApp.getAppContext().startActivity(intent.setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            } else {
                                listener.onFailed(exceptionProto.getType().getNumber());
                            }
                        } else {
                            // clazz must declare a static parseFrom(byte[]); generated protobuf
                            // messages do, and the null target works because the method is static.
                            // For example, clazz LoginRes.class runs LoginRes.parseFrom(data).
                            GeneratedMessage res = (GeneratedMessage) clazz.getMethod("parseFrom", byte[].class).invoke(null, new Object[]{data});
                            listener.onSuccess(res);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailed(0);
                    }
                } else {
                    listener.onFailed(0);
                    in.close();
                }
            }
        });
    }

    /**
     * Reads the whole payload and then closes the stream, for callers that do not close it
     * themselves.
     */
    private byte[] readData(InputStream in, int sumLenght) throws Exception {
        byte[] data = readFully(in, sumLenght);
        in.close();
        return data;
    }

    /**
     * Loops because a single read may return fewer bytes than asked for. If the stream delivers
     * full chunks, a length of 2500 is read as 1024, 1024 and then 452 bytes. A length of 0
     * returns an empty array without reading, and a negative length throws at once. The buffer
     * starts at no more than 1024 bytes, so a large declared length does not allocate memory in
     * advance.
     */
    private static byte[] readFully(InputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid data length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 1024));
        byte[] buf = new byte[1024];
        int remaining = length;
        while (remaining > 0) {
            int len = in.read(buf, 0, Math.min(remaining, buf.length));
            if (len == -1) {
                throw new EOFException("Unexpected end of data");
            }
            out.write(buf, 0, len);
            remaining -= len;
        }
        return out.toByteArray();
    }

    /**
     * Callback for request and requestLogin. The code is 0 for transport, framing or parse
     * failures, -1 when the login reply is not marked "iat3", and otherwise the server exception's
     * type number.
     */
    public interface OnDataListener<T extends GeneratedMessage> {
        public void onSuccess(T res);

        public void onFailed(int code);
    }

    /**
     * The public entry point, allowing one re-login on 90004.
     */
    public void downFile(final IatApplication iApp, final HashMap<String, Object> paramsMap, final File file, final OnCenterFileListener listener) {
        downFile(iApp, paramsMap, file, listener, true);
    }

    /**
     * Posts paramsMap with the session cookie and writes the reply body to file. A 200 reply
     * marked "iat3" never yields a file: it is either a 90004 that triggers re-login, or a
     * failure. Any other 200 reply is written to disk, and a non-200 status fails.
     */
    private void downFile(final IatApplication iApp, final HashMap<String, Object> paramsMap, final File file, final OnCenterFileListener listener, final boolean allowRelogin) {
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        for (String key : paramsMap.keySet()) {
            Object object = paramsMap.get(key);
            if (!(object instanceof File)) {
                byte[] rawData = (byte[]) object;
                mbuilder.addFormDataPart(key, Utils.PROTO_KEY, RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), rawData));
            } else {
                File f = (File) object;
                mbuilder.addFormDataPart(key, f.getName(), RequestBody.create(null, f));
            }
        }
        MultipartBody requestBody = mbuilder.build();
        Request okRequest = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", iApp.getmSession())
                .url("http://" + iApp.getSchoolIp() + "/control/")
                .addHeader("User-Agent", getUserAgent(iApp.getAppContext()))
                .build();
        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<String> stringList;
                try {
                    if (response.code() == 200) {
                        stringList = response.headers().values("Content-type");
                        // When this check fails on a 200 reply, the code falls out of the try to
                        // the file-writing section below.
                        if (stringList.size() > 0 && stringList.get(0).equals("iat3")) {
                            InputStream in = response.body().byteStream();
                            int cmd = Utils.getInt(in);
                            int length = Utils.getInt(in);
                            byte[] data = readData(in, length);
                            if (cmd == 101000) {
                                ExceptionProto.STCException exceptionProto = ExceptionProto.STCException.parseFrom(data);
                                if (exceptionProto.getType().getNumber() == 90004 && allowRelogin) downFileLogin(iApp, paramsMap, file, listener);
                                else listener.onFailed();
                            } else {
                                // A framed reply that is not an exception is still a failure here,
                                // because a file download expects raw bytes.
                                listener.onFailed();
                            }
                            // Returning here stops the framed reply from being written to the file
                            // below.
                            return;
                        }
                    } else {
                        // The body is closed before reporting, because this branch never reads it.
                        response.body().close();
                        listener.onFailed();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailed();
                    return;
                }
                // Any other 200 response carries the raw file content
                InputStream inputStream = null;
                byte[] buf = new byte[1024];
                int len;
                FileOutputStream fos = null;
                try {
                    inputStream = response.body().byteStream();
                    // FileOutputStream creates the file or truncates an existing one, so any
                    // earlier content is replaced.
                    fos = new FileOutputStream(file);
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // onSuccess runs after the flush but before the streams are closed in the
                    // finally block.
                    listener.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partly written file is deleted, so a caller never finds a truncated
                    // download at that path.
                    file.delete();
                    listener.onFailed();
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * The public entry point, allowing one re-login on 90004.
     */
    public void getFileUrl(final IatApplication iApp, final HashMap<String, Object> paramsMap,  final OnCenterFileListener2 listener) {
        getFileUrl(iApp, paramsMap, listener, true);
    }

    /**
     * Posts paramsMap with the session cookie and expects a framed CommunalProto.File reply,
     * passing its url to onSuccess. A 90004 exception triggers getFileUrlLogin when allowed. Other
     * exceptions, unframed 200 replies, non-200 statuses and any thrown error all end in onFailed.
     */
    private void getFileUrl(final IatApplication iApp, final HashMap<String, Object> paramsMap,  final OnCenterFileListener2 listener, final boolean allowRelogin) {
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        for (String key : paramsMap.keySet()) {
            Object object = paramsMap.get(key);
            if (!(object instanceof File)) {
                byte[] rawData = (byte[]) object;
                mbuilder.addFormDataPart(key, Utils.PROTO_KEY, RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), rawData));
            } else {
                File f = (File) object;
                mbuilder.addFormDataPart(key, f.getName(), RequestBody.create(null, f));
            }
        }
        MultipartBody requestBody = mbuilder.build();
        Request okRequest = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", iApp.getmSession())
                .url("http://" + iApp.getSchoolIp() + "/control/")
                .addHeader("User-Agent", getUserAgent(iApp.getAppContext()))
                .build();
        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<String> stringList;
                try {
                    if (response.code() == 200) {
                        stringList = response.headers().values("Content-type");
                        if (stringList.size() > 0 && stringList.get(0).equals("iat3")) {
                            InputStream in = response.body().byteStream();
                            int cmd = Utils.getInt(in);
                            int length = Utils.getInt(in);
                            byte[] data = readData(in, length);
                            if (cmd == 101000) {
                                ExceptionProto.STCException exceptionProto = ExceptionProto.STCException.parseFrom(data);
                                if (exceptionProto.getType().getNumber() == 90004 && allowRelogin) getFileUrlLogin(iApp, paramsMap, listener);
                                else listener.onFailed();
                            }else {
                                CommunalProto.File f = CommunalProto.File.parseFrom(data);
                                listener.onSuccess(f.getUrl());
                            }
                            return;
                        }
                        // Reached for a 200 reply that is not marked "iat3"; this method cannot
                        // use a raw body.
                        listener.onFailed();
                    } else {
                        listener.onFailed();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Callback for downFile and downFileLogin. onFailed carries no reason, so callers cannot tell
     * a network error from a server refusal.
     */
    public interface OnCenterFileListener {
        void onSuccess();

        void onFailed();
    }
    /**
     * Like OnCenterFileListener, but onSuccess receives the URL read from the server's File
     * message.
     */
    public interface OnCenterFileListener2 {
        void onSuccess(String str);

        void onFailed();
    }

    /**
     * Tries a login against a given server IP with a given account and password, not the stored
     * ones. No version code and no User-Agent header are set. On success it stores the session
     * cookie and version code, calls updateStudent with 1, and then onSuccess. Failure codes are
     * -1 for network errors or an unmarked reply, -2 for read or parse errors, and otherwise the
     * exception's cmd field.
     */
    public void loginTest(final String ip, final String account, final String pwd, final IatApplication iApp, final OnListener2 listener) {
        LoginReq.Builder builder = LoginReq.newBuilder();
        builder.setAccount(account);
        builder.setPassword(pwd);
        builder.setSchoolId(iApp.getSchoolId());
        builder.setToken(iApp.getRegistrationID());
        builder.setClientType(35000);
        HashMap<String, Object> data0 = Utils.centerToBytes(501001, builder.build().toByteArray());
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        for (String key : data0.keySet()) {
            Object object = data0.get(key);
            if (!(object instanceof File)) {
                byte[] rawData = (byte[]) object;
                mbuilder.addFormDataPart(key, Utils.PROTO_KEY, RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), rawData));
            } else {
                File file = (File) object;
                mbuilder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            }
        }
        MultipartBody requestBody = mbuilder.build();
        Request okRequest = new Request.Builder()
                .post(requestBody)
                .url("http://" + ip + "/control/")
                .build();

        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream in = response.body().byteStream();
                List<String> stringList = response.headers().values("Content-type");
                if (stringList.size() > 0 && stringList.get(0).equals("iat3")) {
                    int cmd = Utils.getInt(in);
                    int length = Utils.getInt(in);
                    try {
                        byte[] data = readFully(in, length);
                        if (cmd == 101000) {
                            ExceptionProto.STCException exceptionProto = ExceptionProto.STCException.parseFrom(data);
                            // Reports getCmd, whereas request and requestLogin report
                            // getType().getNumber(), so the same server error can reach callers as
                            // different codes.
                            listener.onFailed(exceptionProto.getCmd());
                        } else {
                            List<String> setCookie = response.headers().values("Set-Cookie");
                            if (setCookie.size() > 0) {
                                String cookies = setCookie.get(0);
                                iApp.setmSession(cookies.substring(0, cookies.indexOf(";")));
                            }
                            LoginRes res = LoginRes.parseFrom(data);
                            iApp.setCenterVersionCode(res.getVersionCode());
                            DataModule.instance.updateStudent(res, 1);
                            listener.onSuccess();
                        }

                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The stream is not closed in this catch, unlike the matching catch in
                        // requestLogin.
                        listener.onFailed(-2);
                    }
                } else {
                    listener.onFailed(-1);
                    in.close();
                }
            }
        });
    }

    /**
     * Fetches url and hands the open body stream to the listener without checking the status, so
     * error pages also reach onSuccess. The listener then owns the stream and must read and close
     * it. If onSuccess throws, the exception is only printed and onFailed is not called.
     */
    public void checkUpdate(String url, final OnUpdateListener listener) {
        Request okRequest = new Request.Builder()
                .get()
                .url(url)
                .build();
        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    InputStream in = response.body().byteStream();
                    listener.onSuccess(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads url with Request.Builder's default GET and writes the body to filePath, then calls
     * onSuccess with an empty string. The status is not checked, so an error body is saved like
     * any other. Unlike downFile, a failed write leaves the partial file on disk.
     */
    public void download(String url, final String filePath, final OnListener listener) {
        Request okRequest = new Request.Builder()
                .url(url)
                .build();
        okHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                File file = new File(filePath);
                try {
                    inputStream = response.body().byteStream();
                    response.body().contentLength();
                    fos = new FileOutputStream(file);
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    listener.onSuccess("");
                } catch (Exception e) {
                    listener.onFailed();
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {

                    }
                }
            }
        });
    }

    /**
     * Callback for checkUpdate. The stream passed to onSuccess stays open until the listener
     * closes it.
     */
    public interface OnUpdateListener {
        void onSuccess(InputStream in);

        void onFailed();
    }

    /**
     * Callback for loginTest; the onFailed codes are listed at loginTest.
     */
    public interface OnListener2 {

        void onSuccess();

        void onFailed(int code);
    }

    /**
     * Shared by get and download; download always passes an empty string to onSuccess.
     */
    public interface OnListener {

        void onSuccess(String response);

        void onFailed();
    }

    /**
     * Gets the platform's default WebView user agent on API 17 and later, falling back to the
     * http.agent system property on older versions or when WebView throws. The result is then
     * escaped, because OkHttp rejects header values that contain control or non-ASCII characters.
     */
    private static String getUserAgent(Context context) {
        String defaultUserAgent = null;
        // WebSettings.getDefaultUserAgent first appeared in API 17, which is JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                defaultUserAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                defaultUserAgent = System.getProperty("http.agent");
            }
        } else {
            defaultUserAgent = System.getProperty("http.agent");
        }
        // Escape characters that are not allowed in an HTTP header value
        StringBuffer sb = new StringBuffer();
        int length = defaultUserAgent.length();
        for (int i = 0; i < length; i++) {
            char c = defaultUserAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


}
