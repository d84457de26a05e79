/*
 * Screen where a student writes a question for a course: a title, an optional label and a body of
 * text and image items, which is then sent to the server. onCreate reads the target id, course id
 * and kind ("act", "chapter" or another) from the intent, resolves the Course, creates a scratch
 * image folder and wires the rich editor's merge-on-delete and image-preview callbacks. Images
 * come from the camera (request 5) or a gallery grid (request 101); they are copied or compressed
 * into the scratch folder and appended to the editor. Submitting validates the input and
 * serializes the body as HTML, sent inline or as a file. The outcome returns through MyHandler on
 * the thread that created it, which re-enables the button, reports the result and, on success,
 * prepends the question to QuestionListActivity's list and closes.
 */
package cn.cyronex.iat3.course;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Question;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.html2.EditItem;
import cn.cyronex.iat3.course.html2.XCRichEditor;
import cn.cyronex.iat3.course.html2.XCRichEditorAdapter;
import cn.cyronex.iat3.course.utils.ImageCompereUtils;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class QuizEditActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.add_type)
    TextView addType;
    @InjectView(R.id.submit)
    TextView submit;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;
    @InjectView(R.id.question_title)
    EditText questionTitle;
    @InjectView(R.id.question_label)
    EditText questionLabel;
    @InjectView(R.id.richEdit)
    XCRichEditor richEdit;
    @InjectView(R.id.add_pic)
    ImageView addPic;
    private IatApplication iApp;
    /**
     * Holds the act or chapter id, chosen by type. It stays 0 when the "id" extra is missing or
     * not a number, because the parse failure is only printed.
     */
    private long courseId;
    private long dataId;
    private String type;
    private Course course;
    /**
     * Scratch folder under the user data path. It holds captured, copied and compressed images
     * plus the article.h5 body file, and onDestroy deletes the whole folder.
     */
    private String tmpImgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_edit_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        // Cropping is off. This picker's activity and permission results are forwarded from
        // onActivityResult and onRequestPermissionsResult.
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        // The order matters: if "id" fails to parse, the rest of the block is skipped, so courseId
        // also stays 0 and type stays null.
        try {
            Intent intent = getIntent();
            String questionId = intent.getStringExtra("id");
            dataId = Long.parseLong(questionId);
            courseId = Long.parseLong(intent.getStringExtra("courseId"));
            type = intent.getStringExtra("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        iApp = (IatApplication) getApplication();
        // The home fragment's cached course is tried first, then a row of the local "course" table
        // with this id. A DataModule course below replaces both when it is present.
        course = HomePageFragment.current.getCourse(courseId + "");
        if (course == null) {
            Cursor cursor = iApp.getEachDBManager().rawQuery("course", null, "course_id = ?", new String[]{courseId + ""}, null, null);
            if (cursor.moveToNext()) {
                course = new Course(cursor, iApp.getEachDBManager());
            }
            cursor.close();
        }
        // DataModule lists a current course only while no lesson of it runs: keep the one found above then
        Course listed = DataModule.instance.getCourse(courseId + "");
        if (listed != null) course = listed;
        // Captured and picked images are written here, so editor items point at files this screen
        // owns until onDestroy removes them.
        tmpImgPath = iApp.getUserDataPath() + "/addquizartTmp";
        Utils.makeDir(tmpImgPath);
        handler = new MyHandler(this);
        // change records the most recently edited text box and its position in the editor's item
        // list.
        richEdit.setListener(new XCRichEditorAdapter.ComponentAdapterListener() {
            @Override
            public void change(int position, EditText editText) {
                richEdit.setLastEditText(editText);
                richEdit.setLastPosition(position);
            }

            @Override
            public void delete(int position) {
                // Deleting the last item only drops it. For a middle item, the item and both
                // neighbours are removed and replaced by one text item (type 0) holding the text
                // of whichever neighbours are text. Example: [text "ab", image, text "cd"], delete
                // position 1 gives [text "abcd"]. Position 0 with more items after it does
                // nothing.
                List<EditItem> datas = richEdit.getmDatas();
                if (position == datas.size() - 1) {
                    datas.remove(position);
                    richEdit.notifyDataSetChanged();
                } else if (position > 0) {
                    String nowStr = "";
                    if (position > 0) {
                        if (datas.get(position - 1).getType() == 0)
                            nowStr = datas.get(position - 1).getContent();
                    }
                    if (position < datas.size() - 1) {
                        if (datas.get(position + 1).getType() == 0)
                            nowStr += datas.get(position + 1).getContent();
                    }
                    // Removal goes from the highest index down, so each lower index still points
                    // at the intended item when its turn comes.
                    datas.remove(position + 1);
                    datas.remove(position);
                    datas.remove(position - 1);
                    EditItem dataItem = new EditItem();
                    dataItem.setType(0);
                    dataItem.setContent(nowStr);
                    // The merged text goes back where the left neighbour stood.
                    datas.add(position - 1, dataItem);
                    richEdit.notifyDataSetChanged();
                }
            }

            @Override
            public void imgClick(int position, ImageView photo) {
                // Collects the paths of all image items (type 1) in editor order and finds the
                // clicked item's path among them; if a path repeats, the last match wins. Example:
                // [text, img A, text, img B] with position 3 gives files [A, B] and index 1.
                Intent intent = new Intent(QuizEditActivity.this, ImageViewActivity2.class);
                ArrayList<String> files = new ArrayList<>();
                int index = 0;
                for (int i = 0; i < richEdit.getmDatas().size(); i++) {
                    if (richEdit.getmDatas().get(i).getType() == 1) {
                        files.add(richEdit.getmDatas().get(i).getContent());
                    }
                }
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).equals(richEdit.getmDatas().get(position).getContent())) {
                        index = i;
                    }
                }
                intent.putExtra("files", files);
                intent.putExtra("index", index);
                // The clicked thumbnail is the shared element of the transition, under the name
                // "sharedView".
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(QuizEditActivity.this, photo,
                        "sharedView");
                startActivity(intent, optionsCompat.toBundle());
            }
        });
    }

    private void toChoiseItemPic() {
        // Builds a centered dialog with cancel, camera and gallery actions. Each action checks its
        // permission first; when it is missing, PermissonUtil requests it and runs the same action
        // on grant, or shows a toast on refusal.
        final Dialog qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View contentView = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.s_pic_dialog, null);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        TextView caream = (TextView) contentView.findViewById(R.id.caream);
        TextView pick = (TextView) contentView.findViewById(R.id.pick);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qdialog.dismiss();
            }
        });
        caream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPackageManager().checkPermission("android.permission.CAMERA",
                        "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(QuizEditActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            tmpPath = tmpImgPath + "/" + System.currentTimeMillis() + ".jpg";
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(QuizEditActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpPath));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(new File(tmpPath));
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, 5);
                            qdialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast(getString(R.string.no_creame_per));
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    tmpPath = tmpImgPath + "/" + System.currentTimeMillis() + ".jpg";
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(QuizEditActivity.this, "cn.cyronex.iat3.FileProvider", new File(tmpPath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(new File(tmpPath));
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 5);
                    qdialog.dismiss();
                }
            }
        });
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery path opens ImageGridActivity, and its selection returns under
                // REQUEST_CODE_ACTIVITY2.
                if (getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                        "cn.cyronex.iat3") != PackageManager.PERMISSION_GRANTED) {
                    PermissonUtil.checkPermission(QuizEditActivity.this, new PermissionListener() {
                        @Override
                        public void havePermission() {
                            Intent imageIntent = new Intent(QuizEditActivity.this, ImageGridActivity.class);
                            startActivityForResult(imageIntent, REQUEST_CODE_ACTIVITY2);
                            qdialog.dismiss();
                        }

                        @Override
                        public void requestPermissionFail() {
                            ToastUtils.showShortToast("文件获取失败,请尝试在设置-权限中打开存储权限");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Intent imageIntent = new Intent(QuizEditActivity.this, ImageGridActivity.class);
                    startActivityForResult(imageIntent, REQUEST_CODE_ACTIVITY2);
                    qdialog.dismiss();
                }
            }
        });
        qdialog.setContentView(contentView);
        qdialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = qdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is the screen width minus 300 px, e.g. 1080 gives 780.
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        qdialog.show();
    }

    private ImagePicker imagePicker;
    private String tmpPath;
    /**
     * Request code of the gallery grid; the camera uses the literal 5.
     */
    private static final int REQUEST_CODE_ACTIVITY2 = 101;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result first; the branches below only act on codes 5 and 101.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        // The camera result is used only if tmpPath is set and the file exists, e.g. nothing
        // happens when no photo was saved. The image is passed through ImageCompereUtils and
        // written back over the same file, then added as an image item if that file still exists.
        if (requestCode == 5 && Utils.isNoEmpty(tmpPath)) {
            File file = new File(tmpPath);
            if (!file.exists()) {
                return;
            }
            ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(tmpPath), file, this);
            if (file.exists()) {
                EditItem dataItem = new EditItem();
                dataItem.setType(1);
                dataItem.setContent(file.getAbsolutePath());
                richEdit.addImage(dataItem);
            }
        } else if (requestCode == REQUEST_CODE_ACTIVITY2 && data != null) {
            // Each selected image is copied to a new timestamped jpg and processed in place. If
            // the copy does not exist, the item points at the original path instead.
            ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            for (int i = 0; i < list.size(); i++) {
                File file = new File(tmpImgPath + "/" + System.currentTimeMillis() + ".jpg");
                Utils.copyFile(list.get(i).path, file.getAbsolutePath());
                if (file.exists()) {
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(file.getAbsolutePath()), file, this);
                }
                EditItem dataItem = new EditItem();
                dataItem.setType(1);
                if (file.exists()) {
                    dataItem.setContent(file.getAbsolutePath());
                } else {
                    dataItem.setContent(list.get(i).path);
                }
                richEdit.addImage(dataItem);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the picker finish permission requests it started itself.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private Handler handler;

    /**
     * Builds an AddCourseQuestionReq from the course id, the act or chapter id, the knowledge id,
     * the title and the body. A null file sends data inline as SHORT_TEXT. Otherwise the file's
     * name is the data, marked LOCAL_FILE, and the file is attached to the request params under
     * that same name. The outcome is posted to the handler as 20 carrying the response, or as -20.
     */
    private void submitQuestion(File file, String label, String title, String data) {
        final StudentProto.AddCourseQuestionReq.Builder builder = StudentProto.AddCourseQuestionReq.newBuilder();
        builder.setCourseId(courseId);
        // For "knowpoint" or any other type, neither an act id nor a chapter id is set.
        if (type.equals("act")) {
            builder.setActId(dataId);
        } else if (type.equals("chapter")) {
            builder.setChapterId(dataId);
        } else if (type.equals("knowpoint")) {

        }
        // A non-empty label is sent as the knowledge id. Without one, an act sends the name of the
        // chapter whose id matches the act's chapter id. Other types send none.
        if (Utils.isNoEmpty(label)) {
            builder.addKnowledgeIds(label);
        } else {
            if (type.equals("act")) {
                Act act = course.getAct(dataId + "", iApp.getEachDBManager());
                List<ChapterBean> chapterBeans = course.getChapters(iApp.getEachDBManager());
                if (act != null && chapterBeans.size() > 0) {
                    for (int i = 0; i < chapterBeans.size(); i++) {
                        if (act.getChapterId() == chapterBeans.get(i).getChapterId()) {
                            builder.addKnowledgeIds(chapterBeans.get(i).getChapterName());
                            break;
                        }
                    }
                }
            }
        }
        builder.setTitle(title);
        CommunalProto.DataResourcePb.Builder dataRes = CommunalProto.DataResourcePb.newBuilder();
        dataRes.setId(0L);
        if (file == null) {
            dataRes.setData(data);
            dataRes.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
        } else {
            dataRes.setData(file.getName());
            dataRes.setStorageType(CommunalProto.StorageType.LOCAL_FILE);
        }
        dataRes.setMimeType(CommunalProto.MimeType2.MT_H5);
        builder.setQuestionData(dataRes.build());
        // The request bytes are packed with command number 501033. A body file, when present,
        // travels in the same map.
        final HashMap<String, Object> params = Utils.centerToBytes(501033,
                builder.build().toByteArray());
        if (file != null)
            params.put(file.getName(), file);
        MyHttpUtils.getInstance().request(iApp, params, StudentProto.AddCourseQuestionRes.class, new MyHttpUtils.OnDataListener<StudentProto.AddCourseQuestionRes>() {
            @Override
            public void onSuccess(StudentProto.AddCourseQuestionRes res) {
                // Both callbacks only post messages, so the button and toasts are touched on the
                // handler's thread.
                Message msg = new Message();
                msg.obj = res;
                msg.what = 20;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(-20);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the scratch images and article.h5, then drops pending messages so none is
        // handled after destruction.
        Utils.deleteDir(new File(tmpImgPath));
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the activity through a weak reference and ignores messages once it is gone. Code -20
     * means failure, 20 success, 30 a body file over the size limit; every case re-enables submit.
     */
    private class MyHandler extends Handler {
        private WeakReference<QuizEditActivity> activityWeakReference;

        public MyHandler(QuizEditActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final QuizEditActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case -20:
                        activity.submit.setEnabled(true);
                        ToastUtils.showShortToast(getString(R.string.sub_fail));
                        break;
                    case 20:
                        // When the question list screen's static list exists, a local Question is
                        // built from the response, with the current student as creator. That sets
                        // the own id, the nickname, and the head image id parsed from headImg with
                        // "jpg" as data. The question is put first in the list before the screen
                        // closes.
                        StudentProto.AddCourseQuestionRes res = (StudentProto.AddCourseQuestionRes) msg.obj;
                        if (QuestionListActivity.questions != null) {
                            Question question = new Question(res.getQuestion());
                            question.setCreaterId(iApp.getOwnId());
                            question.setCreaterNickname(iApp.getStudent().getNickname());
                            DataResource dataResource = new DataResource();
                            dataResource.setDataId(Long.parseLong(iApp.getStudent().getHeadImg()));
                            dataResource.setData("jpg");
                            question.setCreaterHeadurl(dataResource);
                            QuestionListActivity.questions.add(0, question);
                        }
                        submit.setEnabled(true);
                        ToastUtils.showShortToast(getString(R.string.sub_succ));
                        finish();
                        break;
                    case 30:
                        submit.setEnabled(true);
                        ToastUtils.showShortToast(getString(R.string.data_exceed));
                        break;
                }
            }
        }
    }

    /**
     * Weighs the title: each char whose UTF-8 encoding takes 3 bytes (such as CJK) counts 2,
     * anything else counts 1, and a total above 100 fails. Example: 40 CJK + 20 ASCII = 100
     * passes; 51 CJK = 102 fails.
     */
    private boolean getLimitTitle(String str) {
        int t = 0;
        int l = str.length();
        for (int i = 0; i < l; i++) {
            String item = str.substring(i, i + 1);
            try {
                byte[] b = item.getBytes("utf-8");

                if (b.length == 3) {
                    t += 2;
                } else {
                    t++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (t > 100)
            return false;
        return true;
    }

    @OnClick({R.id.img_back, R.id.submit, R.id.add_pic})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.submit:
                String title = questionTitle.getText().toString();
                List<EditItem> itemList = richEdit.getmDatas();
                // Checks run in order: title non-empty, title weight within the limit, then at
                // least one editor item with non-empty content. After that, submit stays disabled
                // until a handler message re-enables it.
                if (title == null || TextUtils.isEmpty(title)) {
                    ToastUtils.showShortToast(getString(R.string.title_null));
                } else {
                    if (!getLimitTitle(title)) {
                        ToastUtils.showShortToast(getString(R.string.title_exceed));
                    } else {
                        if (itemList.size() > 0) {
                            boolean have = false;
                            //校验当前有没有文字或者图片
                            for (int i = 0; i < itemList.size(); i++) {
                                if (Utils.isNoEmpty(itemList.get(i).getContent())) {
                                    have = true;
                                    break;
                                }
                            }
                            if (!have) {
                                ToastUtils.showShortToast(getString(R.string.data_null));
                                return;
                            }
                            submit.setEnabled(false);
                            ToastUtils.showShortToast(getString(R.string.submiting));
                            // The body is every item's HTML joined in editor order.
                            String content = "";
                            for (EditItem item : itemList) {
                                content += item.getHtml();
                            }
                            // Up to 2000 chars are sent inline. Longer bodies are written to
                            // article.h5 in the scratch folder, replacing any earlier copy, and
                            // sent as a file. Over 10 MiB (10,485,760 bytes) posts 30 instead. A
                            // write failure posts -20, so the button comes back in every case.
                            if (content.length() <= 2000) {
                                submitQuestion(null, questionLabel.getText().toString(), title, content);
                            } else {
                                try {
                                    File file = new File(tmpImgPath + "/" + "article.h5");
                                    if (!file.exists()) {
                                        file.createNewFile();
                                    }
                                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, false));
                                    try {
                                        bufferedWriter.write(content);
                                        bufferedWriter.flush();
                                    } finally {
                                        bufferedWriter.close();
                                    }
                                    if (file.length() > 1024 * 1024 * 10) {
                                        handler.sendEmptyMessage(30);
                                    } else {
                                        submitQuestion(file, questionLabel.getText().toString(), title, null);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(-20);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(getString(R.string.data_null));
                        }
                    }
                }
                break;
            case R.id.add_pic:
                toChoiseItemPic();
                break;
        }
    }
}
