package cn.cyronex.iat3.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;
import com.linchaolong.android.imagepicker.ImagePicker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaperActivity extends BaseActivity implements View.OnClickListener {
    private IatApplication iApp;
    @InjectView(R.id.testvp)
    MyViewPager testvp;
    private List<Content> contents;
    private Content content;
    private String lessonPath;
    private boolean canReply;
    private TestVpAdapter adapter;
    private Handler handler;
    private ImagePicker imagePicker;
    private String replyFile2;

    /**
     * Picks a random element and removes it from the list, so repeated calls on one list draw
     * without repeats until it is empty. Math.random() is in [0, 1), so the index is always in [0,
     * size). For example, a list of [4, 7, 9] with a random value of 0.5 gives index 1, returns 7
     * and leaves [4, 9]. An empty list throws, because get(0) is out of range.
     */
    public int getRangeInt(List<Integer> rang) {
        int ranHum = (int) (Math.random() * rang.size());
        int ran = rang.get(ranHum);
        rang.remove(ranHum);
        return ran;
    }

    /**
     * Shows the "more" button only while the last option's image lies outside the root view's hit
     * rect, meaning more options are below the fold. optionImgs must hold at least as many entries
     * as there are options. With no options, or when replying is off, the button is always hidden.
     */
    private void optionMoreShow(final ScrollView scrollView, Content content, final ImageView[] optionImgs, final ImageView optionsMoreBt) {
        final Rect scrollBounds = new Rect();
        scrollView.getRootView().getHitRect(scrollBounds);
        final List<Option> options = content.getOptions(iApp.getEachDBManager());
        if (options.size() > 0 && canReply) {
            if (optionImgs[options.size() - 1].getLocalVisibleRect(scrollBounds)) {
                optionsMoreBt.setVisibility(View.GONE);
            } else {
                optionsMoreBt.setVisibility(View.VISIBLE);
            }
        } else {
            optionsMoreBt.setVisibility(View.GONE);
        }
    }

    /**
     * For every img element present at the moment this runs, passes its src to the "imagelistner"
     * JS interface and makes a click open it. Images added to the page later get neither, so this
     * has to run after the page has loaded. The interface must be registered on the WebView under
     * exactly that name.
     */
    private void addImageClickListner1(WebView mWebView) {
        mWebView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{"
                + "window.imagelistner.readImageUrl(objs[i].src);   objs[i].onclick=function()   "
                + "{   "
                + "window.imagelistner.openImage(this.src);    "
                + "}  "
                + "}"
                + "})()");
    }

    /**
     * Anything starting with "http" (which includes https) is downloaded. Everything else is
     * treated as base64 image data. The work runs on the application executor. If that executor is
     * null, nothing is written and no error is reported.
     */
    private void initImg(final String img, final String path) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (img.startsWith("http")) {
                    downNetFile(img, path);
                } else {
                    base64ToFile(img, path);
                }
            }
        };
        if (iApp.executorService != null) {
            iApp.executorService.execute(runnable);
        }
    }

    public static boolean base64ToFile(String base64Code, String targetPath) {//base64字符串转化成图片
        try {
            // A URL-encoded plus ("%2B") is turned back into "+" before decoding, since "+" is
            // part of the base64 alphabet. The "\\+" replacement yields a literal "+".
            byte[] buffer = Base64.decode(base64Code.replaceAll("%2B", "\\+"), Base64.DEFAULT);
            for (int i = 0; i < buffer.length; ++i) {
                if (buffer[i] < 0) {//调整异常数据
                    buffer[i] += 256;
                }
            }
            OutputStream out = new FileOutputStream(targetPath);
            out.write(buffer);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any failure. Callers only learn of it through the false return.
        return false;
    }

    /**
     * Nothing is done on success. On failure, any partly written file at path is deleted, so no
     * truncated image is left behind.
     */
    private void downNetFile(String img, final String path) {
        MyHttpUtils.getInstance().download(img, path, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onFailed() {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 15 dp
     * at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    private int dp2px(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the reply file path across activity recreation, because the camera, crop and
        // editor results handled in onActivityResult all read replyFile2.
        savedInstanceState.putString("file_path", replyFile2);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image picker gets first look at every result. The request codes below are handled
        // here as well.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        // Editor result. A type of "file" means the HTML answer was written to replyFile2. Any
        // other type carries the answer text in the "data" extra.
        if (requestCode == 1005 && data != null && Utils.isNoEmpty(data.getStringExtra("type"))) {
            if (data.getStringExtra("type").equals("file")) {
                if (new File(replyFile2).exists()) {
                    View viewCurrent = adapter.getPrimaryItem();
                    ImageView h5Img = (ImageView) viewCurrent.findViewById(R.id.h5_img);
                    MyWebView h5Wv = (MyWebView) viewCurrent.findViewById(R.id.answer_wv);
                    Content content = contents.get(testvp.getCurrentItem());
                    content.setH5Type(1);
                    // The cache entry is rewritten only when the answer has no data yet or points
                    // somewhere other than this act/content's reply file. Repeated edits therefore
                    // keep one entry.
                    if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData()) || !(Act.current.getActId() + content.getContentId() + "_reply2.h5").equals(content.getCacheData())) {
                        content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.h5", Act.current.getActId());
                    }
                    h5Img.setVisibility(View.GONE);
                    h5Wv.setVisibility(View.VISIBLE);
                    h5Wv.loadDataWithBaseURL(null, Utils.readH5File(replyFile2), "text/html", "UTF-8", null);
                    content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.LOCAL_FILE);

                }
            } else {
                View viewCurrent = adapter.getPrimaryItem();
                ImageView h5Img = (ImageView) viewCurrent.findViewById(R.id.h5_img);
                MyWebView h5Wv = (MyWebView) viewCurrent.findViewById(R.id.answer_wv);
                Content content = contents.get(testvp.getCurrentItem());
                content.setH5Type(0);
                content.setCache(iApp.getEachDBManager(), data.getStringExtra("data"), Act.current.getActId());
                h5Img.setVisibility(View.GONE);
                h5Wv.setVisibility(View.VISIBLE);
                // Short text answers are stored without the page head, so it is prepended here for
                // display only.
                h5Wv.loadDataWithBaseURL(null, getString(R.string.h5_head) + data.getStringExtra("data"), "text/html", "UTF-8", null);
                content.setAnswerStroageType(iApp.getEachDBManager(), CommunalProto.StorageType.SHORT_TEXT);
            }
        } else if (requestCode == 3 || requestCode == 4) {
            // Decoded before compressing, because compressImg rewrites the same file that the
            // preview is decoded from afterwards.
            Bitmap bitmap = BitmapFactory.decodeFile(replyFile2);
            ImageView imgCurrent = (ImageView) adapter.getPrimaryItem().findViewById(R.id.answer_img);
            imgCurrent.setImageResource(R.drawable.s_pic_loading);
            Content content = contents.get(testvp.getCurrentItem());
            if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData()) || !(Act.current.getActId() + content.getContentId() + "_reply2.jpg").equals(content.getCacheData())) {
                content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.jpg", Act.current.getActId());
            }
            ImageCompereUtils.compressImg(bitmap, new File(replyFile2), this);
            Utils.setImgHight(imgCurrent, iApp, replyFile2);
            imgCurrent.setImageBitmap(BitmapFactory.decodeFile(replyFile2));
        } else if (requestCode == 5) {
            // Nothing is updated when the capture produced no file, for example when it was
            // cancelled.
            final File file = new File(replyFile2);
            if (!file.exists()) {
                return;
            }
            // The bitmap is rotated and compressed back into replyFile2 before the image view
            // reads it, so the preview shows the stored result.
            Bitmap bitmap = ImageCompereUtils.rotaingImageView(replyFile2);
            ImageCompereUtils.compressImg(bitmap, new File(replyFile2), this);
            ImageView imgCurrent = (ImageView) adapter.getPrimaryItem().findViewById(R.id.answer_img);
            imgCurrent.setImageResource(R.drawable.s_pic_loading);
            Content content = contents.get(testvp.getCurrentItem());
            if (content.getAnswer().getData() == null || TextUtils.isEmpty(content.getAnswer().getData()) || !(Act.current.getActId() + content.getContentId() + "_reply2.jpg").equals(content.getCacheData())) {
                content.setCache(iApp.getEachDBManager(), Act.current.getActId() + content.getContentId() + "_reply2.jpg", Act.current.getActId());
            }
            Utils.setImgHight(imgCurrent, iApp, replyFile2);
            imgCurrent.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    private void crop(String imgPathName) {
        // The source is copied first so the crop reads from _reply_tmp.jpg while writing its
        // output over imgPathName. Input and output are never the same file.
        String imgPathName2 = lessonPath + "/_reply_tmp.jpg";
        Utils.copyFile(imgPathName, imgPathName2);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT>=24){
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile
                    (PaperActivity.this, "cn.cyronex.iat3.FileProvider",new File(imgPathName2));//provider
            intent.setDataAndType(contentUri, "image/*");

        }else {

            intent.setDataAndType(Uri.fromFile(new File(imgPathName2)), "image/*");
        }

        intent.putExtra("s_crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra("output",
                Uri.fromFile(new File(imgPathName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // The result comes back to onActivityResult as request code 3.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any pending one-second download retries so they do not fire after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Requests resource type 1 for this act and sub number over the lesson socket, using command
     * 302101. The result is shown in the first non-null view, in the order image, video, web. The
     * down flag is cleared only after that UI step.
     */
    private void downClazzFile(final int subNum, final Content content, final ImageView dataIv, final VideoView dataVv, final MyWebView dataWv) {
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setActNum(Act.current.getSeqNum());
        builder.setSubNum(subNum);
        builder.setType(1);
        final LessonProto.GetDataResourceReq getDataResourceReq = builder.build();
        SocketP2PCLient client = PersentLessonActivity.client;
        final TPCallBack tpCallBack = new TPCallBack<LessonProto.GetDataResourceRes>() {

            @Override
            public void onData(LessonProto.GetDataResourceRes getDataResourceRes, byte[] bytes, File file) {
                doFile(content, bytes, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Must build the same path that doFile writes to. If writing failed, the
                        // file is missing and nothing is displayed.
                        File fileTmp = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                        if (fileTmp.exists()) {
                            if (dataIv != null) {
                                dataIv.setImageBitmap(BitmapFactory.decodeFile(fileTmp.getAbsolutePath()));
                            } else if (dataVv != null) {
                                dataVv.setUrl("file:///" + fileTmp.getAbsolutePath());
                            } else if (dataWv != null) {
                                dataWv.loadDataWithBaseURL(null, Utils.readH5File(fileTmp.getAbsolutePath()), "text/html", "UTF-8", null);
                            }
                        }
                        content.setDown(false);
                    }
                });

            }

            @Override
            public void oError(int error) {
                // Retries every second with no limit. Only onDestroy clearing the handler stops
                // the loop.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.setDown(false);
                        // The flag is left true while the retried request is outstanding.
                        content.setDown(true);
                        downClazzFile(subNum, content, dataIv, dataVv, dataWv);
                    }
                }, 1000);
            }
        };
        client.emit(302101, getDataResourceReq.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, tpCallBack));
    }

    /**
     * Same flow as the content version, but requests type 2 and adds the option's sequence number.
     */
    private void downClazzFile(final int subNum, final Option option, final ImageView dataIv, final MyWebView dataWv) {
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setActNum(Act.current.getSeqNum());
        builder.setSubNum(subNum);
        builder.setOptionNum(option.getSeqNum());
        builder.setType(2);
        final LessonProto.GetDataResourceReq getDataResourceReq = builder.build();
        SocketP2PCLient client = PersentLessonActivity.client;
        final TPCallBack tpCallBack = new TPCallBack<LessonProto.GetDataResourceRes>() {

            @Override
            public void onData(LessonProto.GetDataResourceRes getDataResourceRes, byte[] bytes, File file) {
                doFile(option, bytes, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File fileTmp = new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                        if (fileTmp.exists()) {
                            if (dataIv != null) {
                                dataIv.setImageBitmap(BitmapFactory.decodeFile(fileTmp.getAbsolutePath()));
                            } else if (dataWv != null) {
                                dataWv.loadDataWithBaseURL(null, Utils.readH5File(fileTmp.getAbsolutePath()), "text/html", "UTF-8", null);
                            }
                        }
                        option.setDown(false);
                    }
                });

            }

            @Override
            public void oError(int error) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        option.setDown(false);
                        option.setDown(true);
                        downClazzFile(subNum, option, dataIv, dataWv);
                    }
                }, 1000);
            }
        };
        client.emit(302101, getDataResourceReq.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, tpCallBack));
    }

    /**
     * Same flow with type 3, which fetches the correction data. It tracks the corrDown flag
     * instead of down.
     */
    private void downCorrFile(final int subNum, final Content content, final ImageView dataIv, final MyWebView dataWv) {
        LessonProto.GetDataResourceReq.Builder builder = LessonProto.GetDataResourceReq.newBuilder();
        builder.setActNum(Act.current.getSeqNum());
        builder.setSubNum(subNum);
        builder.setType(3);
        final LessonProto.GetDataResourceReq getDataResourceReq = builder.build();
        SocketP2PCLient client = PersentLessonActivity.client;
        final TPCallBack tpCallBack = new TPCallBack<LessonProto.GetDataResourceRes>() {

            @Override
            public void onData(LessonProto.GetDataResourceRes getDataResourceRes, byte[] bytes, File file) {
                doCorrect(content, bytes, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File fileTmp = new File(lessonPath + "/" + content.getCorrect().getDataId() + "." + content.getCorrect().getData());
                        if (fileTmp.exists()) {
                            if (dataIv != null) {
                                dataIv.setImageBitmap(BitmapFactory.decodeFile(fileTmp.getAbsolutePath()));
                            } else if (dataWv != null) {
                                dataWv.loadDataWithBaseURL(null, Utils.readH5File(fileTmp.getAbsolutePath()), "text/html", "UTF-8", null);
                            }
                        }
                        content.setCorrDown(false);
                    }
                });

            }

            @Override
            public void oError(int error) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.setCorrDown(false);
                        content.setCorrDown(true);
                        downCorrFile(subNum, content, dataIv, dataWv);
                    }
                }, 1000);
            }
        };
        client.emit(302101, getDataResourceReq.toByteArray(), null, new ProtoCallback(LessonProto.GetDataResourceRes.class, tpCallBack));
    }

    /**
     * A received file takes precedence over the byte array. Only storage type 25000 is written,
     * under dataId + "." + the data field inside lessonPath. Exceptions are swallowed. The
     * received temp file is deleted whether or not the write succeeded.
     */
    private void doFile(Content content, byte[] bytes, File file) {
        try {
            InputStream inputStream = null;
            if (file != null) {
                inputStream = new FileInputStream(file);
            } else {
                if (bytes != null && bytes.length > 0) {
                    inputStream = new ByteArrayInputStream(bytes);
                }
            }
            if (inputStream != null) {
                if (content.getData().getStorageType() == 25000) {
                    File fileL = new File(lessonPath + "/" + content.getData().getDataId() + "." + content.getData().getData());
                    Utils.cutFile(inputStream, content.getData().getDataLen(), fileL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.deleteDir(file);
    }

    /**
     * Mirrors doFile but reads its target from getCorrect(), so it writes where downCorrFile later
     * looks.
     */
    private void doCorrect(Content content, byte[] bytes, File file) {
        try {
            InputStream inputStream = null;
            if (file != null) {
                inputStream = new FileInputStream(file);
            } else {
                if (bytes != null && bytes.length > 0) {
                    inputStream = new ByteArrayInputStream(bytes);
                }
            }
            if (inputStream != null) {
                if (content.getCorrect().getStorageType() == 25000) {
                    File fileL = new File(lessonPath + "/" + content.getCorrect().getDataId() + "." + content.getCorrect().getData());
                    Utils.cutFile(inputStream, content.getCorrect().getDataLen(), fileL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.deleteDir(file);
    }

    private void doFile(Option option, byte[] bytes, File file) {
        try {
            InputStream inputStream = null;
            if (file != null) {
                inputStream = new FileInputStream(file);
            } else {
                if (bytes != null && bytes.length > 0) {
                    inputStream = new ByteArrayInputStream(bytes);
                }
            }
            if (inputStream != null) {
                if (option.getData().getStorageType() == 25000) {
                    File fileL = new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                    Utils.cutFile(inputStream, option.getData().getDataLen(), fileL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.deleteDir(file);
    }

    /**
     * Fetches the file by id through central command 200002. The down flag is cleared on both
     * outcomes, with no retry. Glide is given the application context, so the load follows the
     * application's lifecycle rather than this activity's.
     */
    private void downFile(final Option option, final File file, long id, final ImageView dataIv) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        byte[] json = builder.build().toByteArray();
        HashMap<String, Object> map = Utils.centerToBytes(200002, json);
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                option.setDown(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with((Context) iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(dataIv);
                    }
                });

            }

            @Override
            public void onFailed() {
                option.setDown(false);
            }
        });
    }

    /**
     * Same download without a down flag. Failures are ignored.
     */
    private void downFile(final File file, long id, final ImageView dataIv) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        byte[] json = builder.build().toByteArray();
        HashMap<String, Object> map = Utils.centerToBytes(200002, json);
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with((Context) iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(dataIv);
                    }
                });

            }

            @Override
            public void onFailed() {

            }
        });
    }


    /**
     * Clears the down flag of the activity's content field, not of any argument, and only on
     * success. A failed download leaves the flag as it was.
     */
    private void downHtml(final File file, long id, final WebView dataIv) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        byte[] json = builder.build().toByteArray();
        HashMap<String, Object> map = Utils.centerToBytes(200002, json);
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        content.setDown(false);
                        dataIv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                    }
                });

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Content counterpart of the option download. The flag is cleared before the UI load is
     * posted.
     */
    private void downFile(final Content content, final File file, long id, final ImageView dataIv) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(id);
        byte[] json = builder.build().toByteArray();
        HashMap<String, Object> map = Utils.centerToBytes(200002, json);
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setDown(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with((Context) iApp.getAppContext()).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(dataIv);
                    }
                });

            }

            @Override
            public void onFailed() {
                content.setDown(false);
            }
        });
    }

    /**
     * Sets isResUrl so the server returns a playable URL instead of file bytes. The video then
     * streams from that URL. An empty URL and a failed request both leave the player unchanged.
     */
    private void getFileUrl(final Content content, final VideoView _actDataVideo) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(content.getData().getDataId());
        builder.setIsResUrl(true);
        byte[] json = builder.build().toByteArray();
        HashMap<String, Object> map = Utils.centerToBytes(200002, json);
        MyHttpUtils.getInstance().getFileUrl(iApp, map, new MyHttpUtils.OnCenterFileListener2() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNoEmpty(url))
                            _actDataVideo.setUrl(url);
                    }
                });
            }
        });
    }
}
