/*
 * Runs the course tab, which shows a list of current-term entries, a past-course list that can be
 * filtered by term, and a week-by-week timetable pager. The current list lives in the shared
 * courses field. It is filled from fixed placeholder rows, classroom entries saved in ips.json,
 * term-0 courses from the local database, UDP broadcast replies and the school server's lesson
 * list. RefreshThread repeats the broadcast and the server query. Each round posts message 5, and
 * MyHandler then rebuilds, sorts and hands the list to the adapter on the UI thread. A chat client
 * connects when a session exists and reconnects through message 12.
 */
package cn.cyronex.iat3.course;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.InputIp;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.bean.SyncTime;
import cn.cyronex.iat3.bean.Term;
import cn.cyronex.iat3.course.adapter.CourseTableVPAdapter;
import cn.cyronex.iat3.course.adapter.CurrCourseListAdapter;
import cn.cyronex.iat3.course.adapter.PastCourseListAdapter;
import cn.cyronex.iat3.course.adapter.TermChooseListAdapter;
import cn.cyronex.iat3.course.bean.TermBean;
import cn.cyronex.iat3.course.callback.AddCourseCallBack;
import cn.cyronex.iat3.course.callback.BackCallBack;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.callback.DeleteCallBack;
import cn.cyronex.iat3.course.callback.FindCourseCallBack;
import cn.cyronex.iat3.course.callback.LocalCourseCallBack;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.course.utils.P2PChatCLient;
import cn.cyronex.iat3.home.GoodCourseListActivity;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.DataChangeEvent;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

/**
 * <p>类名：CourseFragment</p>
 * <p>功能描述：首页课程展示界面</p>
 */
public class CourseFragment extends Fragment implements FindCourseCallBack, View.OnClickListener {

    @InjectView(R.id.courseTable)
    ImageView courseTable;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.curr_course)
    TextView currCourse;
    private int currHis = 1;//1为本学期，2为往期
    @InjectView(R.id.his_course)
    TextView hisCourse;
    @InjectView(R.id.curr_list)
    ListView currList;
    @InjectView(R.id.courseTable_vp)
    ViewPager courseTableVp;//首页顶部切换控件
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.add_course)
    TextView addCourse;
    @InjectView(R.id.past_list)
    ListView pastList;

    /**
     * Rebuilt on each switch to the past tab and on each term filter change, so it holds a
     * snapshot of HomePageFragment's past courses at that moment.
     */
    private PastCourseListAdapter adapter3;
    /**
     * Receives either courses itself (courseType 0) or a filtered copy made by courseRefresh.
     */
    private CurrCourseListAdapter adapter;
    /**
     * Created in setAdapter. Once it exists, later setAdapter(0) calls only notify it.
     */
    private CourseTableVPAdapter adapter2;
    private List<Lesson> currLessons;//首页各列表对象
    /**
     * Pixel height handed to the timetable adapter. It is the real screen height minus 120 dp,
     * minus the navigation bar height when init finds a bar and type is not 2.
     */
    private int scheduleContentH;
    /**
     * Page index the pager jumps to. init computes it as whole weeks since the first Sunday after
     * term start, adjusted by the term-end remainder.
     */
    private int currWeekNum;
    private int screenWidth;
    /**
     * 1 shows all past courses. 2 shows only those whose term id equals termId, with termName on
     * the header.
     */
    private int termType = 1;
    @InjectView(R.id.all_term_tv)
    TextView allTermTv;
    @InjectView(R.id.all_term_iv)
    ImageView allTermIv;
    @InjectView(R.id.all_term)
    LinearLayout allTerm;
    @InjectView(R.id.past_layout)
    LinearLayout pastLayout;
    private TermChooseListAdapter adapter4;
    private String termName;
    /**
     * Term entries for the popup. The list grows across popups, skips beans that contains()
     * already reports, and never takes the current term.
     */
    private List<TermBean> termNames;
    @InjectView(R.id.top2)
    LinearLayout top2;
    private IatApplication iApp;//全局数据对象
    @InjectView(R.id.course_pr)
    ProgressBar coursePr;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    private long courseLastTime;
    /**
     * Loop condition of RefreshThread. It is set before the thread starts in onCreateView and
     * cleared in onDestroy, and it is checked only between rounds.
     */
    private boolean isRun;
    private Dialog qdialog;
    private Dialog localDialog;
    private Dialog addDialog;
    private Dialog delDialog;
    /**
     * Point at the input fields of whichever add or edit dialog last set them. onActivityResult
     * writes scanned values into them, so they must be set before a scan starts.
     */
    private EditText room_ip;
    private EditText roomname;
    private Dialog backDialog;
    private DatagramSocket udpSocket;
    /**
     * Static reference passed to MyHandler as the object its weak reference watches.
     */
    public static CourseFragment current;//当前Fragment
    /**
     * Shared between the UI thread and background threads (RefreshThread through doUdp, and server
     * callbacks). Several of its writers lock the fragment's monitor.
     */
    private List<Course> courses;//课程列表
    /**
     * Filter used by courseRefresh. 0 keeps all entries, 1 drops list-type-5 entries of course
     * type 18001, and 2 drops those of course type 18000. Any other value leaves the adapter
     * untouched.
     */
    public int courseType;
    private Date termStartDate;
    private Date termEndDate;
    /**
     * Number of timetable pages, computed in init from term start and end.
     */
    private int weekNum;
    /**
     * Term chosen in the past-term popup. refreshData uses it when termType is 2.
     */
    private long termId;
    private RefreshThread rthread;
    private List<Term> terms;
    /**
     * Created in onCreateView on the main thread, so its messages run there. Background code posts
     * message 5 to it instead of touching views.
     */
    private Handler handler;//当前上下文消息处理对象
    /**
     * Reused for every connect attempt, the first one and every retry.
     */
    private ConnCallBack callBack2;//连接成功回调
    private P2PChatCLient client2;//即时消息连接客户端对象
    /**
     * Set true when a chat sync page returns fewer than 100 chats, and false on a connection
     * failure.
     */
    private boolean isSyncMsg;
    private boolean running;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, fills the course list once, wires the list listeners, starts RefreshThread
     * and may start the chat connection. Everything after ButterKnife.inject relies on the
     * injected fields being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the host activity's status bar translucent. The flag stays on the activity window
        // after this fragment is gone.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View view = inflater.inflate(R.layout.course_fragment, container, false);
        // Must come before the listener lines below, which would otherwise hit null fields.
        ButterKnife.inject(this, view);
        courseTable.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        currCourse.setOnClickListener(this);
        addCourse.setOnClickListener(this);
        hisCourse.setOnClickListener(this);
        iApp = (IatApplication) getContext().getApplicationContext();
        // Created here on the main thread, so the handler uses the main looper and message 5 from
        // worker threads runs initCurrCourse on the UI thread.
        handler = new MyHandler(current);
        termNames = new ArrayList<>();
        courses = new ArrayList<>();
        running = true;
        // The first build of the list runs directly, before the adapter exists, so placeholders
        // and saved classroom entries show on the first draw. Sorting waits for the first message
        // 5.
        initCurCourse();
        adapter = new CurrCourseListAdapter(getActivity(), iApp);
        // The raw cast works because courses was just created as an ArrayList. The adapter gets
        // the list itself, not a copy.
        adapter.setCourseList((ArrayList) courses);
        currList.setAdapter(adapter);
        running = false;
        currList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on list type. Rows of type 0, 1 and 4 do nothing on tap, 3 opens the
                // add-classroom dialog, 2 starts a classroom lesson and 5 opens the stored course.
                Course course = (Course) ((ListView) parent).getItemAtPosition(position);
                if (course != null && course.getListType() != 0) {
                    if (course.getListType() != 1 && course.getListType() != 4) {
                        if (course.getListType() == 3) {
                            // Opens the dialog in add mode (course is null). onRefresh posts
                            // message 5 so initLocalCourse re-reads ips.json and the new entry
                            // appears.
                            addDialog = getAddDialog(iApp, null, getContext(), new AddCourseCallBack() {
                                @Override
                                public void onRefresh(InputIp inputIp) {
                                    handler.sendEmptyMessage(5);
                                    addDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    addDialog.dismiss();
                                }

                                @Override
                                public void onCustomScan() {
                                    // Uses request code 1. onActivityResult does not check the
                                    // code; it writes the scan result into room_ip and roomname,
                                    // which getAddDialog pointed at this dialog's fields.
                                    Intent intent = new Intent(getContext(), QRScannerActivity.class);
                                    startActivityForResult(intent, 1);
                                }

                            });
                            addDialog.show();
                        }
                        if (course.getListType() == 2) {
                            Persent.current = new Persent();
                            Persent.current.updateCourse(course);
                            if (Persent.current != null) {
                                // Sets the background-lesson flag and closes the chat client.
                                // While the flag is set, message 12 keeps postponing reconnection
                                // and initCurCourse skips the database load.
                                iApp.setBgLesson(true);
                                client2.onDestory();
                                // Checks READ_PHONE_STATE for the app package. Without it,
                                // permission() shows an explanation dialog that requests the
                                // permission and opens the lesson screen only when it is granted.
                                if (getContext().getPackageManager()
                                        .checkPermission(Manifest.permission.READ_PHONE_STATE, "cn.cyronex.iat3")
                                        != PackageManager.PERMISSION_GRANTED) {
                                    permission();
                                } else {
                                    Intent intent = new Intent(getActivity(), PersentLessonActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                        if (course.getListType() == 5) {
                            // isdel 1 marks a course whose files were cleared by the long-press
                            // delete. Tapping such a course offers restore instead of opening it,
                            // and the return keeps it closed.
                            if (course.getIsdel() == 1) {
                                backDialog = Utils.getBackDialog(iApp, 2, getContext(), new BackCallBack() {
                                    @Override
                                    public void onBack() {
                                        // Restore clears isdel on every act that has content and
                                        // then on the course itself. Files deleted earlier are not
                                        // recreated here.
                                        List<Act> acts = course.getActs(iApp.getEachDBManager(), false, false);
                                        for (int i = 0; i < acts.size(); i++) {
                                            Act act = acts.get(i);
                                            if (act != null && act.getContent() != null) {
                                                act.setIsdel(0, iApp.getEachDBManager());
                                            }
                                        }
                                        course.setIsdel(0, iApp.getEachDBManager());
                                        backDialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel() {
                                        backDialog.dismiss();
                                    }
                                });
                                backDialog.show();
                                return;
                            }
                            // Sets the static Course.current before the read-flag update and
                            // directory step that refer to it.
                            Course.current = course;
                            // The read flag is written to the database on the app executor, off
                            // the UI thread. If the executor is null, the flag stays 0.
                            if (Course.current.getReaded() == 0) {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        Course.current.setReaded(1, iApp.getEachDBManager());
                                    }
                                };
                                if (iApp.executorService != null) {
                                    iApp.executorService.execute(runnable);
                                }
                            }
                            // Ensures the per-course folder under the user data path exists. The
                            // delete handlers look for files in its actFile subfolder.
                            Utils.makeDir(iApp.getUserDataPath() + "/" + Course.current.getCourseId());
                            // Course type 18001 opens OnlineActActivity; every other type opens
                            // UnderActActivity.
                            if (Course.current.getCourseType() == 18001) {
                                Intent intent = new Intent(getContext(), OnlineActActivity.class);
                                startActivity(intent);
                                System.out.println("*****************tt1*" + System.currentTimeMillis());
                            } else {
                                Intent intent = new Intent(getContext(), UnderActActivity.class);
                                startActivity(intent);
                            }
                        }

                    }
                }
            }
        });
        currList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {//长按事件
                // Long press acts on two kinds of row. Saved classrooms (isAdd 2, list type 2) get
                // edit and delete, and uncleared list-type-5 courses get a clear dialog. Returning
                // true consumes the press so the tap handler does not also fire.
                Course course = (Course) ((ListView) parent).getItemAtPosition(position);
                if (course != null && course.getIsAdd() == 2 && course.getListType() == 2) {//本地添加列表
                    localDialog = Utils.getLocalDialog(course, iApp, getContext(), new LocalCourseCallBack() {
                        @Override
                        public void onDel() {
                            // Removes only the first entry matching list type, classroom host,
                            // name and isAdd 2. Message 5 then rebuilds the list.
                            for (int i = 0; i < courses.size(); i++) {
                                if (courses.get(i).getListType() == 2 && courses.get(i).getClazzIp().equals(course.getClazzIp()) && courses.get(i).getCourseName().equals(course.getCourseName()) && courses.get(i).getIsAdd() == 2) {
                                    courses.remove(i);
                                    break;
                                }
                            }
                            handler.sendEmptyMessage(5);
                            localDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            localDialog.dismiss();
                        }

                        @Override
                        public void onUpt() {
                            // Edit mode uses Utils.getAddDialog with the course passed in. Its
                            // input fields are looked up by du_ip and du_name in onCustomScan.
                            addDialog = Utils.getAddDialog(iApp, course, getContext(), new AddCourseCallBack() {
                                @Override
                                public void onRefresh(InputIp inputIp) {
                                    // Drops the old row before the rebuild. Saved rows are keyed
                                    // by name plus host, so an edited name or host would otherwise
                                    // leave the stale row beside the new one read from ips.json.
                                    for (int i = 0; i < courses.size(); i++) {
                                        if (courses.get(i).getListType() == 2 && courses.get(i).getClazzIp().equals(course.getClazzIp()) && courses.get(i).getCourseName().equals(course.getCourseName()) && courses.get(i).getIsAdd() == 2) {
                                            courses.remove(i);
                                            break;
                                        }
                                    }
                                    handler.sendEmptyMessage(5);
                                    // Both dialogs close: the edit dialog and the local menu under
                                    // it.
                                    addDialog.dismiss();
                                    localDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    addDialog.dismiss();
                                }

                                @Override
                                public void onCustomScan() {
                                    // onActivityResult fills the fields of this edit dialog.
                                    room_ip = addDialog.findViewById(R.id.du_ip);
                                    roomname = addDialog.findViewById(R.id.du_name);
                                    Intent intent = new Intent(getContext(), QRScannerActivity.class);
                                    startActivityForResult(intent, 1);
                                }

                            });
                            addDialog.show();
                        }
                    });
                    localDialog.show();

                } else if (course != null && course.getListType() == 5 && course.getIsdel() == 0) {//本学期课程列表
                    delDialog = Utils.getDelDialog(iApp, 2, getContext(), new DeleteCallBack() {
                        @Override
                        public void onDel() {
                            // Clearing deletes downloaded files but keeps database rows. Each act
                            // is marked isdel 1 only when at least one of its files existed and
                            // was deleted, while the course is marked isdel 1 in every case.
                            List<Act> acts = course.getActs(iApp.getEachDBManager(), false, false);
                            for (int i = 0; i < acts.size(); i++) {
                                Act act = acts.get(i);
                                if (act != null && act.getContent() != null) {
                                    // Content types 24003 and 24012 hold several contents. Every
                                    // content whose mime type is not 1 maps to a file named
                                    // dataId.ext under userDataPath/courseId/actFile. For example,
                                    // three contents, one of mime type 1 and one whose file is
                                    // missing, give one deleted file and a marked act.
                                    if (act.getContent().getType() == 24003 || act.getContent().getType() == 24012) {
                                        List<Content> contents = act.getContent().getContents(iApp.getEachDBManager());
                                        List<File> files = new ArrayList<>();
                                        for (int j = 0; j < contents.size(); j++) {
                                            if (contents.get(j).getData().getMimeType() != 1) {
                                                File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + contents.get(j).getData().getDataId() + "." + contents.get(j).getData().getData());
                                                if (file.exists()) {
                                                    files.add(file);
                                                }
                                            }
                                        }
                                        if (files.size() > 0) {
                                            for (int k = 0; k < files.size(); k++) {
                                                files.get(k).delete();
                                            }
                                            act.setIsdel(1, iApp.getEachDBManager());
                                        }
                                    } else {
                                        // Single-content acts of mime type 1 are skipped without
                                        // marking. Others lose their one file and are marked only
                                        // if that file existed.
                                        if (act.getContent().getData().getMimeType() == 1) {
                                            continue;
                                        }
                                        File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + act.getContent().getData().getDataId() + "." + act.getContent().getData().getData());
                                        if (file.exists()) {
                                            file.delete();
                                            act.setIsdel(1, iApp.getEachDBManager());
                                        }
                                    }
                                }
                            }
                            // Unlike the past-list handler below, no adapter is notified here. The
                            // next message 5 rebuild passes the list to the adapter again.
                            course.setIsdel(1, iApp.getEachDBManager());
                            ToastUtils.showShortToast(getString(R.string.clear_succ));
                            delDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.show();
                }
                return true;
            }
        });
        // Follows the same open and restore path as list type 5 on the current list. The only
        // difference is that a restore also notifies adapter3, since message 5 does not rebuild
        // this list.
        pastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Course course = (Course) ((ListView) parent).getItemAtPosition(position);
                if (course != null) {
                    if (course.getIsdel() == 1) {
                        backDialog = Utils.getBackDialog(iApp, 2, getContext(), new BackCallBack() {
                            @Override
                            public void onBack() {
                                List<Act> acts = course.getActs(iApp.getEachDBManager(), false, false);
                                for (int i = 0; i < acts.size(); i++) {
                                    Act act = acts.get(i);
                                    if (act != null && act.getContent() != null) {
                                        act.setIsdel(0, iApp.getEachDBManager());
                                    }
                                }
                                course.setIsdel(0, iApp.getEachDBManager());
                                backDialog.dismiss();
                                adapter3.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {
                                backDialog.dismiss();
                            }
                        });
                        backDialog.show();
                        return;
                    }
                    Course.current = course;
                    if (Course.current.getReaded() == 0) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Course.current.setReaded(1, iApp.getEachDBManager());
                            }
                        };
                        if (iApp.executorService != null) {
                            iApp.executorService.execute(runnable);
                        }
                    }
                    Utils.makeDir(iApp.getUserDataPath() + "/" + Course.current.getCourseId());
                    if (Course.current.getCourseType() == 18001) {
                        Intent intent = new Intent(getContext(), OnlineActActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), UnderActActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Uses the same clear logic as the current list's type-5 handler, offered for every past
        // course with isdel 0, followed by a notify of adapter3.
        pastList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Course course = (Course) ((ListView) parent).getItemAtPosition(position);
                if (course != null && course.getIsdel() == 0) {
                    delDialog = Utils.getDelDialog(iApp, 2, getContext(), new DeleteCallBack() {
                        @Override
                        public void onDel() {
                            List<Act> acts = course.getActs(iApp.getEachDBManager(), false, false);
                            for (int i = 0; i < acts.size(); i++) {
                                Act act = acts.get(i);
                                if (act != null && act.getContent() != null) {
                                    if (act.getContent().getType() == 24003 || act.getContent().getType() == 24012) {
                                        List<Content> contents = act.getContent().getContents(iApp.getEachDBManager());
                                        List<File> files = new ArrayList<>();
                                        for (int j = 0; j < contents.size(); j++) {
                                            if (contents.get(j).getData().getMimeType() != 1) {
                                                File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + contents.get(j).getData().getDataId() + "." + contents.get(j).getData().getData());
                                                if (file.exists()) {
                                                    files.add(file);
                                                }
                                            }
                                        }
                                        if (files.size() > 0) {
                                            for (int k = 0; k < files.size(); k++) {
                                                files.get(k).delete();
                                            }
                                            act.setIsdel(1, iApp.getEachDBManager());
                                        }
                                    } else {
                                        if (act.getContent().getData().getMimeType() == 1) {
                                            continue;
                                        }
                                        File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + act.getContent().getData().getDataId() + "." + act.getContent().getData().getData());
                                        if (file.exists()) {
                                            file.delete();
                                            act.setIsdel(1, iApp.getEachDBManager());
                                        }
                                    }
                                }
                            }
                            course.setIsdel(1, iApp.getEachDBManager());
                            ToastUtils.showShortToast(getString(R.string.clear_succ));
                            delDialog.dismiss();
                            adapter3.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.show();
                }
                return true;
            }
        });
        // isRun has to be true before start, or the loop exits at once.
        isRun = true;
        rthread = new RefreshThread();
        rthread.start();
        // Connection callback shared by every connect call. On success it syncs chat history and
        // registers handlers for message ids 101012, 101014 and 101015. Both failure paths close
        // the client and schedule message 12, 10 s later during a background lesson and 5 s later
        // otherwise. onFaile2 does nothing.
        callBack2 = new ConnCallBack() {
            @Override
            public void onConSuccess() {
                syncMsg();
                // Each handler has ProtoCallback decode the payload into the given proto class and
                // passes the result to DataModule to store. Errors are ignored.
                client2.on(101012, new ProtoCallback(CommunalProto.ChatPb.class, new TPCallBack<CommunalProto.ChatPb>() {
                    @Override
                    public void onData(CommunalProto.ChatPb chatPb, byte[] data, File file) {
                        DataModule.instance.updateChat(chatPb, iApp.getEachDBManager());
                    }

                    @Override
                    public void oError(int code) {
                    }
                }));
                client2.on(101014, new ProtoCallback(CommunalProto.PushQushChat.class, new TPCallBack<CommunalProto.PushQushChat>() {
                    @Override
                    public void onData(CommunalProto.PushQushChat pushQushChat, byte[] data, File file) {
                        DataModule.instance.updateQushChat(pushQushChat, iApp.getEachDBManager());
                    }

                    @Override
                    public void oError(int code) {
                    }
                }));
                client2.on(101015, new ProtoCallback(CommunalProto.PushNewDataRes.class, new TPCallBack<CommunalProto.PushNewDataRes>() {
                    @Override
                    public void onData(CommunalProto.PushNewDataRes pushNewDataRes, byte[] data, File file) {
                        // Any push marks courses unfinished. Type 1 also marks acts, type 2 marks
                        // acts and answers, and any other type marks only notices.
                        iApp.getSysConfig().setCourseFinish(false);
                        if (pushNewDataRes.getType() == 1) {
                            iApp.getSysConfig().setActFinish(false);
                        } else if (pushNewDataRes.getType() == 2) {
                            iApp.getSysConfig().setActFinish(false);
                            iApp.getSysConfig().setAnswerFinish(false);
                        } else {
                            iApp.getSysConfig().setNoticeFinish(false);
                        }
                    }

                    @Override
                    public void oError(int code) {
                    }
                }));
            }

            @Override
            public void onFaile() {
                isSyncMsg = false;
                if (client2 != null) {
                    client2.onDestory();
                }
                if (handler != null) {
                    if (iApp.isBgLesson()) {
                        handler.sendEmptyMessageDelayed(12, 10000);
                    } else {
                        handler.sendEmptyMessageDelayed(12, 5000);
                    }
                }
            }

            @Override
            public void onFaile2() {

            }

            @Override
            public void onChatFaile() {
                isSyncMsg = false;
                if (client2 != null) {
                    client2.onDestory();
                }
                if (handler != null) {
                    if (iApp.isBgLesson()) {
                        handler.sendEmptyMessageDelayed(12, 10000);
                    } else {
                        handler.sendEmptyMessageDelayed(12, 5000);
                    }
                }
            }
        };
        client2 = new P2PChatCLient(iApp);
        // Connects only when not already connected, a school address is set, no background lesson
        // is running and a session exists. With no session, message 12 retries after 10 s. No
        // retry is scheduled when the school address is empty or a background lesson is running.
        if (!iApp.isP2pChatCon()) {
            if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                if (!iApp.isBgLesson()) {
                    if (Utils.isNoEmpty(iApp.getmSession())) {
                        client2.connect(callBack2);
                        System.out.println("******loginp2ponres");
                    } else {
                        handler.sendEmptyMessageDelayed(12, 10000);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Callable from background threads, because the change is posted to the UI thread. Nothing
     * happens when the fragment is detached or the view binding has been reset.
     */
    public void showPr() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coursePr != null && coursePr.getVisibility() == View.GONE) {
                    coursePr.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the explanation dialog on AppManager's current activity; back and outside touch cannot
     * cancel it. The ziliao button only closes it. The close button runs
     * PermissonUtil.checkPermission for READ_PHONE_STATE, opening PersentLessonActivity when
     * granted and showing a toast on failure. The dialog width is the screen width minus 300 px.
     */
    public void permission() {//权限申请
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.no_code_dialog, null);
        TextView ziliaoView = view.findViewById(R.id.ziliao);
        TextView closeView = view.findViewById(R.id.close);
        ziliaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qdialog.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissonUtil.checkPermission(getActivity(), new PermissionListener() {
                    @Override
                    public void havePermission() {
                        Intent intent = new Intent(getActivity(), PersentLessonActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void requestPermissionFail() {
                        ToastUtils.showShortToast("获取手机识别码权限失败");
                    }
                }, Manifest.permission.READ_PHONE_STATE);

                qdialog.dismiss();

            }
        });
        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(false);
        qdialog.setCancelable(false);
        WindowManager.LayoutParams lp = qdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = iApp.getScreenWidth() - 300; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    /**
     * Mirror of showPr. It hides the progress bar on the UI thread, and only when the bar is
     * visible.
     */
    public void hidePr() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coursePr != null && coursePr.getVisibility() == View.VISIBLE) {
                    coursePr.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Builds the add or edit dialog for classroom entries kept in ips.json but does not show it,
     * and repoints room_ip and roomname at its own fields. Save re-reads the file, validates the
     * typed address, rejects entries already present and writes the list back before calling
     * onRefresh. Cancel hides the keyboard and calls onCancel.
     */
    private Dialog getAddDialog(IatApplication iApp, final Course course, final Context context, final AddCourseCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.Dialog_FS);
        View view = LayoutInflater.from(context).inflate(R.layout.add_local_dialog, null);
        TextView save = view.findViewById(R.id.save);
        room_ip = view.findViewById(R.id.class_room_ip);
        roomname = view.findViewById(R.id.class_room_name);
        TextView sm = view.findViewById(R.id.saomiao);
        sm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onCustomScan();
            }
        });
        TextView cancel = view.findViewById(R.id.cancel);
        // Edit mode prefills "ip:port" and the name. Add mode leaves both fields empty.
        if (course != null) {
            save.setText(getString(R.string.update));
            room_ip.setText(course.getClazzIp() + ":" + course.getClazzPort());
            roomname.setText(course.getCourseName());
        } else {
            save.setText(getString(R.string.add));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//取消按钮添加点击事件，关闭当前对话框
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(room_ip.getWindowToken(), 0);
                callBack.onCancel();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {///保存按键添加点击事件
                // The file is read fresh on each save, so entries written since the dialog opened
                // are kept. Entries already present according to contains are skipped.
                List<InputIp> ips = new ArrayList<>();
                String path = iApp.getUserDataPath() + "/ips.json";
                if (!new File(path).exists()) {
                    Utils.makeFile(path);
                }
                try {
                    String jsonStr = Utils.readFile(path);
                    if (Utils.isNoEmpty(jsonStr)) {
                        JSONArray array = new JSONArray(jsonStr);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.getJSONObject(i);
                            // Entries with a missing or empty courseName get the no_name_course
                            // string. conTime defaults to 0 when missing.
                            InputIp ip = new InputIp(ob.optString("ip"), ob.optString("courseName") != null && !TextUtils.isEmpty(ob.optString("courseName")) ? ob.optString("courseName") : getString(R.string.no_name_course), ob.optLong("conTime"));
                            if (!ips.contains(ip)) {
                                ips.add(ip);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String Ip = room_ip.getText().toString(); //获取EditRext控件输入的IP地址
                String name = roomname.getText().toString();//获取EditText控件输入的名称
                if (course == null) {
                    // A plain address accepted by isIP gets port 1234 appended, so input "H" is
                    // stored as "H:1234". Input accepted by isIP2 is stored as typed. Both are
                    // then checked against the entries from the file.
                    if (Utils.isIP(Ip)) {
                        InputIp ip = new InputIp(Ip + ":1234", name == null || TextUtils.isEmpty(name) ? getString(R.string.no_name_course) : name, 0);
                        if (ips.contains(ip)) {
                            ToastUtils.showShortToast(getString(R.string.ip_have));
                            // A duplicate keeps the dialog open and does not call onRefresh.
                            return;
                        }
                        ips.add(ip);
                        saveIps(ips, iApp);
                        callBack.onRefresh(ip);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(room_ip.getWindowToken(), 0);
                    } else if (Utils.isIP2(Ip)) {
                        InputIp ip = new InputIp(Ip, name == null || TextUtils.isEmpty(name) ? getString(R.string.no_name_course) : name, 0);
                        if (ips.contains(ip)) {
                            ToastUtils.showShortToast(getString(R.string.ip_have));
                            return;
                        }
                        ips.add(ip);
                        saveIps(ips, iApp);
                        callBack.onRefresh(ip);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(room_ip.getWindowToken(), 0);
                    } else {
                        // Input that matches neither check is cleared and marked with an error,
                        // and nothing is saved.
                        room_ip.setError(getString(R.string.input_correct_ip));
                        room_ip.setText("");
                    }
                } else {
                    // In edit mode, if the new entry is not already stored, the first stored entry
                    // whose host part (before the colon) equals the course's clazzIp gets the new
                    // address and name. The course object is updated to match. If no stored entry
                    // matches, the file is rewritten unchanged and onRefresh still runs.
                    if (Utils.isIP(Ip)) {
                        InputIp ip = new InputIp(Ip + ":1234", name == null || TextUtils.isEmpty(name) ? getString(R.string.no_name_course) : name, 0);
                        if (!ips.contains(ip)) {
                            for (int j = 0; j < ips.size(); j++) {
                                if (ips.get(j).getIp().split(":")[0].equals(course.getClazzIp())) {
                                    ips.get(j).setIp(ip.getIp());
                                    course.setClazzIp(ip.getIp());
                                    ips.get(j).setCourseName(ip.getCourseName());
                                    course.setCourseName(ip.getCourseName());
                                    break;
                                }
                            }
                            saveIps(ips, iApp);
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(room_ip.getWindowToken(), 0);
                            callBack.onRefresh(null);
                        } else {
                            // A duplicate here only shows a toast and leaves the dialog open.
                            ToastUtils.showShortToast(getString(R.string.ip_have));
                        }
                    } else if (Utils.isIP2(Ip)) {
                        InputIp ip = new InputIp(Ip, name == null || TextUtils.isEmpty(name) ? getString(R.string.no_name_course) : name, 0);
                        if (!ips.contains(ip)) {
                            for (int j = 0; j < ips.size(); j++) {
                                if (ips.get(j).getIp().split(":")[0].equals(course.getClazzIp())) {
                                    ips.get(j).setIp(ip.getIp());
                                    course.setClazzIp(ip.getIp());
                                    ips.get(j).setCourseName(ip.getCourseName());
                                    course.setCourseName(ip.getCourseName());
                                    break;
                                }
                            }
                            saveIps(ips, iApp);
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(room_ip.getWindowToken(), 0);
                            callBack.onRefresh(null);
                        } else {
                            ToastUtils.showShortToast(getString(R.string.ip_have));
                        }
                    } else {
                        room_ip.setError(getString(R.string.input_correct_ip));
                        room_ip.setText("");
                    }
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The dialog width is the screen width minus 400 px.
        lp.width = iApp.getScreenWidth() - 400; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Rewrites ips.json from scratch with ip, courseName and conTime for each entry. On a
     * JSONException the error is printed and the write is skipped, leaving the old file as it was.
     */
    private void saveIps(List<InputIp> ips, IatApplication iApp) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0, len = ips.size(); i < len; i++) {
                JSONObject ob = new JSONObject();
                ob.put("ip", ips.get(i).getIp());
                ob.put("courseName", ips.get(i).getCourseName());
                ob.put("conTime", ips.get(i).getConTime());
                array.put(ob);
            }
            String jsonStr = array.toString();
            Utils.writeFile(iApp.getUserDataPath() + "/ips.json", jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes courses to the current-list adapter through the courseType filter. Filtering works on
     * a copy, so the shared list keeps every entry, and the i-- after each removal rechecks the
     * index the next element moved into. For example, with courseType 1 and [A, B, C] where A and
     * B are list type 5 of course type 18001, i=0 removes A, i goes to -1 then 0, B is removed,
     * and [C] remains.
     */
    public void courseRefresh() {
        System.out.println("*****************a" + courses.size());
        if (courseType == 0) {
            adapter.setCourseList((ArrayList) courses);
        } else if (courseType == 1) {
            List<Course> courses2 = new ArrayList<>();
            courses2.addAll(courses);
            for (int i = 0; i < courses2.size(); i++) {
                if (courses2.get(i).getListType() == 5 && courses2.get(i).getCourseType() == 18001) {
                    courses2.remove(i);
                    i--;
                }
            }
            adapter.setCourseList((ArrayList) courses2);
        } else if (courseType == 2) {
            List<Course> courses2 = new ArrayList<>();
            courses2.addAll(courses);
            for (int i = 0; i < courses2.size(); i++) {
                if (courses2.get(i).getListType() == 5 && courses2.get(i).getCourseType() == 18000) {
                    courses2.remove(i);
                    i--;
                }
            }
            adapter.setCourseList((ArrayList) courses2);
        }
    }

    /**
     * Without a school address, the timetable button and the back button are hidden. With one,
     * nothing changes here.
     */
    public void refresh() {
        if (!Utils.isNoEmpty(iApp.getSchoolIp())) {
            courseTable.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
        }
    }

    /**
     * Needs periods, rooms, courses and lessons from HomePageFragment.current all to be non-empty;
     * otherwise it only shows a toast. A new pager adapter is built when none exists or when type
     * is 1 or 2, while type 0 with an existing adapter only notifies it. init runs first because
     * the adapter constructor takes the week count, content height and term start that init
     * computes.
     */
    public void setAdapter(int type) {
        currLessons = HomePageFragment.current.getLessonList();
        if (HomePageFragment.current.getPeriodList().size() > 0 && HomePageFragment.current.getRoomList().size() > 0 && HomePageFragment.current.getCourseList().size() > 0 && currLessons.size() > 0) {
            if (adapter2 == null || type == 1 || type == 2) {
                init(type);
                adapter2 = new CourseTableVPAdapter(HomePageFragment.current.getPeriodList(), HomePageFragment.current.getRoomList(), HomePageFragment.current.getCourseList(), currLessons, weekNum, getContext(), screenWidth, scheduleContentH, termStartDate);
                courseTableVp.setAdapter(adapter2);
                courseTableVp.setCurrentItem(currWeekNum);
            } else {
                adapter2.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showShortToast(getString(R.string.curr_no_course));
        }
    }

    /**
     * Calls Display.getRealMetrics through reflection. On any exception it returns a height of 0.
     */
    private int getRealScreenHeight() {
        int realHeight = 0;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, metrics);
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * Starts from the framework's config_showNavigationBar value, then lets overrides win. System
     * property qemu.hw.mainkeys "1" or setting navigationbar_is_min 1 means no bar, and mainkeys
     * "0" means a bar. The setting is read from Settings.System below API 21 and from
     * Settings.Global at API 21 and up. Any exception keeps the framework value.
     */
    private boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getContext().getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            int navBarIsMin = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                navBarIsMin = Settings.System.getInt(getContext().getContentResolver(),
                        "navigationbar_is_min", 0);
            } else {
                navBarIsMin = Settings.Global.getInt(getContext().getContentResolver(),
                        "navigationbar_is_min", 0);
            }
            if ("1".equals(navBarOverride) || 1 == navBarIsMin) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Resource entry name that isNavigationBarExist matches against the window's decor children.
     */
    private static final String NAVIGATION = "navigationBarBackground";

    /**
     * Reports a bar only when a direct child of the decor view has the resource entry name
     * navigationBarBackground. Children with id -1 (View.NO_ID) are skipped before
     * getResourceEntryName, which throws for ids with no resource.
     */
    public static boolean isNavigationBarExist(@NonNull Activity activity) {
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                if (vp.getChildAt(i).getId() != -1
                        && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cache for isAllScreenDevice, shared by all instances. Once it is set, the result is kept for
     * the life of the process.
     */
    private static volatile boolean mHasCheckAllScreen;
    private static volatile boolean mIsAllScreenDevice;

    /**
     * Treats a display as all-screen when its long side divided by its short side is at least
     * 1.97, using the real size including system bars. For example, 1080 x 2160 gives 2.0 (true)
     * and 1080 x 1920 gives about 1.78 (false). Below API 21 the answer is false. The first call
     * decides for all later calls, including when the window manager is null.
     */
    public static boolean isAllScreenDevice(Context context) {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        // 低于 API 21的，都不会是全面屏。。。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width, height;
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        return mIsAllScreenDevice;
    }

    /**
     * Reads the framework dimension navigation_bar_height in pixels, or returns 0 when the
     * resource is absent or the context is null. The value is the configured height whether or not
     * a bar is showing, so callers pair it with a separate presence check.
     */
    public static int getNavigationHeight(Context context) {
        if (null == context)
            return 0;
        int result = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Uses only resultCode 4 with extra "data" equal to "1"; the request code is not checked. The
     * values go into whichever dialog fields room_ip and roomname point to.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4) {
            if (data.getStringExtra("data").equals("1")) {
                room_ip.setText(data.getStringExtra("ip"));
                roomname.setText(data.getStringExtra("name"));
            }
        }
    }

    /**
     * Sets screenWidth and scheduleContentH. When the current term is found, it also sets
     * termStartDate, termEndDate, weekNum and currWeekNum; with no term, these keep their earlier
     * values. Type 2 skips the navigation bar deduction.
     */
    private void init(int type) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        boolean hasNavigationBar = false;
        // On all-screen devices, the vendor check decides how a bar is detected. Other vendors
        // inspect the decor view, while for the matched vendor the setting force_fsg_nav_bar 0
        // means a bar is shown. Devices that are not all-screen use checkDeviceHasNavigationBar.
        if (isAllScreenDevice(getContext())) {
            if (!isMIUI()) {
                hasNavigationBar = isNavigationBarExist(getActivity());
            } else {
                int value = Settings.Global.getInt(getContext().getContentResolver(), "force_fsg_nav_bar", 0);
                if (value == 0) {
                    hasNavigationBar = true;
                }
            }
        } else {
            hasNavigationBar = checkDeviceHasNavigationBar();
        }

        int tmpNavigationBarHeight = getNavigationHeight(getActivity());
        int totalHeight = getRealScreenHeight();
        // Example: a real height of 2340 px, 120 dp equal to 360 px at density 3, and a 130 px bar
        // give 2340 - 360 - 130 = 1850 px.
        scheduleContentH = totalHeight - Utils.dp2px(120f, getContext());
        if (hasNavigationBar && type != 2) {
            scheduleContentH -= tmpNavigationBarHeight;
        } else {
            scheduleContentH -= 0;
        }
        Term term = HomePageFragment.current.getTerm(iApp.getCurrTermId());
        Calendar calendar = Calendar.getInstance();
        Calendar calendarPair = Calendar.getInstance();
        if (term != null) {
            termStartDate = new Date(term.getTermStaDate());
            termEndDate = new Date(term.getTermEndDate());
            calendar.setTime(termStartDate);
            calendarPair.setTime(termEndDate);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 8 minus it moves to
            // the first Sunday after the start. A Monday start (2) moves 6 days and a Sunday start
            // (1) moves 7. The time of day is kept.
            calendar.add(Calendar.DATE, 8 - calendar.get(Calendar.DAY_OF_WEEK));
            long between = (calendarPair.getTime().getTime() - calendar.getTime().getTime());//得到两者的毫秒数
            // The week count is the number of whole weeks from that Sunday to term end, plus 1
            // when the gap is an exact number of weeks and plus 2 otherwise. For example, a gap of
            // 20 days gives 2 whole weeks with 6 days left, so weekNum is 4; a gap of 21 days
            // gives 3 + 1 = 4.
            long remainder = between % (7 * 24 * 60 * 60 * 1000L);
            weekNum = (int) (between / 1000 / 60 / 60 / 24 / 7);
            if (remainder == 0) weekNum += 1;
            else weekNum += 2;
            // Counts whole weeks from that Sunday to now, plus 1 unless the term-end remainder
            // above was zero; the remainder used is the term's, not today's. For example, 10 days
            // after that Sunday with a non-zero remainder gives 1 + 1 = 2. Up to a week before
            // that Sunday, the division truncates toward zero and gives 0.
            currWeekNum = (int) ((System.currentTimeMillis() - calendar.getTime().getTime()) / 1000 / 60 / 60 / 24 / 7);
            if (remainder == 0) currWeekNum += 0;
            else currWeekNum += 1;
        }
    }

    /**
     * True only when Build.MANUFACTURER equals one fixed vendor string, ignoring case.
     */
    public static boolean isMIUI() {
        final String manufacturer = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empties the shared list. The next initCurCourse puts the placeholder rows back.
     */
    public void clearCourses() {
        courses.clear();
    }

    /**
     * Rebuilds the current list in place without clearing it, relying on conCourse to skip rows
     * already there. Placeholders with ids "0", "-1" and "-3" go to indices 0 to 2. Saved
     * classrooms are inserted at index 2, and the "-4" row at 3 plus their count. Example on an
     * empty list with saved entries L1 and L2: [0, -1, -3], then [0, -1, L1, -3], then [0, -1, L2,
     * L1, -3], and "-4" at index 5 gives [0, -1, L2, L1, -3, -4].
     */
    private void initCurCourse() {
        System.out.println("************************initcur1"+courses.size());
        Course course0 = new Course();
        course0.setCourseId("0");
        course0.setListType(0);
        if (!conCourse(course0)) {
            courses.add(0, course0);
        }
        Course course = new Course();
        course.setCourseId("-1");
        course.setListType(1);
        if (!conCourse(course)) {
            courses.add(1, course);
        }
        Course course2 = new Course();
        course2.setCourseId("-3");
        course2.setListType(3);
        if (!conCourse(course2)) {
            courses.add(2, course2);
        }
        int index = initLocalCourse();
        Course course3 = new Course();
        course3.setCourseId("-4");
        course3.setListType(4);
        if (!conCourse(course3)) {
            courses.add(3 + index, course3);
        }
        // Drops discovered or server classroom rows (list type 2, not saved locally) that have not
        // been seen for over 8000 ms. That is about one refresh round: a 3 s receive timeout plus
        // a 5 s sleep. The i-- keeps the scan on the element that moved into the gap.
        for (int i = 0; i < courses.size(); i++) {
            Course course1 = courses.get(i);
            if (System.currentTimeMillis() - course1.getLastTime() > 4000 * 2 && course1.getIsAdd() != 2 && course1.getListType() == 2) {
                courses.remove(i);
                i--;
            }
        }
        // If any such classroom rows remain, the row at index 1 is removed. After sorting, that is
        // normally the list-type-1 placeholder, which the next call re-adds at index 1 because
        // conCourse no longer finds it.
        int i = 0;
        for (int j = 0; j < courses.size(); j++) {
            if (courses.get(j).getIsAdd() != 2 && courses.get(j).getListType() == 2) {
                i++;
            }
        }
        if (i > 0) {
            courses.remove(1);
        }
        // Skipped during a background lesson or when the database manager is null. Loads courses
        // with term_id "0" and status3 other than "3" as list type 5. Each gets its lessons in
        // seq_num order, with haveVideo set when a lesson_video row exists. Courses already listed
        // are not added again, but conCourse replaces their lessons when the count differs.
        if (!iApp.isBgLesson() && iApp.getEachDBManager()!=null) {
            Cursor cursor = iApp.getEachDBManager().rawQuery("course", null, "term_id = ? and status3 != ?", new String[]{"0", "3"}, null, null);
            while (cursor.moveToNext()) {
                Course course1 = new Course(cursor, iApp.getEachDBManager());
                course1.setListType(5);
                List<Lesson> lessonList = new ArrayList<>();
                Cursor cursor1 = iApp.getEachDBManager().rawQuery("lesson", null, "course_id = ?", new String[]{course1.getCourseId()}, "seq_num asc", null);
                while (cursor1.moveToNext()) {
                    Lesson lesson = new Lesson(cursor1);
                    Cursor cursor2 = iApp.getEachDBManager().rawQuery("lesson_video", null, "lesson_id = ?", new String[]{lesson.getLessonId()}, null, null);
                    if (cursor2.getCount() > 0) {
                        lesson.setHaveVideo(true);
                    }
                    lessonList.add(lesson);
                    cursor2.close();
                }
                cursor1.close();
                course1.setLessonList(lessonList, 0);
                if (!conCourse(course1)) {
                    courses.add(course1);
                }
            }
            cursor.close();
        }

    }

    /**
     * Reads ips.json, creating it when missing, into unique InputIp entries. Each entry is
     * inserted as a saved classroom row: list type 2, isAdd 2, course id = name + host, with host
     * and port split at the colon. Returns the number of entries read, including ones already in
     * the list; initCurCourse uses it to place the "-4" row.
     */
    private int initLocalCourse() {
        List<InputIp> ips = new ArrayList<>();
        String path = iApp.getUserDataPath() + "/ips.json";
        if (!new File(path).exists()) {
            Utils.makeFile(path);
        }
        try {
            String jsonStr = Utils.readFile(path);
            if (Utils.isNoEmpty(jsonStr)) {
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject ob = array.getJSONObject(i);
                    InputIp ip = new InputIp(ob.optString("ip"), ob.optString("courseName") != null && !TextUtils.isEmpty(ob.optString("courseName")) ? ob.optString("courseName") : getString(R.string.no_name_course), ob.optLong("conTime"));
                    if (!ips.contains(ip)) {
                        ips.add(ip);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < ips.size(); i++) {
            InputIp inputIp = ips.get(i);
            final Course course = new Course();
            course.setCourseName(inputIp.getCourseName());
            course.setClazzIp(inputIp.getIp().split(":")[0]);
            course.setCourseId(inputIp.getCourseName() + inputIp.getIp().split(":")[0]);
            course.setClazzPort(Integer.parseInt(inputIp.getIp().split(":")[1]));
            course.setListType(2);
            course.setIsAdd(2);
            if (!conCourse(course)) {
                courses.add(2, course);
            }
        }
        return ips.size();
    }

    /**
     * Runs from message 5 on the UI thread. It is synchronized on the fragment, the same monitor
     * as doUdp, courseRefresh2 and the merge in syncClassRoom, so those merges cannot change
     * courses while the list is rebuilt, sorted and handed to the adapter.
     */
    private synchronized void initCurrCourse() {
        initCurCourse();
        sort();
        courseRefresh();
    }

    /**
     * Switches between the list view and the timetable, opens GoodCourseListActivity, and toggles
     * between the current and past tabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Going back from the timetable restores whichever list currHis selects and posts
                // DataChangeEvent 11 on EventBus. Entering the timetable posts 10.
                courseTableVp.setVisibility(View.GONE);
                courseTable.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.GONE);
                title.setText(getString(R.string.course));
                addCourse.setVisibility(View.VISIBLE);
                top2.setVisibility(View.VISIBLE);
                if (currHis == 1) {
                    currList.setVisibility(View.VISIBLE);
                } else {
                    pastLayout.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new DataChangeEvent(11));
                break;
            case R.id.courseTable:
                // setAdapter(0) runs before the pager is shown. If HomePageFragment's data is
                // empty it only shows a toast, but the pager still becomes visible.
                setAdapter(0);
                courseTableVp.setVisibility(View.VISIBLE);
                currList.setVisibility(View.GONE);
                top2.setVisibility(View.GONE);
                pastLayout.setVisibility(View.GONE);
                imgBack.setVisibility(View.VISIBLE);
                courseTable.setVisibility(View.GONE);
                title.setText(getString(R.string.school_timetable));
                addCourse.setVisibility(View.GONE);
                EventBus.getDefault().post(new DataChangeEvent(10));
                break;
            case R.id.add_course:
                // Without a school address, only a toast is shown.
                if (!Utils.isNoEmpty(iApp.getSchoolIp())) {
                    ToastUtils.showShortToast(getString(R.string.local_no_course));
                    return;
                }
                Intent intent = new Intent(getContext(), GoodCourseListActivity.class);
                startActivity(intent);
                break;
            // The tab buttons swap background drawables and text colours and set currHis, which
            // the back button uses to restore the right list.
            case R.id.curr_course:
                currList.setVisibility(View.VISIBLE);
                pastLayout.setVisibility(View.GONE);
                currCourse.setBackgroundResource(R.drawable.s_course_btn_left_c);
                hisCourse.setBackgroundResource(R.drawable.s_course_btn_right_n);
                currCourse.setTextColor(Color.WHITE);
                hisCourse.setTextColor(Color.parseColor("#00A2FF"));
                currHis = 1;
                break;
            case R.id.his_course:
                currList.setVisibility(View.GONE);
                pastLayout.setVisibility(View.VISIBLE);
                currCourse.setBackgroundResource(R.drawable.s_course_btn_left_n);
                hisCourse.setBackgroundResource(R.drawable.s_course_btn_right_c);
                currCourse.setTextColor(Color.parseColor("#00A2FF"));
                hisCourse.setTextColor(Color.WHITE);
                currHis = 2;
                // Each switch to the past tab builds a new adapter over all past courses from
                // HomePageFragment, with emptyView shown when that list is empty.
                if (HomePageFragment.current != null && HomePageFragment.current.getPastAllCourseList() != null) {
                    adapter3 = new PastCourseListAdapter(getActivity(), HomePageFragment.current.getPastAllCourseList(), R.layout.s_course_item7, iApp);
                    pastList.setAdapter(adapter3);
                    pastList.setEmptyView(emptyView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reached through the click listener that the view injector sets on all_term. The term list is
     * read on the app executor, and message 1 then opens the popup on the UI thread. Nothing
     * happens when the executor is null or the list is null.
     */
    @OnClick(R.id.all_term)
    public void onViewClicked(View view) {//全部学期点击事件
        switch (view.getId()) {
            case R.id.all_term:
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (HomePageFragment.current.getTermList() != null) {
                            terms = HomePageFragment.current.getTermList();
                            handler.sendEmptyMessage(1);
                        }
                    }
                };
                if (iApp.executorService != null) {
                    iApp.executorService.execute(runnable);
                }
                break;
        }
    }

    /**
     * Builds the term popup under the given view each time it opens. "All" is highlighted when
     * termType is 1; otherwise the bean named termName is marked chosen. termNames gains every
     * term except the current one. Picking a term sets termType 2, termName and termId, and
     * picking "All" sets termType 1. Dismissal, by a choice or an outside touch, updates the
     * header and calls refreshData.
     */
    private void showTermPop(View view) {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.s_term_pop, null, false);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView allText = popupView.findViewById(R.id.all_term);
        final ListView termListView = popupView.findViewById(R.id.term_listview);
        if (termType == 1) {
            allText.setTextColor(Color.parseColor("#00A2FF"));
        } else {
            if (Utils.isNoEmpty(termName)) {
                for (int i = 0; i < termNames.size(); i++) {
                    if (termNames.get(i).getName().equals(termName)) {
                        termNames.get(i).setChoosed(true);
                        break;
                    }
                }
            }
        }
        popupView.findViewById(R.id.all_term).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termType = 1;
                allText.setTextColor(Color.parseColor("#00A2FF"));
                for (int j = 0; j < termNames.size(); j++) {
                    termNames.get(j).setChoosed(false);
                }
                adapter4.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        for (int i = 0; i < terms.size(); i++) {
            Term term = terms.get(i);
            if (term.getTermId() != iApp.getCurrTermId()) {
                TermBean bean = new TermBean();
                bean.setTermId(term.getTermId());
                bean.setName(term.getTermName());
                bean.setChoosed(false);
                if (!termNames.contains(bean)) {
                    termNames.add(bean);
                }
            }
        }
        adapter4 = new TermChooseListAdapter(getContext(), termNames, R.layout.s_lesson_item);
        termListView.setAdapter(adapter4);//往期学期选择时listview
        termListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                termType = 2;
                allText.setTextColor(Color.parseColor("#444444"));
                TermBean bean = (TermBean) ((ListView) parent).getItemAtPosition(position);
                for (int i = 0; i < termNames.size(); i++) {
                    termNames.get(i).setChoosed(false);
                }
                bean.setChoosed(true);
                termName = bean.getName();
                termId = bean.getTermId();
                adapter4.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAsDropDown(view, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (termType == 1) {
                    allTermTv.setText(getString(R.string.all));
                    allTermTv.setTextColor(Color.parseColor("#444444"));
                    allTermIv.setImageResource(R.drawable.s_down);
                } else {
                    allTermTv.setText(termName);
                    allTermTv.setTextColor(Color.parseColor("#00A2FF"));
                    allTermIv.setImageResource(R.drawable.s_up_blue);
                }
                refreshData();
            }
        });
    }

    /**
     * Rebuilds adapter3 with all past courses when termType is 1, and otherwise with only those
     * whose term id equals termId. Returns without change when HomePageFragment has no past list.
     */
    private void refreshData() {
        if (HomePageFragment.current.getPastAllCourseList() == null) {
            return;
        }
        if (termType == 1) {
            adapter3 = new PastCourseListAdapter(getActivity(), HomePageFragment.current.getPastAllCourseList(), R.layout.s_course_item7, iApp);
            pastList.setAdapter(adapter3);
        } else {
            List<Course> needData = new ArrayList<>();
            List<Course> oldData = HomePageFragment.current.getPastAllCourseList();
            for (int i = 0; i < oldData.size(); i++) {
                if (oldData.get(i).getTermId() == termId) {
                    needData.add(oldData.get(i));
                }
            }
            adapter3 = new PastCourseListAdapter(getActivity(), needData, R.layout.s_course_item7, iApp);
            pastList.setAdapter(adapter3);
        }
    }


    /**
     * Each loop is one refresh round. It adds 8 to the app's use time, runs syncCourse (which
     * waits out its 3 s receive timeout when the socket opens), then sleeps 5 s. Exceptions are
     * printed and the loop goes on. It stops only when isRun is false at the top of a round.
     */
    private class RefreshThread extends Thread {
        @Override
        public void run() {
            while (isRun) {
                try {
                    iApp.setUseTime(iApp.getUseTime() + 8);
                    syncCourse();
                    sleep(5000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends a chat history request with message id 501013. The start time is the stored
     * SYNC_CHAT/SYNC_COM sync time when the chat table has rows, and the current time when it is
     * empty. Success goes to initChatData, and failure posts message -1.
     */
    private void syncMsg() {
        CommunalProto.SyncChatReq.Builder request = CommunalProto.SyncChatReq.newBuilder();
        Cursor chatCursor = iApp.getEachDBManager().rawQuery("chat", null, null, null, null, null);
        if (chatCursor.getCount() > 0) {
            request.setLastSyncTime(getLastSyncTime(Utils.SYNC_CHAT, Utils.SYNC_COM));
        } else {
            request.setLastSyncTime(System.currentTimeMillis());
        }
        chatCursor.close();
        HashMap<String, Object> hashMap = Utils.centerToBytes(501013, request.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, hashMap, CommunalProto.SyncChatRes.class, new MyHttpUtils.OnDataListener<CommunalProto.SyncChatRes>() {
            @Override
            public void onSuccess(CommunalProto.SyncChatRes message) {
                initChatData(message);
            }

            @Override
            public void onFailed(int error) {
                handler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Scans the app's stored sync times in order. When several match the data id and term id, the
     * last one wins, and 0 is returned when none match. The parameter named termId shadows the
     * field.
     */
    private long getLastSyncTime(int dataId, long termId) {
        List<SyncTime> syncTimes = iApp.getSyncTimes();
        long lastSyncTime = 0;
        for (int k = 0; k < syncTimes.size(); k++) {
            if (syncTimes.get(k).getDataId() == dataId && syncTimes.get(k).getTermId() == termId) {
                lastSyncTime = syncTimes.get(k).getLastSyncTime();
            }
        }
        return lastSyncTime;
    }

    /**
     * A page of 100 or more chats is stored and another request follows. A shorter page is stored
     * and ends the sync with isSyncMsg set true.
     */
    private void initChatData(CommunalProto.SyncChatRes response) {
        if (response.getChatsCount() >= 100) {
            DataModule.instance.updateChats(response, iApp.getEachDBManager());
            syncMsg();
        } else {
            DataModule.instance.updateChats(response, iApp.getEachDBManager());
            isSyncMsg = true;
        }
    }

    /**
     * Appends each current-term course from HomePageFragment that conCourse does not find, then
     * posts message 5 so the UI thread rebuilds the list. It runs on whatever thread calls it,
     * under the fragment's monitor.
     */
    public synchronized void courseRefresh2() {
        if (HomePageFragment.current != null && HomePageFragment.current.getCourseList() != null) {
            for (int i = 0; i < HomePageFragment.current.getCurAllCourseList().size(); i++) {
                if (!conCourse(HomePageFragment.current.getCurAllCourseList().get(i))) {
                    courses.add(HomePageFragment.current.getCurAllCourseList().get(i));
                }
            }
        }
        handler.sendEmptyMessage(5);
    }

    /**
     * Views are nulled here while RefreshThread and the handler keep running until onDestroy.
     * showPr and hidePr check coursePr for null, which covers this window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * One discovery round. It binds UDP port 9530, broadcasts the bytes from
     * Utils.intToByteArray(302025) to port 9529, and hands each reply to doUdp until 3 s pass
     * without one. The finally block closes the socket, posts message 5 and starts syncClassRoom,
     * even when binding fails.
     */
    private void syncCourse() {
        DatagramSocket udpSocket = null;
        try {
            byte[] buffer = new byte[1024];
            byte[] bytes = Utils.intToByteArray(302025);
            udpSocket = new DatagramSocket(9530);
            try {
                udpSocket.setBroadcast(true);
                udpSocket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("255.255.255.255"), 9529));
                udpSocket.setSoTimeout(3000);
                DatagramPacket packet = new DatagramPacket(buffer, 1024);
                // 持续接收广播回应，直到超时抛出异常
                while (true) {
                    udpSocket.receive(packet);
                    doUdp(packet);
                }
            } catch (Exception ex) {
                onExe();
            }
        } catch (Exception ex) {
            onExe();
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
            handler.sendEmptyMessage(5);
            syncClassRoom();
        }

    }

    /**
     * Runs only when a school address is set. It asks the server (message id 501003) for current
     * lessons and merges them as server rows: list type 2, isAdd 1, with the center address and a
     * last-seen time. A row matches an existing entry by non-empty course id, or by host plus port
     * when the entry is not saved locally. A match gets the server id and a fresh time; otherwise
     * the row is appended. Success and failure both set the connection flag and call
     * courseRefresh2.
     */
    private void syncClassRoom() {
        if (Utils.isNoEmpty(iApp.getSchoolIp())) {
            System.out.println("**************************t2");
            HashMap<String, Object> hashMap = Utils.centerToBytes(501003, null);
            MyHttpUtils.getInstance().request(iApp, hashMap, CommunalProto.CurrLessonRes.class, new MyHttpUtils.OnDataListener<CommunalProto.CurrLessonRes>() {
                @Override
                public void onSuccess(CommunalProto.CurrLessonRes response) {
                    iApp.setSvrConn(true);
                    // merged under the fragment's lock, as initCurrCourse sorts the same list on the UI thread
                    synchronized (CourseFragment.this) {
                    for (int m = 0; m < response.getLessonsCount(); m++) {
                        CommunalProto.FindLesson find = response.getLessons(m);
                        final Course course = new Course();
                        course.updateCourse(find, true, find.getHost());
                        course.setId(find.getId());
                        course.setIsAdd(1);
                        course.setListType(2);
                        course.setCenterIp(iApp.getSchoolIp());
                        course.setLastTime(System.currentTimeMillis());
                        boolean isHave = false;
                        for (int i = 0; i < courses.size(); i++) {
                            if ((Utils.isNoEmpty(courses.get(i).getCourseId()) && courses.get(i).getCourseId().equals(course.getCourseId())) || ((courses.get(i).getClazzIp() + courses.get(i).getClazzPort()).equals(course.getClazzIp() + course.getClazzPort()) && courses.get(i).getIsAdd() != 2)) {
                                isHave = true;
                                if (courses.get(i).getId() != course.getId()) {
                                    courses.get(i).setId(course.getId());
                                }
                                courses.get(i).setLastTime(System.currentTimeMillis());
                                break;
                            }
                        }
                        if (!isHave) {
                            courses.add(course);
                        }

                    }
                    }
                    // Records the local receive time next to the server's reported time.
                    iApp.setlTime(System.currentTimeMillis());
                    iApp.setsTime(response.getNow());
                    courseRefresh2();
                }

                @Override
                public void onFailed(int error) {
                    iApp.setSvrConn(false);
                    courseRefresh2();
                }
            });
        }
    }

    /**
     * Reads a 4-byte code from the start of the datagram with Utils.getInt. Only code 302006 is
     * handled, and the remaining dp.getLength() - 4 bytes are parsed as FindLesson. The sender's
     * address becomes the classroom host, and a course id of "0" passes false to updateCourse. A
     * reply matching a listed course by id and list type only refreshes that course's last-seen
     * time; others are appended as discovered rows (isAdd 0). Parse errors are printed and the
     * reply is dropped.
     */
    private synchronized void doUdp(DatagramPacket dp) {
        try {
            byte[] bytes = dp.getData();
            if (bytes.length > 4) {
                InputStream is = new ByteArrayInputStream(bytes);
                int type = Utils.getInt(is);
                if (type == 302006) {
                    byte[] buffer = new byte[dp.getLength() - 4];
                    is.read(buffer);
                    CommunalProto.FindLesson lesson = CommunalProto.FindLesson.parseFrom(buffer);
                    Course course = new Course();
                    course.updateCourse(lesson, !"0".equals(lesson.getCourseId()), dp.getAddress().getHostAddress());
                    course.setIsAdd(0);
                    course.setListType(2);
                    course.setLastTime(System.currentTimeMillis());
                    Course conCourse = conGetCourse(course);
                    if (conCourse == null) {
                        courses.add(course);
                    } else {
                        conCourse.setLastTime(System.currentTimeMillis());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tests membership by course id and list type, with a side effect. When the listed match has a
     * different number of lessons than the given course, the match takes the given lesson list.
     * For example, a listed course with 3 lessons and a fresh database copy with 5 ends up with 5;
     * with equal counts the lists are left alone, even if their contents differ.
     */
    private boolean conCourse(Course course) {
        for (int i = 0; i < courses.size(); i++) {
            if (course.getCourseId().equals(courses.get(i).getCourseId()) && course.getListType() == courses.get(i).getListType()) {
                if (course.getLessonList(false).size() != courses.get(i).getLessonList(false).size()) {
                    courses.get(i).setLessonList(course.getLessonList(false), 0);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match as conCourse and returns the first listed course or null, without
     * touching lessons.
     */
    private Course conGetCourse(Course course) {
        for (int i = 0; i < courses.size(); i++) {
            if (course.getCourseId().equals(courses.get(i).getCourseId()) && course.getListType() == courses.get(i).getListType()) {
                return courses.get(i);
            }
        }
        return null;
    }

    /**
     * FindCourseCallBack hook, called from the catch blocks in syncCourse. It does nothing.
     */
    @Override
    public void onExe() {

    }

    /**
     * Required by FindCourseCallBack; it does nothing.
     */
    @Override
    public void onRefresh(List<Course> courses2) {

    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }


    /**
     * Orders by list type ascending. Within list type 2, rows sort by isAdd: discovered (0), then
     * server (1), then saved (2). Within any other list type, course type 18001 comes first, and
     * equal course types sort by name when both names are non-empty, otherwise they compare equal.
     * Collections.sort is stable, so equal rows keep their order. Example: [type 5 "B", saved type
     * 2, type 0, type 5 "A"] becomes [type 0, saved type 2, type 5 "A", type 5 "B"] when both
     * type-5 rows share a course type.
     */
    private void sort() {
        Collections.sort(courses, new Comparator<Course>() {
            @Override
            public int compare(Course o1, Course o2) {
                if (o1.getListType() == o2.getListType()) {
                    if (o1.getListType() == 2) {
                        if (o1.getIsAdd() > o2.getIsAdd()) {
                            return 1;
                        } else if (o1.getIsAdd() < o2.getIsAdd()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                    if (o1.getCourseType() == o2.getCourseType()) {
                        if (Utils.isNoEmpty(o1.getCourseName()) && Utils.isNoEmpty(o2.getCourseName())) {
                            return o1.getCourseName().compareTo(o2.getCourseName());
                        }
                    } else {
                        if (o1.getCourseType() == 18001) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                } else {
                    if (o1.getListType() > o2.getListType()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Stops RefreshThread after its current round, closes the chat client and drops pending
     * messages, so a delayed message 12 cannot reconnect after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRun = false;
        if (client2 != null) {
            client2.onDestory();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the fragment weakly and ignores messages once the reference is cleared. Message 1
     * opens the term popup under allTerm, and 5 rebuilds the current list. Message 12 reconnects
     * the chat client when no background lesson is running and a session exists, and otherwise
     * re-posts 12 after 10 s. When the client is already connected, 12 does nothing further.
     */
    private class MyHandler extends Handler {

        private WeakReference<CourseFragment> activityWeakReference;

        public MyHandler(CourseFragment courseFragment) {
            activityWeakReference = new WeakReference<>(courseFragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (activityWeakReference.get() != null) {
                if (message.what == 1) {
                    CourseFragment.this.showTermPop(CourseFragment.this.allTerm);
                    allTermIv.setImageResource(R.drawable.s_up);
                }
                if (message.what == 5) {
                    initCurrCourse();
                }
                if (message.what == 12) {
                    if (!iApp.isBgLesson() && Utils.isNoEmpty(iApp.getmSession())) {
                        if (!iApp.isP2pChatCon()) {
                            client2.connect(callBack2);
                            System.out.println("******loginp2phandler");
                        }
                    } else {
                        sendEmptyMessageDelayed(12, 10000);
                    }
                }
            }
        }
    }

}
