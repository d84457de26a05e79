/*
 * Shows one course's activities as an expandable list grouped by date, and lets the user open
 * items, restore deleted ones, clear downloaded files, and filter by status, kind and search text.
 * A course with term id 0 is built at once from local database tables in init. Any other course
 * runs a chain of paged server requests (lessons, recorded videos, acts, then answers) that ends
 * in a handler message which builds the list. Every path fills the acts and lessons lists, and
 * initData regroups them into titles for the adapter. The tapped act reaches other screens through
 * the static Act.current.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.LessonVideo;
import cn.cyronex.iat3.course.adapter.UnderActAdapter;
import cn.cyronex.iat3.course.bean.ActTitle;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.course.callback.BackCallBack;
import cn.cyronex.iat3.course.callback.DeleteCallBack;
import cn.cyronex.iat3.course.view.MyExpandableListView;
import cn.cyronex.iat3.course.view.StrokeTextView;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.RecordedBroadcastModPb;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程内的作业列表
 */

public class UnderActActivity extends BaseActivity {


    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.subject_name)
    TextView subjectName;

    @InjectView(R.id.act_listview)
    MyExpandableListView actListview;

    @InjectView(R.id.scroll_view)
    ScrollView scrollView;


    @InjectView(R.id.act)
    RelativeLayout act;

    @InjectView(R.id.msg)
    RelativeLayout msg;

    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    @InjectView(R.id.act_tv)
    TextView actTv;
    @InjectView(R.id.msg_iv)
    ImageView msgIv;
    @InjectView(R.id.msg_tv)
    TextView msgTv;
    @InjectView(R.id.detail_iv)
    ImageView detailIv;
    @InjectView(R.id.detail_tv)
    TextView detailTv;

    @InjectView(R.id.detail)
    RelativeLayout detail;
    @InjectView(R.id.aci_iv)
    ImageView aciIv;
    @InjectView(R.id.course_bg)
    ImageView courseBg;

    @InjectView(R.id.top_layout2)
    RelativeLayout topLayout2;
    @InjectView(R.id.img_back2)
    ImageView imgBack2;
    @InjectView(R.id.search_exid2)
    EditText searchExid2;
    @InjectView(R.id.search_btn2)
    ImageView searchBtn2;
    @InjectView(R.id.all2)
    TextView all2;
    @InjectView(R.id.status_tv2)
    TextView statusTv2;
    @InjectView(R.id.status_iv2)
    ImageView statusIv2;
    @InjectView(R.id.status2)
    LinearLayout status2;
    @InjectView(R.id.lesson_tv2)
    TextView lessonTv2;
    @InjectView(R.id.lesson_iv2)
    ImageView lessonIv2;
    @InjectView(R.id.lesson2)
    LinearLayout lesson2;
    @InjectView(R.id.subject_name2)
    StrokeTextView subjectName2;
    @InjectView(R.id.teacher_name2)
    StrokeTextView teacherName2;
    @InjectView(R.id.top_layout1)
    RelativeLayout topLayout1;

    @InjectView(R.id.act_red)
    View actRed;
    @InjectView(R.id.msg_red)
    View msgRed;
    @InjectView(R.id.detail_red)
    View detailRed;
    @InjectView(R.id.type2)
    LinearLayout type2;
    @InjectView(R.id.type_tv2)
    TextView typeTv2;

    /**
     * Renders titles as groups and their acts as children; after each change to titles the same
     * list object is passed in again with setTitleList.
     */
    private UnderActAdapter actAdapter;
    /**
     * Working copy of acts that refreshData clears, refills and narrows by the status, kind and
     * search filters before handing it to initData.
     */
    private List<Act> acts1;
    /**
     * One ActTitle per run of consecutive acts sharing a date, rebuilt in place by initData; the
     * click and long-click handlers index into it with the adapter's group position.
     */
    private List<ActTitle> titles;
    /**
     * onDestroy resets the no-download flag of each act in this list when the list is set.
     */
    private ArrayList<Act> acts11;
    private IatApplication iApp;
    /**
     * Every act loaded for the course, from the database or the server, plus the screenshot and
     * video acts made per lesson; sorting, grouping and filtering all start from this list.
     */
    private List<Act> acts;

    /**
     * Root folder for per-course data; the actFile subfolder and the course icon path are built
     * under it.
     */
    private String coursePath;
    private Dialog delDialog;
    /**
     * Lessons of the course; online courses keep only those with status 20301, and getLesson turns
     * each one's list position into its sequence number.
     */
    private List<Lesson> lessons;
    /**
     * Filled page by page in getMembers, then pruned and given roles in getCourseMember before it
     * is stored on the course.
     */
    private List<Member> members;
    private Dialog backDialog;
    /**
     * Receives message 3 when the network chain finishes and message 4 when a step fails; it is
     * created in onCreate, so it handles them on the main thread.
     */
    private MyHandler handler;
    /**
     * Blocking load dialog shown by loadDialog while an online course syncs; the handler dismisses
     * it on either message.
     */
    private Dialog qdialog;

    /**
     * Status filter: 1 all, 2 ongoing, 3 closed, as labelled in showStatusPop and applied in
     * refreshData.
     */
    private int statusType = 1;

    /**
     * Kind filter from showLessonPop: 1 all, 2 data, 3 exercises, 4 paper, 5 debate, 6 favorite, 7
     * lesson_in; refreshData maps each value to the content or act types it keeps.
     */
    private int lessonType = 1;


    /**
     * Wires views and listeners, then loads data. The adapter must be attached before init runs,
     * because init pushes titles into actAdapter and expands its last group.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.under_act_activity);
        // Must follow setContentView so every @InjectView field is bound before the code below
        // uses it.
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        // Paired with the unregister in onDestroy; onEvent receives DataEvent posts while the
        // screen exists.
        EventBus.getDefault().register(this);
        coursePath = iApp.getUserDataPath();

        // These lists must exist before init and the network callbacks run, because both only
        // append to them.
        acts = new ArrayList<>();
        lessons = new ArrayList<>();
        members = new ArrayList<>();
        handler = new MyHandler(this);

        // Makes sure the course's actFile folder exists, since opening, downloading and clearing
        // all use files at userDataPath/courseId/actFile/dataId.ext.
        String path = coursePath + "/" + Course.current.getCourseId() + "/actFile";
        Utils.makeDir(path);
        subjectName.setText(Course.current.getCourseName());
        subjectName2.setText(Course.current.getCourseName());
        teacherName2.setText(Course.current.getTeacherName());

        initView();

        acts1 = new ArrayList<>();
        titles = new ArrayList<>();
        // titles is handed over while still empty; later fills reuse the same list and call
        // setTitleList again to redraw.
        actAdapter = new UnderActAdapter(this, iApp.getUserDataPath(), iApp);
        actAdapter.setTitleList((ArrayList<ActTitle>) titles);
        actListview.setAdapter(actAdapter);
        actListview.setEmptyView(emptyView);
        initBtom();

        // ScrollView scroll callbacks need API 23, so on older devices the second header bar never
        // toggles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //只有在API>=23才能使用
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int y, int i2, int oldY) {
                    // A positive y minus oldY means the content moved up. The second bar appears
                    // once topLayout1's top is at least 110 dp above the screen top; if 110 dp
                    // comes to 330 px, a top of -400 px shows it and -300 px does not.
                    if (y - oldY > 0) {//上划
                        if (topLayout2.getVisibility() == View.GONE) {
                            int location2[] = new int[2];
                            topLayout1.getLocationOnScreen(location2);
                            int dp2px = Utils.dp2px(110, UnderActActivity.this);

                            if (-location2[1] >= dp2px) {
                                topLayout2.setVisibility(View.VISIBLE);
                                imgBack2.setVisibility(View.GONE);
                            }
                        }
                    } else {//下划
                        // Scrolling down hides the second bar once that offset is 110 dp or less;
                        // checking visibility first means each branch only acts on a change of
                        // state.
                        if (topLayout2.getVisibility() == View.VISIBLE) {
                            int location2[] = new int[2];
                            topLayout1.getLocationOnScreen(location2);

                            if (-location2[1] <= Utils.dp2px(110, UnderActActivity.this)) {
                                topLayout2.setVisibility(View.GONE);
                                imgBack2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }

        // Dispatches a tapped child. The act is stored in the static Act.current first, because
        // each target screen reads it from there. Checks run in order: rows without content,
        // deleted rows, not-started rows, then content and act types.
        actAdapter.setListener(new UnderActAdapter.ChildOnClickListener() {
            @Override
            public void onClick(View view, final int groupPosition, final int childPosition) {
                Act.current = (Act) actAdapter.getChild(groupPosition, childPosition);
                // Rows without content are handled here and never reach the type dispatch below:
                // picture notes open their lesson's list, deleted rows offer a restore, and any
                // other row returns without action.
                if (Act.current == null || Act.current.getContent() == null) {
                    if (Act.current.getActType() == Utils.PICNOTE) {
                        // The lesson is looked up in the course's memory first and then in the
                        // database; the picture-note screen opens only if one was found.
                        Lesson.current = Course.current.getLesson(Act.current.getLessonId());
                        if (Lesson.current == null) {
                            Lesson.current = Course.current.getLesson(Act.current.getLessonId(), iApp.getEachDBManager());
                        }

                        if (Lesson.current != null) {
                            Intent intent = new Intent(UnderActActivity.this, PictureNoteListActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // A deleted contentless row offers a restore: each act in the same group
                        // that has content and the same lesson id is undeleted through the
                        // database, then the lesson itself, and the tapped act through the
                        // one-argument setIsdel.
                        if (Act.current != null && Act.current.getIsdel() == 1) {
                            backDialog = Utils.getBackDialog(iApp, 1, UnderActActivity.this, new BackCallBack() {
                                @Override
                                public void onBack() {
                                    List<Act> acts1 = titles.get(groupPosition).getActs();
                                    for (int i = 0; i < acts1.size(); i++) {
                                        Act act1 = acts1.get(i);
                                        // Only acts with content and a non-empty lesson id are
                                        // compared, so header rows in the group are skipped.
                                        if (act1 != null && act1.getContent() != null && Utils.isNoEmpty(act1.getLessonId())) {
                                            if (Act.current.getLessonId().equals(act1.getLessonId())) {
                                                act1.setIsdel(0, iApp.getEachDBManager());
                                            }
                                        }
                                    }
                                    Lesson l1 = Course.current.getLesson(Act.current.getLessonId(), iApp.getEachDBManager());
                                    if (l1 != null) {
                                        l1.setIsdel(0, iApp.getEachDBManager());
                                    }
                                    Act.current.setIsdel(0);
                                    backDialog.dismiss();
                                    // Pushes titles to the adapter again so the changed delete
                                    // flags show.
                                    actAdapter.setTitleList((ArrayList<ActTitle>) titles);
                                }

                                @Override
                                public void onCancel() {
                                    backDialog.dismiss();
                                }
                            });
                            backDialog.show();
                        }
                    }
                    return;
                }

                // A deleted content act can only be restored on tap; once restored, it takes a
                // second tap to open it.
                if (Act.current.getIsdel() == 1) {
                    backDialog = Utils.getBackDialog(iApp, 0, UnderActActivity.this, new BackCallBack() {
                        @Override
                        public void onBack() {
                            Act.current.setIsdel(0, iApp.getEachDBManager());
                            backDialog.dismiss();
                            actAdapter.setTitleList((ArrayList<ActTitle>) titles);
                        }

                        @Override
                        public void onCancel() {
                            backDialog.dismiss();
                        }
                    });
                    backDialog.show();
                    return;
                }

                if (Act.current.getStatus() == 7) {//未开始
                    ToastUtils.showShortToast(getString(R.string.time_no_yet));
                    return;
                }

                // Content types 24007 and 24006 mark the content read before opening. Act type
                // 20005 is checked between them and opens the test list without changing the read
                // state.
                if (Act.current.getContent().getType() == 24007) {
                    setReaded(Act.current.getContent());
                    Intent intent = new Intent(UnderActActivity.this, GroupActChatActivity.class);
                    startActivity(intent);
                    return;
                }
                if (Act.current.getActType() == 20005) {
                    Intent intent = new Intent(UnderActActivity.this, TestListActivity.class);
                    startActivity(intent);
                    return;
                }
                if (Act.current.getContent().getType() == 24006) {
                    setReaded(Act.current.getContent());
                    Intent intent = new Intent(UnderActActivity.this, TaskActivity.class);
                    startActivity(intent);
                    return;
                }
                // The file name is the data id plus the extension stored in the data's data field,
                // which is the same path downFile writes and the long-press handler deletes.
                if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 3) {//文档
                    final String type = Act.current.getContent().getData().getData();//文件类型

                    final File file = new File(iApp.getUserDataPath() + "/"
                            + Course.current.getCourseId() + "/actFile/"
                            + Act.current.getContent().getData().getDataId() + "." + type);
                    // Extensions are matched with endsWith, so docx needs its own test, while a
                    // name such as xlsx or pptx falls to the else branch and opens in
                    // FileDisplayActivity.
                    if (type.endsWith("doc") || type.endsWith("docx") || type.endsWith("xls") || type.endsWith("ppt") || type.endsWith("pdf")) {//可在应用上打开的

                        // A file counts as complete when its length reaches dataLen; a dataLen of
                        // 0 gives nothing to check, so any existing file opens. With dataLen 2048
                        // and a 1000-byte file that is not being fetched, the partial file is
                        // deleted and downloaded again.
                        if (file.exists()) {
                            long len = file.length();
                            if (Act.current.getContent().getData().getDataLen() != 0) {
                                if (len >= Act.current.getContent().getData().getDataLen()) {
                                    Intent intent = new Intent(UnderActActivity.this, ReaderActivity.class);
                                    startActivity(intent);
                                } else if (!Act.current.getContent().isDown()) {
                                    file.delete();
                                    ToastUtils.showShortToast(getString(R.string.data_no_down));
                                    Act.current.getContent().setDown(true);
                                    downFile(file, Act.current.getContent());
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.data_downing));
                                }
                            } else {
                                Intent intent = new Intent(UnderActActivity.this, ReaderActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            if (Act.current.getContent().isDown()) {
                                ToastUtils.showShortToast(getString(R.string.data_downing));
                            } else {
                                ToastUtils.showShortToast(getString(R.string.data_no_down));
                                Act.current.getContent().setDown(true);
                                downFile(file, Act.current.getContent());
                            }
                        }
                    } else {
                        // Same size check for the other file types, except that a short file
                        // already being fetched gets no toast here.
                        if (file.exists()) {
                            long len = file.length();
                            if (Act.current.getContent().getData().getDataLen() != 0) {
                                if (len >= Act.current.getContent().getData().getDataLen()) {
                                    FileDisplayActivity.show(UnderActActivity.this, file.getAbsolutePath(), 0);
                                } else if (!Act.current.getContent().isDown()) {
                                    file.delete();
                                    ToastUtils.showShortToast(getString(R.string.data_no_down));
                                    Act.current.getContent().setDown(true);
                                    downFile(file, Act.current.getContent());
                                }
                            } else {
                                FileDisplayActivity.show(UnderActActivity.this, file.getAbsolutePath(), 0);
                            }
                        } else {
                            if (Act.current.getContent().isDown()) {
                                ToastUtils.showShortToast(getString(R.string.data_downing));
                            } else {
                                ToastUtils.showShortToast(getString(R.string.data_no_down));
                                Act.current.getContent().setDown(true);
                                downFile(file, Act.current.getContent());
                            }
                        }
                    }
                } else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 7) {
                    // Mime type 7 under content type 24000 is never opened; only the toast
                    // appears.
                    ToastUtils.showShortToast(getString(R.string.no_support_file));
                } else {
                    // Types 24003 and 24012 open PaperActivity before the downloading check below;
                    // 24012 additionally requires getGroupNum to be above 0.
                    if (Act.current.getContent().getType() == 24003 || Act.current.getContent().getType() == 24012) {
                        //小组任务，没加入小组的
                        if (Act.current.getContent().getType() == 24012) {
                            if (Act.current.getGroupNum() <= 0) {
                                ToastUtils.showShortToast(getString(R.string.no_group));
                                return;
                            }
                        }
                        setReaded(Act.current.getContent());
                        Intent intent = new Intent(UnderActActivity.this, PaperActivity.class);
                        startActivity(intent);
                        return;
                    }
                    //下载中的，仅提示
                    if (Act.current.getContent().isDown()) {
                        ToastUtils.showShortToast(getString(R.string.data_downing));
                        return;
                    }
                    // Only 24001 and 24002 mark the content read here. Every other content type,
                    // including 24000 items whose mime type is neither 3 nor 7, opens
                    // DataActActivity with the read state unchanged.
                    if (Act.current.getContent().getType() == 24001) {
                        setReaded(Act.current.getContent());
                        Intent intent = new Intent(UnderActActivity.this, OptionActActivity.class);
                        startActivity(intent);
                    } else if (Act.current.getContent().getType() == 24002) {
                        setReaded(Act.current.getContent());
                        Intent intent = new Intent(UnderActActivity.this, ReplyActActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(UnderActActivity.this, DataActActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Clears downloaded files for a row after confirmation. A row without content clears the
        // files of every act in its date group that shares its lesson. A row with content clears
        // only its own files, and no dialog appears when none exist on disk.
        actAdapter.setLongListener(new UnderActAdapter.ChildOnLongClickListener() {
            @Override
            public void onLongClick(View v, final int groupPosition, final int childPosition) {

                final Act act = (Act) actAdapter.getChild(groupPosition, childPosition);
                if (act == null || act.getContent() == null) {
                    // Only a contentless row whose isdel is 0 gets the dialog; a row already
                    // cleared does nothing on long press.
                    if (act != null && act.getIsdel() == 0) {
                        delDialog = Utils.getDelDialog(iApp, 1, UnderActActivity.this, new DeleteCallBack() {
                            @Override
                            public void onDel() {
                                List<Act> acts1 = titles.get(groupPosition).getActs();
                                for (int i = 0; i < acts1.size(); i++) {
                                    Act act1 = acts1.get(i);
                                    if (act1 != null && act1.getContent() != null && Utils.isNoEmpty(act1.getLessonId())) {
                                        if (act.getLessonId().equals(act1.getLessonId())) {
                                            // Acts of type 24003 and 24012 keep their files on
                                            // child contents, so each child's file is gathered;
                                            // items with mime type 1 have no file and are skipped.
                                            // An act is marked deleted in the database only if at
                                            // least one of its files existed.
                                            if (act1.getContent().getType() == 24003 || act1.getContent().getType() == 24012) {
                                                List<Content> cnts = act1.getContent().getContents(iApp.getEachDBManager());
                                                List<File> files = new ArrayList<>();

                                                for (int i1 = 0; i1 < cnts.size(); i1++) {
                                                    Content c = cnts.get(i1);
                                                    if (c.getData().getMimeType() != 1) {
                                                        File file = new File(iApp.getUserDataPath() + "/"
                                                                + act1.getCourseId() + "/actFile/"
                                                                + c.getData().getDataId() + "." + c.getData().getData());
                                                        if (file.exists()) {
                                                            files.add(file);
                                                        }
                                                    }
                                                }
                                                if (files.size() > 0) {
                                                    for (int j = 0; j < files.size(); j++) {
                                                        files.get(j).delete();
                                                    }
                                                    act1.setIsdel(1, iApp.getEachDBManager());
                                                }
                                            } else if (act1.getContent().getData().getMimeType() != 1) {
                                                File file = new File(iApp.getUserDataPath() + "/"
                                                        + act1.getCourseId() + "/actFile/"
                                                        + act1.getContent().getData().getDataId() + "." + act1.getContent().getData().getData());
                                                if (file.exists()) {
                                                    file.delete();
                                                    act1.setIsdel(1, iApp.getEachDBManager());
                                                }
                                            }

                                        }
                                    }
                                }
                                // The lesson comes from the database, falling back to the
                                // in-memory lessons list when that lookup returns null.
                                Lesson l1 = Course.current.getLesson(act.getLessonId(), iApp.getEachDBManager());
                                if(l1 == null){
                                    l1 = getLesson(act.getLessonId());
                                }
                                if (l1 != null) {
                                    l1.setIsdel(1, iApp.getEachDBManager());
                                }
                                // The tapped row is flagged through the one-argument setIsdel,
                                // which takes no database manager, while the lesson's flag is set
                                // through the database.
                                act.setIsdel(1);
                                ToastUtils.showShortToast(getString(R.string.clear_succ));
                                delDialog.dismiss();
                                actAdapter.setTitleList((ArrayList<ActTitle>) titles);
                            }

                            @Override
                            public void onCancel() {
                                delDialog.dismiss();
                            }
                        });
                        delDialog.show();
                    }
                    return;
                }
                // Files are collected before the dialog is shown, and the same list is deleted on
                // confirmation. It is never reassigned, so the anonymous callback can capture it.
                List<File> files = new ArrayList<>();

                if (act.getContent().getType() == 24003 || act.getContent().getType() == 24012) {

                    List<Content> cnts = act.getContent().getContents(iApp.getEachDBManager());
                    for (int i = 0; i < cnts.size(); i++) {
                        Content c = cnts.get(i);
                        if (c.getData().getMimeType() != 1) {
                            File file = new File(iApp.getUserDataPath() + "/"
                                    + act.getCourseId() + "/actFile/"
                                    + c.getData().getDataId() + "." + c.getData().getData());
                            if (file.exists()) {
                                files.add(file);
                            }
                        }
                    }
                } else if (act.getContent().getData().getMimeType() != 1) {
                    File file = new File(iApp.getUserDataPath() + "/"
                            + act.getCourseId() + "/actFile/"
                            + act.getContent().getData().getDataId() + "." + act.getContent().getData().getData());
                    if (file.exists()) {
                        files.add(file);
                    }
                }
                // With no existing file there is nothing to clear, so no dialog opens and isdel
                // stays as it was.
                if (files.size() > 0) {
                    delDialog = Utils.getDelDialog(iApp, 0, UnderActActivity.this, new DeleteCallBack() {
                        @Override
                        public void onDel() {
                            for (int i = 0; i < files.size(); i++) {
                                files.get(i).delete();
                            }
                            act.setIsdel(1, iApp.getEachDBManager());
                            ToastUtils.showShortToast(getString(R.string.clear_succ));
                            delDialog.dismiss();
                            actAdapter.setTitleList((ArrayList<ActTitle>) titles);
                        }

                        @Override
                        public void onCancel() {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.show();
                }
            }
        });

        // The cover is decoded from userDataPath/courseId/dataId.ext only when that file exists
        // and isIconDown is false. In every other case, including a null icon or a data id of 0,
        // the bundled background is shown.
        if (Course.current.getIconData() != null && Course.current.getIconData().getDataId() > 0) {
            File file1 = new File(iApp.getUserDataPath() + "/"
                    + Course.current.getCourseId() + "/"
                    + Course.current.getIconData().getDataId() + "." + Course.current.getIconData().getData());
            if (file1.exists() && !Course.current.isIconDown()) {
                courseBg.setImageBitmap(BitmapFactory.decodeFile(file1.getAbsolutePath()));
            } else {
                courseBg.setImageResource(R.drawable.act_list_bg);
            }
        } else {
            courseBg.setImageResource(R.drawable.act_list_bg);
        }

        System.out.println("************1111");
        // init either fills the list at once from the database or shows the load dialog and starts
        // the network chain.
        init();


        // Online courses also sync members after a 1500 ms delay, and chapters; neither changes
        // the list built by init.
        if (Course.current.getTermId() != 0) {
            courseBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMembers();
                }
            }, 1500);
            getChapters();
        }

    }

    /**
     * Sync cursors for the member requests; each starts at 0 and is replaced by the last sync time
     * of each response.
     */
    private long memberTime;
    private long courseMemberTime;
    /**
     * Latest search box text, stored on every edit; null until the user types, which refreshData
     * and the handler treat as no search.
     */
    private String seaData;

    /**
     * First link of the online chain. It pages through lessons with lessonTime as the cursor,
     * keeps status 20301, and calls getVideos once a page holds fewer than 100. If the server
     * returns 100, 100 and then 30 lessons, three requests are made.
     */
    private void getLessons() {
        System.out.println("************getLessons");

        StudentProto.SyncLessonReq.Builder req = StudentProto.SyncLessonReq.newBuilder();
        long courseId = 0;
        try {
            // A course id that does not parse leaves courseId at 0, and the request is still sent.
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        req.setCourseId(courseId);
        req.setLastSyncTime(lessonTime);
        HashMap<String, Object> reqP = Utils.centerToBytes(501008, req.build().toByteArray());//501008
        MyHttpUtils.getInstance().request(iApp, reqP, StudentProto.SyncLessonRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncLessonRes>() {
            @Override
            public void onSuccess(StudentProto.SyncLessonRes response) {
                try {
                    for (int i = 0; i < response.getLessonsCount(); i++) {
                        StudentProto.LessonPb l = response.getLessons(i);
                        Lesson l1 = new Lesson(l);
                        if (l1.getStatus() == 20301) {
                            lessons.add(l1);
                        }

                    }
                    // The next page request sends this updated time as its last sync time.
                    lessonTime = response.getLastSyncTime();

                    if (response.getLessonsCount() < 100) {
                        getVideos();
                    } else {
                        getLessons();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailed(int errCode) {
                // A failed page sends message 4, which shows a failure toast and closes the load
                // dialog without building the list.
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Cursor for act paging, starting at 0 and replaced by each response's last sync time.
     */
    private long actTime;

    /**
     * Third link of the chain. It pages acts the same way, drops statuses 5 and 6, and calls
     * getAnswers once a page holds fewer than 100.
     */
    private void getActs() {
        System.out.println("************getActs");

        StudentProto.SyncActReq.Builder req = StudentProto.SyncActReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        req.setCourseId(courseId);
        req.setLastSyncTime(actTime);
        HashMap<String, Object> reqP = Utils.centerToBytes(501009, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, reqP, StudentProto.SyncActRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncActRes>() {
            @Override
            public void onSuccess(StudentProto.SyncActRes response) {
                try {
                    for (int i = 0; i < response.getActsCount(); i++) {
                        CommunalProto.ActPb actPb = response.getActs(i);
                        Act act = new Act(actPb, iApp);
                        if (act.getStatus() != 5 && act.getStatus() != 6) {
                            acts.add(act);
                        }

                    }
                    actTime = response.getLastSyncTime();

                    if (response.getActsCount() < 100) {
                        getAnswers();
                    } else {
                        getActs();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailed(int errCode) {
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Linear search of acts by id. It returns the first match, or null, which getAnswers treats as
     * an answer to skip.
     */
    public Act getAct(String id) {
        Act a = null;
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getActId().equals(id)) {
                a = acts.get(i);
                break;
            }
        }
        return a;
    }

    /**
     * Last link of the chain. It pages answers, merges each one into its act, and sends message 3
     * once a page holds fewer than 100, so the handler builds the list.
     */
    private void getAnswers() {
        System.out.println("************getAnswers");
        StudentProto.SyncActAnswerReq.Builder req = StudentProto.SyncActAnswerReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        req.setCourseId(courseId);
        req.setLastSyncTime(answerTime);
        HashMap<String, Object> reqP = Utils.centerToBytes(501047, req.build().toByteArray());//501047
        MyHttpUtils.getInstance().request(iApp, reqP, StudentProto.SyncActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncActAnswerRes>() {

            @Override
            public void onSuccess(StudentProto.SyncActAnswerRes response) {
                try {
                    for (int i = 0; response.getAnswersCount() > 0 && i < response.getAnswersCount(); i++) {
                        StudentProto.AnswerSPb answerPb = response.getAnswers(i);
                        Act act = getAct("" + answerPb.getActId());
                        if (act != null) {
                            // An answer whose content id matches the act's root content is stored
                            // there. Status 4 is set only when the answer has a mark time above 0
                            // and the student's getEndDeclassify returns 1.
                            if (act.getContent().getContentId().equals("" + answerPb.getContentId())) {
                                if (answerPb.getMarkTime() > 0 && iApp.getStudent().getEndDeclassify() == 1) {
                                    act.setStatus(4);
                                }
                                act.getContent().setAnswer(answerPb, act, iApp.getEachDBManager());
                            } else {
                                // For types 24003, 24006 and 24012 the answer may belong to a
                                // child content, which is found by its id.
                                if (act.getContent().getType() == 24003
                                        || act.getContent().getType() == 24006
                                        || act.getContent().getType() == 24012) {
                                    if (answerPb.getMarkTime() > 0 && iApp.getStudent().getEndDeclassify() == 1) {
                                        act.setStatus(4);
                                    }
                                    List<Content> cs1 = act.getContent().getContents();
                                    for (int j = 0; j < cs1.size(); j++) {
                                        Content c1 = cs1.get(j);
                                        if (c1.getContentId().equals("" + answerPb.getContentId())) {
                                            c1.setAnswer(answerPb, act, iApp.getEachDBManager());
                                        }
                                    }
                                    // Acts still in status 1 get read state 3. Others get a state
                                    // from summed scores: 8 when all points were gained, 6 for
                                    // part, 4 for none. Scores 5 and 5 with 5 and 0 gained give 5
                                    // of 10, so 6. With no scores at all, 0 equals 0 and gives 8.
                                    if (act.getStatus() == 1) {
                                        if (act.getContent().getReaded() != 3) {
                                            act.getContent().setReaded(iApp.getEachDBManager(), 3);
                                        }
                                    } else {
                                        int score = 0;
                                        int gotScore = 0;
                                        for (int k = 0; k < cs1.size(); k++) {
                                            Content c1 = cs1.get(k);
                                            score = score + c1.getScore();
                                            gotScore = gotScore + c1.getGotScore();
                                        }
                                        if (gotScore == score) {
                                            act.getContent().setReaded(iApp.getEachDBManager(), 8);
                                        } else if (gotScore > 0 && gotScore < score) {
                                            act.getContent().setReaded(iApp.getEachDBManager(), 6);
                                        } else if (gotScore == 0) {
                                            act.getContent().setReaded(iApp.getEachDBManager(), 4);
                                        }
                                    }
                                }
                            }
                            // Answer status number 6 undoes the answer: read state and mark time
                            // go to 0, the act returns to status 1 with isBack 1, a positive
                            // rebackToTime is kept, and clearAnswer drops the stored answer. It
                            // runs after the merge above, so its values win.
                            if (answerPb.getAnswerStatus().getNumber() == 6) {
                                act.getContent().setReaded(iApp.getEachDBManager(), 0);
                                act.getContent().setMarkTime(0);
                                act.setIsBack(1);
                                act.setStatus(1);
                                if (answerPb.getRebackToTime() > 0) {
                                    act.setRebackToTime(answerPb.getRebackToTime());
                                }
                                act.clearAnswer(act);
                            }
                        }
                    }
                    answerTime = response.getLastSyncTime();

                    // The handler created in onCreate then does the list work on the main thread.
                    if (response.getAnswersCount() < 100) {
                        handler.sendEmptyMessage(3);
                    } else {
                        getAnswers();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailed(int errCode) {
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Fetches chapters once with chapterTime and merges them into the course through initChapter.
     * Unlike most requests here, a course id that does not parse returns before anything is sent.
     */
    private void getChapters() {
        StudentProto.GetOnLineCourseChapterReq.Builder req = StudentProto.GetOnLineCourseChapterReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        req.setCourseId(courseId);
        req.setLastSyncTime(chapterTime);
        HashMap<String, Object> reqP = Utils.centerToBytes(501055, req.build().toByteArray());//501055
        MyHttpUtils.getInstance().request(iApp, reqP, StudentProto.GetOnLineCourseChapterRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetOnLineCourseChapterRes>() {

            @Override
            public void onSuccess(StudentProto.GetOnLineCourseChapterRes response) {
                initChapter(response);
            }

            @Override
            public void onFailed(int errCode) {
                handler.sendEmptyMessage(4);
            }
        });

    }

    /**
     * Pages members with memberTime, appends each page to members, and calls getCourseMember once
     * a page holds fewer than 100. Error 90008 retries after 1200 ms; other failures end the
     * member sync with no message.
     */
    private void getMembers() {
        StudentProto.SyncMemberReq.Builder req = StudentProto.SyncMemberReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        req.setCourseId(courseId);
        req.setLastSyncTime(memberTime);
        HashMap<String, Object> reqP = Utils.centerToBytes(501010, req.build().toByteArray());//501010
        MyHttpUtils.getInstance().request(iApp, reqP, StudentProto.SyncMemberRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncMemberRes>() {
            @Override
            public void onSuccess(StudentProto.SyncMemberRes response) {
                if (response.getMembersCount() > 0) {
                    for (int i = 0; i < response.getMembersCount(); i++) {
                        StudentProto.MemberPb m = response.getMembers(i);
                        Member m1 = new Member(m);
                        members.add(m1);
                    }
                }
                memberTime = response.getLastSyncTime();
                if (response.getMembersCount() < 100) {
                    getCourseMember();
                } else {
                    getMembers();
                }
            }

            @Override
            public void onFailed(int errCode) {
                if (errCode == 90008) {
                    courseBg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMembers();
                        }
                    }, 1200);
                }
            }
        });
    }

    /**
     * Applies per-course membership to members. Entries with MS_NORMAL take their role number, any
     * other status removes the entry, and entries absent from the response stay unchanged. The
     * list is stored on Course.current only after the last page.
     */
    private void getCourseMember() {
        StudentProto.SyncCourseMemberReq.Builder req = StudentProto.SyncCourseMemberReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        req.setCourseId(courseId);
        req.setLastSyncTime(courseMemberTime);
        HashMap<String, Object> reqP = Utils.centerToBytes(501005, req.build().toByteArray());//501005
        MyHttpUtils.getInstance().request(iApp, reqP, StudentProto.SyncCourseMemberRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncCourseMemberRes>() {
            @Override
            public void onSuccess(StudentProto.SyncCourseMemberRes response) {
                StudentProto.CourseSPb coursePb = null;
                if (response.getCoursesCount() > 0) {
                    for (int i = 0; i < response.getCoursesCount(); i++) {
                        coursePb = response.getCourses(i);
                        if (Course.current.getCourseId().equals("" + coursePb.getCourseId())) {
                            // j steps back after a removal so the element that shifts into slot j
                            // is still checked; the inner break stops at the first matching id.
                            for (int j = 0; j < members.size(); j++) {
                                for (int k = 0; k < coursePb.getMembersCount(); k++) {
                                    StudentProto.CourseMemberPb member = coursePb.getMembers(k);
                                    if (member.getMemberId() == members.get(j).getMemberId()) {
                                        if (member.getStatus() == StudentProto.MemberStatus.MS_NORMAL) {
                                            members.get(j).setRole(member.getRole().getNumber());
                                        } else {
                                            members.remove(j);
                                            j--;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                courseMemberTime = response.getLastSyncTime();
                // coursePb is the matching course, or the last course in the response if none
                // matched. When it holds 100 or more members, the next page is requested instead
                // of storing the list.
                if (coursePb != null && coursePb.getMembersCount() >= 100) {
                    getCourseMember();
                } else {
                    Course.current.setMembers(members);
                }
            }

            @Override
            public void onFailed(int errCode) {
                handler.sendEmptyMessage(4);
            }
        });
    }

    private long videoTime;

    /**
     * Second link of the chain. It fetches recorded broadcast entries of type 52300 for the course
     * with role id 8 in a single request, records them through initVideos, then calls getActs. A
     * course id that does not parse returns before sending, and the chain does not continue.
     */
    private void getVideos() {
        System.out.println("************getVideos");

        RecordedBroadcastModPb.RecodedBroadcastListFindReq.Builder req = RecordedBroadcastModPb.RecodedBroadcastListFindReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        req.addCourseId(courseId);
        req.addType(52300).setRoleId(8);
        req.setLastUpdateTime(videoTime);
        HashMap<String, Object> reqP = Utils.centerToBytes(1220001, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, reqP, RecordedBroadcastModPb.RecodedBroadcastListFindRes.class, new MyHttpUtils.OnDataListener<RecordedBroadcastModPb.RecodedBroadcastListFindRes>() {
            @Override
            public void onSuccess(RecordedBroadcastModPb.RecodedBroadcastListFindRes response) {
                initVideos(response);
                getActs();
            }

            @Override
            public void onFailed(int errCode) {
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Saves each video to the database and flags its lesson as having video, which initData later
     * reads to mark lesson headers. Videos are read only when lessons is not empty, but the lesson
     * list is stored on the course and videoTime advances in any case.
     */
    private void initVideos(RecordedBroadcastModPb.RecodedBroadcastListFindRes response) {
        if (response != null) {
            if (response.getDataCount() > 0 && lessons.size() > 0) {
                RecordedBroadcastModPb.RecodedBroadcastPb video;
                for (int i = 0; i < response.getDataCount(); i++) {
                    video = response.getData(i);
                    LessonVideo video1 = new LessonVideo(video);
                    video1.save(iApp.getEachDBManager());
                    Lesson lesson = getLesson(video1.getLessonId());
                    if (lesson != null && !lesson.isHaveVideo()) {
                        lesson.setHaveVideo(true);
                    }
                }

            }
            Course.current.setLessonList(lessons, 0);
            videoTime = response.getLastUpdateTime();
        }

    }

    /**
     * Adds each chapter to the course's chapter list unless contains reports it already present,
     * so repeated syncs skip entries judged equal.
     */
    private void initChapter(StudentProto.GetOnLineCourseChapterRes response) {
        if (response != null) {
            if (response.getChaptersCount() > 0) {
                for (int i = 0; i < response.getChaptersCount(); i++) {
                    StudentProto.ChapterPb c = response.getChapters((i));
                    ChapterBean c1 = new ChapterBean(c, Course.current.getCourseId());
                    if (!Course.current.getChapters(iApp.getEachDBManager()).contains(c1)) {
                        Course.current.getChapters(iApp.getEachDBManager()).add(c1);
                    }
                }
            }

        }

    }

    /**
     * lessonTime, answerTime and chapterTime are cursors like actTime; they start at 0 and are
     * sent as the last sync time of their requests.
     */
    private long lessonTime;

    private long answerTime;

    private long chapterTime;

    /**
     * Term id 0 means a local course. Lessons come from the lesson table ordered by seq_num, each
     * flagged with video when lesson_video has rows for it. Acts come from the act table, except
     * status 5, each with its root content where p_id is -1. Any other term id shows the load
     * dialog and starts getLessons.
     */
    private void init() {

        if (Course.current.getTermId() == 0) {
            Cursor cursor = iApp.getEachDBManager().rawQuery("lesson", null, "course_id = ?",
                    new String[]{Course.current.getCourseId()}, "seq_num asc", null);
            while (cursor.moveToNext()) {
                Lesson lesson = new Lesson(cursor);
                Cursor cursor1 = iApp.getEachDBManager().rawQuery("lesson_video", null, "lesson_id = ?",
                        new String[]{lesson.getLessonId()}, null, null);
                if (cursor1.getCount() > 0) {
                    lesson.setHaveVideo(true);
                }
                lessons.add(lesson);
                cursor1.close();
            }
            cursor.close();

            Cursor cursor1 = iApp.getEachDBManager().rawQuery("act", null, "course_id = ? and " +
                    "status != ?", new String[]{Course.current.getCourseId(), "5"}, null, null);

            while (cursor1 != null && cursor1.moveToNext()) {
                Act act = new Act(cursor1);
                Cursor cursor2 = iApp.getEachDBManager().rawQuery("content", null, "act_id = ? and p_id = ?",
                        new String[]{act.getActId(), "-1"}, null, null);
                if (cursor2 != null && cursor2.moveToNext()) {
                    act.setContent(new Content(cursor2, iApp.getEachDBManager()));
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
                acts.add(act);

            }
            if (cursor1 != null) {
                cursor1.close();
            }

            // Each lesson with screenshots adds an act built from the course and lesson ids that
            // holds them, and each lesson with video adds a second act from the three-argument
            // constructor; neither comes from the act table.
            for (int i = 0; i < lessons.size(); i++) {
                Lesson l = lessons.get(i);
                if (l.getScreenshots(iApp.getEachDBManager()).size() > 0) {
                    Act act = new Act(Course.current.getCourseId(), l.getLessonId());
                    act.setScreenshots(l.getScreenshots(iApp.getEachDBManager()));
                    acts.add(act);
                }
                if (l.isHaveVideo()) {
                    Act act = new Act(Course.current.getCourseId(), l.getLessonId(), 0);
                    acts.add(act);
                }
            }

            // Local lists are ordered only by lesson. Acts without a lesson stay where the query
            // put them, because sortLessonActs leaves their slots alone.
            localActSorts();
            initData(acts);
            actAdapter.setTitleList((ArrayList<ActTitle>) titles);
            // Only the last group is expanded; with no groups nothing is expanded.
            if (actAdapter.getGroupCount() > 0) {
                actListview.expandGroup(actAdapter.getGroupCount() - 1);
            }
        } else {
            loadDialog();
            getLessons();
        }
    }

    /**
     * Network counterpart of the end of init. It adds the screenshot and video acts per lesson,
     * sorts by time and lesson, then groups and shows the list. The handler calls it after message
     * 3 when no search text is set.
     */
    private void initNetActs() {
        for (int i = 0; i < lessons.size(); i++) {
            Lesson l = lessons.get(i);
            if (l.getScreenshots(iApp.getEachDBManager()).size() > 0) {
                Act act = new Act(Course.current.getCourseId(), l.getLessonId());
                act.setScreenshots(l.getScreenshots(iApp.getEachDBManager()));
                acts.add(act);
            }
            if (l.isHaveVideo()) {
                Act act = new Act(Course.current.getCourseId(), l.getLessonId(), 0);
                acts.add(act);
            }
        }

        netActsSorts();
        initData(acts);
        actAdapter.setTitleList((ArrayList<ActTitle>) titles);
        if (actAdapter.getGroupCount() > 0) {
            actListview.expandGroup(actAdapter.getGroupCount() - 1);
        }
    }

    /**
     * Orders acts of one lesson by their own seqNum, and acts of different lessons by their
     * lessons' seqNum; an act whose lesson is not in lessons goes after one whose lesson is.
     */
    private void localActSorts() {
        sortLessonActs(new Comparator<Act>() {
            @Override
            public int compare(Act o1, Act o2) {
                if (Utils.isNoEmpty(o1.getLessonId()) && !o1.getLessonId().equals("0")
                        && Utils.isNoEmpty(o2.getLessonId()) && !o2.getLessonId().equals("0")) {
                    if (!o1.getLessonId().equals(o2.getLessonId())) {
                        Lesson l1 = getLesson(o1.getLessonId());
                        Lesson l2 = getLesson(o2.getLessonId());

                        // With lessons at seqNum 2 and 5, an act of the first sorts before an act
                        // of the second; two acts with missing lessons compare equal.
                        if (l1 == null && l2 == null) {
                            return 0;
                        } else if (l1 == null) {
                            return 1;
                        } else if (l2 == null) {
                            return -1;
                        } else if (l1.getSeqNum() > l2.getSeqNum()) {
                            return 1;
                        } else if (l1.getSeqNum() == l2.getSeqNum()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        if (o1.getSeqNum() == o2.getSeqNum()) {
                            return 0;
                        } else if (o1.getSeqNum() > o2.getSeqNum()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                }
                // Pairs in which either act has no lesson compare equal, though sortLessonActs
                // never passes such a pair.
                return 0;
            }
        });
    }

    /**
     * Sorts only the acts with a lesson id other than "0"; each act without one stays in its slot,
     * so the comparator never sees a pair it cannot order.
     */
    private void sortLessonActs(Comparator<Act> comparator) {
        // With acts [A of lesson 2, X without lesson, B of lesson 1], lessonActs sorts to [B, A]
        // and is written back into slots 0 and 2, giving [B, X, A].
        List<Act> lessonActs = new ArrayList<>();
        for (int i = 0; i < acts.size(); i++) {
            Act a = acts.get(i);
            if (Utils.isNoEmpty(a.getLessonId()) && !a.getLessonId().equals("0")) {
                lessonActs.add(a);
            }
        }
        Collections.sort(lessonActs, comparator);
        // k walks the sorted list in step with the lesson slots, so both loops must use the same
        // test for their counts to match.
        for (int i = 0, k = 0; i < acts.size(); i++) {
            Act a = acts.get(i);
            if (Utils.isNoEmpty(a.getLessonId()) && !a.getLessonId().equals("0")) {
                acts.set(i, lessonActs.get(k++));
            }
        }
    }

    /**
     * Two-stage sort for online courses. A stable time sort orders all acts, then sortLessonActs
     * reorders the acts that have lessons by lesson and seqNum within their own slots. The time
     * comparator also writes each act's date, which initData then reuses for grouping.
     */
    private void netActsSorts() {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Collections.sort(acts, new Comparator<Act>() {
            @Override
            public int compare(Act o1, Act o2) {
                long t1 = 0;
                long t2 = 0;
                // An act's time is its lesson's date plus the start time of its period, parsed as
                // yyyy-MM-dd HH:mm through HomePageFragment.current. Without a matching lesson it
                // is pushTime, or startTime when pushTime is 0, and the date is the first ten
                // characters of that time formatted.
                if (Utils.isNoEmpty(o1.getLessonId()) && !o1.getLessonId().equals("0")
                        && !o1.getCourseId().equals("0")) {
                    Lesson l1 = getLesson(o1.getLessonId());
                    if (l1 != null) {
                        try {
                            t1 = formatter.parse(l1.getDate() + " " + HomePageFragment.current.getPeriodStaTime(l1.getStaNum()
                                    , HomePageFragment.current.getRoomPId(l1.getRoomId()))).getTime();
                            o1.setDate(l1.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else {
                        long t = o1.getPushTime() > 0 ? o1.getPushTime() : o1.getStartTime();
                        String date = formatter.format(new Date(t)).substring(0, 10);
                        o1.setDate(date);
                        t1 = t;
                    }
                } else {
                    long t = o1.getPushTime() > 0 ? o1.getPushTime() : o1.getStartTime();
                    String date = formatter.format(new Date(t)).substring(0, 10);
                    o1.setDate(date);
                    t1 = t;
                }
                if (Utils.isNoEmpty(o2.getLessonId()) && !o2.getLessonId().equals("0")
                        && !o2.getCourseId().equals("0")) {
                    Lesson l2 = getLesson(o2.getLessonId());
                    if (l2 != null) {
                        try {
                            t2 = formatter.parse(l2.getDate() + " " + HomePageFragment.current.getPeriodStaTime(l2.getStaNum()
                                    , HomePageFragment.current.getRoomPId(l2.getRoomId()))).getTime();
                            o2.setDate(l2.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        long t = o2.getPushTime() > 0 ? o2.getPushTime() : o2.getStartTime();
                        String date = formatter.format(new Date(t)).substring(0, 10);
                        o2.setDate(date);
                        t2 = t;
                    }

                } else {
                    long t = o2.getPushTime() > 0 ? o2.getPushTime() : o2.getStartTime();
                    String date = formatter.format(new Date(t)).substring(0, 10);
                    o2.setDate(date);
                    t2 = t;
                }
                // The long times are compared directly, so no difference is cast to int.
                if (t1 == t2) {
                    return 0;
                } else if (t1 > t2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        // Second stage: the same lesson ordering as localActSorts, applied only to the slots
        // holding lesson acts, so acts without a lesson keep their time order.
        sortLessonActs(new Comparator<Act>() {
            @Override
            public int compare(Act o1, Act o2) {
                if (Utils.isNoEmpty(o1.getLessonId()) && !o1.getLessonId().equals("0")
                        && Utils.isNoEmpty(o2.getLessonId()) && !o2.getLessonId().equals("0")) {
                    if (!o1.getLessonId().equals(o2.getLessonId())) {
                        Lesson l1 = getLesson(o1.getLessonId());
                        Lesson l2 = getLesson(o2.getLessonId());

                        if (l1 == null && l2 == null) {
                            return 0;
                        } else if (l1 == null) {
                            return 1;
                        } else if (l2 == null) {
                            return -1;
                        } else if (l1.getSeqNum() > l2.getSeqNum()) {
                            return 1;
                        } else if (l1.getSeqNum() == l2.getSeqNum()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        if (o1.getSeqNum() == o2.getSeqNum()) {
                            return 0;
                        } else if (o1.getSeqNum() > o2.getSeqNum()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Returns the first lesson with the id, or null. For online courses it also sets that lesson's
     * seqNum to its position plus one, so the third lesson in the list gets 3, and lesson sorting
     * follows the order of the lessons list.
     */
    public Lesson getLesson(String id) {
        Lesson lesson = null;
        for (int i = 0; i < lessons.size(); i++) {
            if (lessons.get(i).getLessonId().equals(id)) {
                lesson = lessons.get(i);
                if (Course.current.getTermId() != 0) {
                    lesson.setSeqNum(i + 1);
                }
                break;
            }
        }
        return lesson;
    }

    /**
     * Every edit of the search box stores the text in seaData and refreshes the list at once, so
     * the search button only repeats the same refresh.
     */
    private void initView() {

        searchExid2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入内容变化时会触发此方法。
                seaData = searchExid2.getText().toString();
                refreshData(seaData);
            }
        });
    }

    /**
     * Groups datas into titles in one pass. Consecutive acts with the same date share an ActTitle,
     * and a new date starts a new one; header rows are inserted before acts that start a new run.
     * A title is flagged unread when any of its acts has content with read state 0.
     */
    private void initData(List<Act> datas) {
        SimpleDateFormat formatter5 = new SimpleDateFormat("yyyy-MM-dd");

        titles.clear();
        for (int i = 0; i < datas.size(); i++) {
            Act act = datas.get(i);

            // A missing date is filled from the act's lesson, or else from pushTime or startTime,
            // and written back to the act so later passes reuse it.
            String d = act.getDate();
            if (d == null) {
                if (Utils.isNoEmpty(act.getLessonId()) && !act.getLessonId().equals("0")
                        && !act.getCourseId().equals("0")) {
                    Lesson l1 = getLesson(act.getLessonId());
                    if (l1 != null) {
                        act.setDate(l1.getDate());
                        d = l1.getDate();
                    } else {
                        long t = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                        d = formatter5.format(new Date(t));
                        act.setDate(d);
                    }
                } else {
                    long t = act.getPushTime() > 0 ? act.getPushTime() : act.getStartTime();
                    d = formatter5.format(new Date(t));
                    act.setDate(d);
                }
            }
            // Only the last title is compared, so dates in the order X, Y, X produce three titles,
            // not two.
            if (d != null && titles.size() > 0 && titles.get(titles.size() - 1).getDate().equals(d)) {

                ActTitle title = titles.get(titles.size() - 1);
                List<Act> acts = title.getActs();

                Act lastAct = acts.get(acts.size() - 1);
                // The act joins the current run without a header when it continues it: 20001 after
                // 20001, 20000 after 20000 or after a picture note of the same lesson, or a
                // picture note after 20000 of the same lesson.
                if ((act.getActType() == 20001 && lastAct.getActType() == act.getActType())
                        || (act.getActType() == 20000 && (lastAct.getActType() == act.getActType()
                        || lastAct.getActType() == Utils.PICNOTE) && act.getLessonId().equals(lastAct.getLessonId()))
                        || (act.getActType() == Utils.PICNOTE && lastAct.getActType() == 20000 && act.getLessonId().equals(lastAct.getLessonId()))) {
                    acts.add(act);

                    if (act.getContent() != null && act.getContent().getReaded() == 0 && !title.isRead()) {
                        title.setRead(true);
                    }
                } else {
                    // Otherwise a header is inserted: a bare Act(20001, null, 0, 0) before a 20001
                    // act, or a lesson header Act(20000, lesson, staNum, roomId) before other
                    // acts. For Utils.VIDEO acts only the header, marked with video, is added; if
                    // no lesson is found the video act adds nothing.
                    if (act.getActType() == 20001) {
                        Act a = new Act(act.getActType(), null, 0, 0);
                        acts.add(a);
                        acts.add(act);
                    } else {
                        if (act.getActType() == Utils.VIDEO) {
                            Lesson l = getLesson(act.getLessonId());
                            // The database lookup is tried only for local courses with term id 0.
                            if (l == null && Course.current.getTermId() == 0) {
                                l = Course.current.getLesson(act.getLessonId(), iApp.getEachDBManager());
                            }
                            if (l != null) {
                                Act act1 = new Act(20000, l, l.getStaNum(), l.getRoomId());
                                act1.setHaveVideo(true);
                                acts.add(act1);
                            }
                        } else {

                            Lesson l = getLesson(act.getLessonId());
                            if (l == null && Course.current.getTermId() == 0) {
                                l = Course.current.getLesson(act.getLessonId(), iApp.getEachDBManager());
                            }
                            if (l != null) {
                                Act act1 = new Act(20000, l, l.getStaNum(), l.getRoomId());
                                if (l.isHaveVideo()) {
                                    act1.setHaveVideo(true);
                                }
                                acts.add(act1);
                            }
                            acts.add(act);
                        }
                    }

                    if (act.getContent() != null && act.getContent().getReaded() == 0 && !title.isRead()) {
                        title.setRead(true);
                    }
                }
            } else {
                ActTitle t = new ActTitle();
                t.setDate(d);
                // The weekday name is compared with Chinese literals and mapped to the matching
                // string resource; any other value leaves the week unset.
                String week = Utils.getWeekday(d);
                if (week.equals("周一")) {
                    t.setWeek(getString(R.string.mon));
                } else if (week.equals("周二")) {
                    t.setWeek(getString(R.string.tues));
                } else if (week.equals("周三")) {
                    t.setWeek(getString(R.string.wed));
                } else if (week.equals("周四")) {
                    t.setWeek(getString(R.string.thur));
                } else if (week.equals("周五")) {
                    t.setWeek(getString(R.string.fri));
                } else if (week.equals("周六")) {
                    t.setWeek(getString(R.string.sta));
                } else if (week.equals("周日")) {
                    t.setWeek(getString(R.string.sun));
                }

                List<Act> a1 = new ArrayList<>();

                // The first act of a new title follows the same header rules as a run break above.
                if (act.getActType() == 20001) {
                    Act a = new Act(act.getActType(), null, 0, 0);
                    a1.add(a);
                    a1.add(act);
                } else {
                    if (act.getActType() == Utils.VIDEO) {
                        Lesson l = getLesson(act.getLessonId());
                        if (l == null && Course.current.getTermId() == 0) {
                            l = Course.current.getLesson(act.getLessonId(), iApp.getEachDBManager());
                        }
                        if (l != null) {
                            Act act1 = new Act(20000, l, l.getStaNum(), l.getRoomId());
                            act1.setHaveVideo(true);
                            a1.add(act1);
                        }
                    } else {
                        Lesson l = getLesson(act.getLessonId());
                        if (l == null && Course.current.getTermId() == 0) {
                            l = Course.current.getLesson(act.getLessonId(), iApp.getEachDBManager());
                        }
                        if (l != null) {
                            Act act1 = new Act(20000, l, l.getStaNum(), l.getRoomId());
                            if (l.isHaveVideo()) {
                                act1.setHaveVideo(true);
                            }
                            a1.add(act1);
                        }

                        a1.add(act);
                    }
                }

                if (act.getContent() != null && act.getContent().getReaded() == 0 && !t.isRead()) {
                    t.setRead(true);
                }

                t.setActs(a1);
                titles.add(t);
            }
        }

        // A title stays empty when its only act was a video act whose lesson was not found; such
        // titles are removed, and the index steps back so the next one is still checked.
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).getActs() == null || titles.get(i).getActs().size() <= 0) {
                titles.remove(i);
                i--;
            }
        }
    }

    /**
     * Shows the message dot when the chat table has any row for the course with status 1; onResume
     * calls it again so the dot is rechecked each time the screen returns.
     */
    private void initBtom() {

        msgRed.setVisibility(View.GONE);

        if (Course.current != null) {
            Cursor cursor = iApp.getEachDBManager().rawQuery("chat"
                    , null, "course_id=? and status = ?", new String[]{Course.current.getCourseId(), "1"}, null, null);
            if (cursor.moveToNext()) {
                msgRed.setVisibility(View.VISIBLE);
            }
            cursor.close();
        }

    }

    /**
     * Redraws the list on return so changes made to the shared act and content objects while away
     * are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initBtom();
        if (actAdapter != null) {
            actAdapter.setTitleList((ArrayList<ActTitle>) titles);
        }
    }

    /**
     * A DataEvent with state 10 reloads through init, delivered on the main thread as the
     * subscription asks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        if (event.getState() == 10) {
            init();
        }
    }

    /**
     * Shows the status menu under the tapped view with the current choice in blue. A pick sets
     * statusType and dismisses the menu; any dismissal, including a touch outside, updates the bar
     * label and refreshes the list.
     */
    private void showStatusPop(View v) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.s_status_pop2, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView all = (TextView) contentView.findViewById(R.id.all_status);
        final TextView active = (TextView) contentView.findViewById(R.id.active);
        final TextView close = (TextView) contentView.findViewById(R.id.close);

        if (statusType == 1) {
            all.setTextColor(Color.parseColor("#00A2FF"));
        } else if (statusType == 2) {
            active.setTextColor(Color.parseColor("#00A2FF"));
        } else if (statusType == 3) {
            close.setTextColor(Color.parseColor("#00A2FF"));
        }

        contentView.findViewById(R.id.all_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusType = 1;
                all.setTextColor(Color.parseColor("#00A2FF"));
                active.setTextColor(Color.parseColor("#444444"));
                close.setTextColor(Color.parseColor("#444444"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusType = 2;
                all.setTextColor(Color.parseColor("#444444"));
                active.setTextColor(Color.parseColor("#00A2FF"));
                close.setTextColor(Color.parseColor("#444444"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusType = 3;
                all.setTextColor(Color.parseColor("#444444"));
                active.setTextColor(Color.parseColor("#444444"));
                close.setTextColor(Color.parseColor("#00A2FF"));
                popupWindow.dismiss();
            }
        });


        // 设置好参数之后再show
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches and back dismiss the popup; without
        // one, some platform versions ignore outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        int xy[] = new int[2];
        v.getLocationOnScreen(xy);
        popupWindow.showAsDropDown(v, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (statusType == 1) {
                    statusTv2.setText(getString(R.string.status));
                    statusTv2.setTextColor(Color.parseColor("#444444"));
                    statusIv2.setImageResource(R.drawable.s_down);
                } else {
                    statusTv2.setTextColor(Color.parseColor("#00A2FF"));
                    statusIv2.setImageResource(R.drawable.s_up_blue);
                    if (statusType == 2) {
                        statusTv2.setText(getString(R.string.ongoing));
                    } else if (statusType == 3) {
                        statusTv2.setText(getString(R.string.closed));
                    }
                }
                refreshData(seaData);
            }
        });
    }

    /**
     * Same pattern for the kind menu: a pick sets lessonType, and the dismiss listener relabels
     * the bar and refreshes.
     */
    private void showLessonPop(View v) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.s_lesson_pop2, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView all = contentView.findViewById(R.id.all);
        final TextView data = contentView.findViewById(R.id.data);
        final TextView xiti = contentView.findViewById(R.id.xiti);
        final TextView paper = contentView.findViewById(R.id.paper);
        final TextView taolun = contentView.findViewById(R.id.taolun);
        final TextView favorite = contentView.findViewById(R.id.favorite);
        final TextView ketang = contentView.findViewById(R.id.ketang);

        if (lessonType == 1) {
            all.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 2) {
            data.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 3) {
            xiti.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 4) {
            paper.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 5) {
            taolun.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 6) {
            favorite.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 7) {
            ketang.setTextColor(Color.parseColor("#00A2FF"));
        }


        contentView.findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonType = 1;
                all.setTextColor(Color.parseColor("#00A2FF"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                ketang.setTextColor(Color.parseColor("#444444"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonType = 2;
                all.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#00A2FF"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                ketang.setTextColor(Color.parseColor("#444444"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.xiti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonType = 3;
                all.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#00A2FF"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                ketang.setTextColor(Color.parseColor("#444444"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.paper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonType = 4;
                all.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#00A2FF"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                ketang.setTextColor(Color.parseColor("#444444"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.taolun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonType = 5;
                all.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#00A2FF"));
                favorite.setTextColor(Color.parseColor("#444444"));
                ketang.setTextColor(Color.parseColor("#444444"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonType = 6;
                all.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#00A2FF"));
                ketang.setTextColor(Color.parseColor("#444444"));
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.ketang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonType = 7;
                all.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                ketang.setTextColor(Color.parseColor("#00A2FF"));
                popupWindow.dismiss();
            }
        });


        // 设置好参数之后再show
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        int xy[] = new int[2];
        v.getLocationOnScreen(xy);
        popupWindow.showAsDropDown(v, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (lessonType == 1) {
                    lessonTv2.setText(getString(R.string.screen));
                    lessonTv2.setTextColor(Color.parseColor("#444444"));
                    lessonIv2.setImageResource(R.drawable.s_down);
                } else {
                    lessonTv2.setTextColor(Color.parseColor("#00A2FF"));
                    lessonIv2.setImageResource(R.drawable.s_up_blue);
                    if (lessonType == 2) {
                        lessonTv2.setText(getString(R.string.data));
                    } else if (lessonType == 3) {
                        lessonTv2.setText(getString(R.string.exercises));
                    } else if (lessonType == 4) {
                        lessonTv2.setText(getString(R.string.paper));
                    } else if (lessonType == 5) {
                        lessonTv2.setText(getString(R.string.debate));
                    } else if (lessonType == 6) {
                        lessonTv2.setText(getString(R.string.favorite));
                    } else if (lessonType == 7) {
                        lessonTv2.setText(getString(R.string.lesson_in));
                    }
                }
                refreshData(seaData);
            }

        });
    }

    /**
     * Rebuilds from acts directly only when both filters are 1, the course is online and the
     * search text is empty. Otherwise it filters a copy in three steps, status, kind, then text,
     * and groups what remains. Each removal steps the index back so no item is skipped.
     */
    private void refreshData(String str) {
        if (statusType == 1 && lessonType == 1 && Course.current != null && Course.current.getTermId() != 0 && !Utils.isNoEmpty(str)) {
            initData(acts);
            actAdapter.setTitleList((ArrayList<ActTitle>) titles);
            if (actAdapter.getGroupCount() > 0) {
                actListview.expandGroup(actAdapter.getGroupCount() - 1);
            }
            all2.setTextColor(Color.parseColor("#00A2FF"));
        } else {
            // For a local course even the default filters take this path; nothing is removed, so
            // the result is the full list but the All label stays grey.
            all2.setTextColor(Color.parseColor("#444444"));
            acts1.clear();
            acts1.addAll(acts);

            // Status 2 keeps acts in status 1 whose content is not 24000; status 3 keeps the
            // others whose content is not 24000. With either status filter on, 24000 items never
            // show.
            if (statusType == 2) {
                for (int i = 0; i < acts1.size(); i++) {
                    if ((acts1.get(i).getContent() != null && acts1.get(i).getContent().getType() == 24000) || acts1.get(i).getStatus() != 1) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (statusType == 3) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getStatus() == 1 || (acts1.get(i).getContent() != null && acts1.get(i).getContent().getType() == 24000)) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            }

            // Kinds: 2 keeps 24000 content, 3 keeps 24001 or 24002, 4 keeps 24003, 5 keeps 24007,
            // 6 keeps favorites that have content, and 7 keeps picture notes and 20000 acts
            // whether or not they have content.
            if (lessonType == 2) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent() == null || acts1.get(i).getContent().getType() != 24000) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 3) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent() == null || (acts1.get(i).getContent().getType() != 24001 && acts1.get(i).getContent().getType() != 24002)) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 4) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent() == null || acts1.get(i).getContent().getType() != 24003) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 5) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent() == null || acts1.get(i).getContent().getType() != 24007) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 6) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent() == null || acts1.get(i).getIsFavorite() != 1) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 7) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getActType() != Utils.PICNOTE && acts1.get(i).getActType() != 20000) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            }
            // Search keeps an act when its content name contains the text, or when its content's
            // mime type is 1 and its data text contains it. Every act without content is removed
            // while searching, and contains makes the match case-sensitive.
            if (Utils.isNoEmpty(str)) {
                for (int i = 0; i < acts1.size(); i++) {
                    Act act1 = acts1.get(i);
                    boolean isRemove = true;
                    if (act1.getContent() != null && Utils.isNoEmpty(act1.getContent().getContentName())) {
                        if (act1.getContent().getContentName().contains(str)) {
                            isRemove = false;
                        }
                    }
                    if (act1.getContent() != null && act1.getContent().getData().getMimeType() == 1 && Utils.isNoEmpty(act1.getContent().getData().getData())) {
                        if (act1.getContent().getData().getData().contains(str)) {
                            isRemove = false;
                        }
                    }
                    if (isRemove) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            }
            // The filtered result replaces titles, while acts itself is left whole for the next
            // refresh.
            initData(acts1);
            actAdapter.setTitleList((ArrayList<ActTitle>) titles);
            if (actAdapter.getGroupCount() > 0) {
                actListview.expandGroup(actAdapter.getGroupCount() - 1);
            }
        }
    }


    /**
     * Advances the read state when an item is opened: 0 to 1, 4 to 5, 6 to 7, 8 to 9; any other
     * state stays. The new value is set in memory and redrawn at once, and the database write runs
     * on IatApplication.executorService, which is skipped when that is null.
     */
    private void setReaded(final Content content) {
        if (content.getReaded() == 0) {
            content.setReaded(1);
            if (actAdapter != null) {
                actAdapter.setTitleList((ArrayList<ActTitle>) titles);
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    content.setReaded(iApp.getEachDBManager(), 1);
                }
            };
            if (IatApplication.executorService != null) {
                IatApplication.executorService.execute(r);
            }
        } else if (content.getReaded() == 4) {
            content.setReaded(5);
            if (actAdapter != null) {
                actAdapter.setTitleList((ArrayList<ActTitle>) titles);
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    content.setReaded(iApp.getEachDBManager(), 5);
                }
            };
            if (IatApplication.executorService != null) {
                IatApplication.executorService.execute(r);
            }
        } else if (content.getReaded() == 6) {
            content.setReaded(7);
            if (actAdapter != null) {
                actAdapter.setTitleList((ArrayList<ActTitle>) titles);
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    content.setReaded(iApp.getEachDBManager(), 7);
                }
            };
            if (IatApplication.executorService != null) {
                IatApplication.executorService.execute(r);
            }
        } else if (content.getReaded() == 8) {
            content.setReaded(9);
            if (actAdapter != null) {
                actAdapter.setTitleList((ArrayList<ActTitle>) titles);
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    content.setReaded(iApp.getEachDBManager(), 9);
                }
            };
            if (IatApplication.executorService != null) {
                IatApplication.executorService.execute(r);
            }
        }
    }


    /**
     * Sends request code 200002 with the data id and writes the result to f. Both callbacks clear
     * isDown, so a later tap can check the size again or start a new download.
     */
    private void downFile(File f, final Content content) {
        HashMap<String, Object> reqP = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(content.getData().getDataId()).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, reqP, f, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setDown(false);
            }

            @Override
            public void onFailed() {
                content.setDown(false);
            }
        });
    }

    /**
     * Resets the no-download flag on acts11 when it is set, clears the members held on the current
     * course, and unregisters from EventBus to match the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Course.current != null && acts11 != null) {
            for (int i = 0; i < acts11.size(); i++) {
                acts11.get(i).setNoDown(false);
            }
        }
        if (Course.current != null) {
            Course.current.clearMembers();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type, detail and message open other screens only for online courses; term id 0 shows a toast
     * instead. All resets both filters and their labels but keeps the search text, so refreshData
     * may still filter by it.
     */
    @OnClick({R.id.type2, R.id.img_back, R.id.detail, R.id.msg, R.id.search_btn2, R.id.all2
            , R.id.lesson2, R.id.status2, R.id.img_back2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.type2:
                if (Course.current.getTermId() == 0) {
                    ToastUtils.showShortToast(getString(R.string.local_no_data));
                    return;
                }
                Intent intent2 = new Intent(this, DataListActivity.class);
                startActivity(intent2);
                break;
            case R.id.img_back2:
            case R.id.img_back:
                finish();
                break;
            case R.id.detail:
                if (Course.current.getTermId() == 0) {
                    ToastUtils.showShortToast(getString(R.string.local_no_detail));
                    return;
                }
                Intent intent3 = new Intent(this, CourseDetailActivity.class);
                startActivity(intent3);
                break;
            case R.id.msg:
                if (Course.current.getTermId() == 0) {
                    ToastUtils.showShortToast(getString(R.string.local_no_chat));
                    return;
                }
                Intent intent1 = new Intent(this, ChatActivity.class);
                startActivity(intent1);
                break;
            case R.id.search_btn2:
                refreshData(seaData);
                break;
            case R.id.all2:
                all2.setTextColor(Color.parseColor("#00A2FF"));

                statusType = 1;
                statusTv2.setTextColor(Color.parseColor("#444444"));
                statusTv2.setText(getString(R.string.status));
                statusIv2.setImageResource(R.drawable.s_down);

                lessonType = 1;
                lessonTv2.setTextColor(Color.parseColor("#444444"));
                lessonTv2.setText(getString(R.string.screen));
                lessonIv2.setImageResource(R.drawable.s_down);

                refreshData(seaData);
                break;
            case R.id.lesson2:
                lessonIv2.setImageResource(R.drawable.s_up);
                showLessonPop(view);
                break;
            case R.id.status2:
                statusIv2.setImageResource(R.drawable.s_up);
                showStatusPop(view);
                break;
        }
    }

    /**
     * Builds a non-cancelable dialog 200 dp wide in the Dialog_FS style on the activity that
     * AppManager reports as current, so only the handler's dismiss closes it.
     */
    private void loadDialog() {
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(AppManager.getAppManager().currentActivity());
        View v = inflater.inflate(R.layout.load_dialog, null);
        qdialog.setContentView(v);
        qdialog.setCanceledOnTouchOutside(false);
        qdialog.setCancelable(false);
        Window dialogWindow = qdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = Utils.dp2px(200, this);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        qdialog.show();
    }

    /**
     * Holds the activity weakly and ignores messages once it has been collected. Message 3 closes
     * the load dialog and builds the list; message 4 shows a failure toast and closes the dialog.
     */
    private class MyHandler extends Handler {
        private WeakReference<UnderActActivity> activityWeakReference;

        public MyHandler(UnderActActivity Activity) {
            activityWeakReference = new WeakReference<>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UnderActActivity a = activityWeakReference.get();

            if (a != null) {
                if (msg.what == 3) {
                    System.out.println("************3333");
                    if (qdialog != null) {
                        qdialog.dismiss();
                    }
                    // When the user has typed while loading, refreshData applies the text and the
                    // current filters instead of the plain build.
                    if (Utils.isNoEmpty(seaData)) {
                        refreshData(seaData);
                    } else {
                        initNetActs();
                    }
                }
                if (msg.what == 4) {
                    ToastUtils.showShortToast("数据获取失败");
                    if (qdialog != null) {
                        qdialog.dismiss();
                    }
                }
            }
        }
    }
}
