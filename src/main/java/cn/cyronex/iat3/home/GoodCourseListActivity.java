/*
 * Shows a paged course list with three tabs (all, favorites, subject) plus a search mode and an
 * invitation-code dialog. Requests go through MyHttpUtils, and course-list replies are posted to
 * MyHandler as what 1 (all), 2 (favorites), 3 (search) or -1 (failure); subject replies are
 * applied through runOnUiThread. The field cur (1 all, 2 favorites, 3 subject, 4 search) tells the
 * shared footer listener which request to repeat, and each mode keeps its own next-page number.
 * Switching mode rebinds courseListview to a new adapter over that mode's list, and loading blocks
 * overlapping footer requests.
 */
package cn.cyronex.iat3.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.course.OnlineActActivity;
import cn.cyronex.iat3.course.UnderActActivity;
import cn.cyronex.iat3.home.adapter.CourseSubjectAdapter;
import cn.cyronex.iat3.home.adapter.GoodCourseListAdapter;
import cn.cyronex.iat3.home.bean.GoodCourse;
import cn.cyronex.iat3.home.bean.SubjectBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.proto.module.CourseModPb;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 精品课程的列表页
public class GoodCourseListActivity extends BaseActivity {
    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread; onDestroy
     * drops whatever is still queued.
     */
    private Handler handler;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;
    @InjectView(R.id.all)
    TextView all;
    @InjectView(R.id.subject)
    TextView subject;
    @InjectView(R.id.favorite)
    TextView favorite;
    // 全部列表显示的数据
    public List<GoodCourse> allCourses;
    // 我的收藏的总列表数据
    public List<GoodCourse> favoriteCourses;
    /**
     * Backs adapter2 on subList; getSubjects appends to it and skips entries already present.
     */
    private List<SubjectBean> subjectBeans;
    // 搜索之后的列表数据
    public List<GoodCourse> seaCourses;
    /**
     * Shared by the all, favorites and search modes; its adapter is replaced whenever the mode
     * changes.
     */
    @InjectView(R.id.course_listview)
    ListView courseListview;
    @InjectView(R.id.course_progressBar)
    ProgressBar courseProgressBar;
    /**
     * Next page to request for each mode, starting at 1. The handler advances allPage and seaPage
     * after any non-empty reply; favoritePage needs at least 10 courses; subjectPage advances
     * after every successful reply.
     */
    private int allPage;
    private int favoritePage;
    private int subjectPage;
    private int seaPage;
    private IatApplication iApp;
    /**
     * Points at the adapter for the mode currently shown, so the handler's notifyDataSetChanged
     * refreshes whichever list is attached.
     */
    private GoodCourseListAdapter adapter;
    /**
     * Kept as a field so addCourse can dismiss the dialog once a code resolves to a course.
     */
    private Dialog qdialog;
    @InjectView(R.id.code)
    TextView code;
    @InjectView(R.id.search_exid)
    EditText searchExid;
    @InjectView(R.id.del_data)
    ImageView delData;
    @InjectView(R.id.fenlei_layout)
    LinearLayout fenleiLayout;
    /**
     * Current mode: 1 all, 2 favorites, 3 subject, 4 search. The footer listener reads it to pick
     * the request to send.
     */
    private int cur;
    private boolean favoriteSync;
    @InjectView(R.id.sub_list)
    ListView subList;
    private CourseSubjectAdapter adapter2;
    /**
     * Footer text under courseListview; subLoad is the matching footer under subList.
     */
    private TextView load;
    private TextView subLoad;
    /**
     * True while a footer-triggered request is pending; cleared by every handler message and by
     * both getSubjects callbacks.
     */
    private boolean loading;
    /**
     * When non-empty, sent as the title filter in getSubjects.
     */
    private String keyWord;
    /**
     * Current search text, copied from searchExid after each edit; when non-empty, the code button
     * runs a search instead of opening the invitation dialog.
     */
    private String seaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.good_course_activity);
        // Must run before any use of the annotated view fields below.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplicationContext();
        // Must exist before syncCourseList runs, because its callbacks post to this handler.
        handler = new MyHandler(this);

        allCourses = new ArrayList<>();
        seaCourses = new ArrayList<>();
        favoriteCourses = new ArrayList<>();
        // 用来标记是那种情况下用户点击了加载更多
        cur = 1;

        // 初始化各个类型的页码
        allPage = 1;
        favoritePage = 1;
        seaPage = 1;
        subjectPage = 1;
        subjectBeans = new ArrayList<>();

        // The first adapter shows allCourses, which matches the starting mode cur = 1.
        adapter = new GoodCourseListAdapter(GoodCourseListActivity.this, allCourses,
                R.layout.s_goodcourse_item, iApp, iApp.getUserDataPath() + "/homeFile");
        courseListview.setAdapter(adapter);
        // Stays visible until the first handler message; cases -1, 1, 2 and 3 all hide it.
        courseProgressBar.setVisibility(View.VISIBLE);
        syncCourseList();
        adapter2 = new CourseSubjectAdapter(GoodCourseListActivity.this, subjectBeans, R.layout.notice_course_item);
        subList.setAdapter(adapter2);
        // Subjects load up front even though subList stays hidden until the subject tab is chosen.
        getSubjects();

        courseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row has no data item, so tapping it yields null and the check below
                // skips it. GoodCourse.current hands the tapped course to the next screen.
                GoodCourse.current = (GoodCourse) ((ListView) parent).getItemAtPosition(position);
                if (null != GoodCourse.current) {
                    // A course already held by DataModule (looked up by its id as a string) opens
                    // a course screen directly; an unknown one opens GoodCourseDetailActivity
                    // instead.
                    Course c = DataModule.instance.getCourse(GoodCourse.current.getCourseId() + "");
                    if (c != null) {
                        Course.current = c;
                        // Marks the course read and creates its folder under the user data path
                        // before the course screen starts.
                        Course.current.setReaded(1, iApp.getEachDBManager());
                        Utils.makeDir(iApp.getUserDataPath() + "/" + Course.current.getCourseId());
                        // Type 18001 opens OnlineActActivity; any other type opens
                        // UnderActActivity.
                        if (Course.current.getCourseType() == 18001) {
                            Intent intent = new Intent(GoodCourseListActivity.this, OnlineActActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(GoodCourseListActivity.this, UnderActActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(GoodCourseListActivity.this, GoodCourseDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Each list gets its own footer, and cur decides what a tap on either footer
        // reloads.
        View fo = LayoutInflater.from(GoodCourseListActivity.this).inflate(R.layout.s_art_cou_foot, null);
        load = (TextView) fo.findViewById(R.id.question_loading_tv);
        View fo2 = LayoutInflater.from(GoodCourseListActivity.this).inflate(R.layout.s_art_cou_foot, null);
        subLoad = (TextView) fo2.findViewById(R.id.question_loading_tv);
        View.OnClickListener footClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while a request is pending is ignored. The text is set on whichever
                // footer was tapped, and a value of cur other than 1 to 3 reruns the search with
                // the current seaData.
                if (loading) {
                    return;
                }
                loading = true;
                ((TextView) view).setText(getString(R.string.loading));
                // 通过用户选中的类型来决定，请求那一类数据
                if (cur == 1)
                    syncCourseList();
                else if (cur == 2)
                    syncCourseList2();
                else if (cur == 3)
                    getSubjects();
                else
                    syncCourseList(seaData);
            }
        };
        load.setOnClickListener(footClick);
        subLoad.setOnClickListener(footClick);
        courseListview.addFooterView(fo);
        subList.addFooterView(fo2);

        subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubjectBean sb = (SubjectBean) ((ListView) parent).getItemAtPosition(position);
                // Opens GoodCourseListActivity2 with the tapped subject's id in the "subid" extra.
                Intent intent = new Intent(GoodCourseListActivity.this, GoodCourseListActivity2.class);
                intent.putExtra("subid", sb.getSubjectId());
                startActivity(intent);
            }
        });

        searchExid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text relabels the code button as search. Emptied text restores the
                // invitation label, and if a search had hidden the tab bar, the screen returns to
                // the All tab.
                seaData = searchExid.getText().toString();
                if (Utils.isNoEmpty(seaData)) {
                    code.setText(getString(R.string.search));
                } else {
                    code.setText(getString(R.string.invitation_code));
                    // The tab bar is GONE only after onViewClicked() started a search, so this
                    // check detects leaving search mode. seaCourses keeps its old results here.
                    if (fenleiLayout.getVisibility() == View.GONE) {
                        cur = 1;
                        fenleiLayout.setVisibility(View.VISIBLE);
                        all.setBackgroundResource(R.drawable.s_course_btn_left_c);
                        all.setTextColor(Color.WHITE);
                        subject.setBackgroundResource(R.drawable.s_course_btn_right_n);
                        subject.setTextColor(Color.parseColor("#00A2FF"));
                        favorite.setBackgroundResource(R.drawable.s_course_btn_center_n);
                        favorite.setTextColor(Color.parseColor("#00A2FF"));
                        cur = 1;
                        adapter = new GoodCourseListAdapter(GoodCourseListActivity.this, allCourses,
                                R.layout.s_goodcourse_item, iApp, iApp.getUserDataPath() + "/homeFile");
                        courseListview.setAdapter(adapter);
                        subList.setVisibility(View.GONE);
                        courseListview.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the attached list whenever the screen returns to the foreground.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    private void getSubjects() {
        CommunalProto.FindSubjectReq.Builder fsb = CommunalProto.FindSubjectReq.newBuilder();
        // The title filter is added only when keyWord is non-empty; otherwise the request is
        // filtered by school alone.
        if (Utils.isNoEmpty(keyWord)) {
            fsb.setTitle(keyWord);
        }
        // Requests 20 subjects per page at page subjectPage for the user's school.
        CommunalProto.FindSubjectReq findSubjectReq = fsb.setSchoolId(iApp.getSchoolId())
                .setPageSize(20).setPageNum(subjectPage).build();
        // The serialized request is wrapped by Utils.centerToBytes together with a request code
        // before it is sent.
        HashMap<String, Object> map = Utils.centerToBytes(202428, findSubjectReq.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, CommunalProto.FindSubjectRes.class,
                new MyHttpUtils.OnDataListener<CommunalProto.FindSubjectRes>() {
                    @Override
                    public void onSuccess(final CommunalProto.FindSubjectRes obj) {
                        // Duplicates are dropped through contains, which relies on SubjectBean
                        // equality. The list is filled on the UI thread together with its notify,
                        // so the attached list never sees it change unannounced.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                for (int i = 0; i < obj.getSubjectsCount(); i++) {
                                    CommunalProto.SubjectPb sp = obj.getSubjects(i);
                                    SubjectBean subjectBean = new SubjectBean(sp);
                                    if (!subjectBeans.contains(subjectBean))
                                        subjectBeans.add(subjectBean);
                                }
                                adapter2.notifyDataSetChanged();
                                if (obj.getSubjectsCount() <= 0)
                                    ToastUtils.showShortToast(getString(R.string.nomore_data));
                                // Advances even on an empty reply. For example, an empty page 3
                                // shows the no-more toast and the next tap asks for page 4.
                                subjectPage++;
                                subLoad.setText(getString(R.string.load_more));
                                subLoad.setVisibility(View.VISIBLE);
                            }
                        });

                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // The page number stays the same, so the next footer tap asks for the same
                        // page again.
                        loading = false;
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                    }
                });
    }

    // 从网络获取全部数据
    private void syncCourseList() {
        // Requests the HOT listing at page allPage for the user's school.
        CommunalProto.WHCourseListReq whCourseListReq = CommunalProto.WHCourseListReq.newBuilder()
                .setType(CommunalProto.FindType.HOT)
                .setPageNum(allPage).setSchoolId(iApp.getSchoolId()).build();
        HashMap<String, Object> map = Utils.centerToBytes(600003, whCourseListReq.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, CommunalProto.WHCourseListRes.class,
                new MyHttpUtils.OnDataListener<CommunalProto.WHCourseListRes>() {
                    @Override
                    public void onSuccess(CommunalProto.WHCourseListRes obj) {
                        Message msg = new Message();
                        msg.obj = obj;
                        msg.what = 1;
                        // Success and failure both go through the handler so list changes happen
                        // on the UI thread; a failure is reported after a 2000 ms delay.
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        handler.sendEmptyMessageDelayed(-1, 2000);
                    }
                });
    }

    // 根据条件搜索课程
    private void syncCourseList(String seaData) {
        // No FindType is set here; courses are filtered by name at page seaPage. A reply arrives
        // as what 3.
        CommunalProto.WHCourseListReq whCourseListReq = CommunalProto.WHCourseListReq.newBuilder().setPageNum(seaPage)
                .setCourseName(seaData)
                .setSchoolId(iApp.getSchoolId()).build();
        HashMap<String, Object> map = Utils.centerToBytes(600003, whCourseListReq.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, CommunalProto.WHCourseListRes.class,
                new MyHttpUtils.OnDataListener<CommunalProto.WHCourseListRes>() {
                    @Override
                    public void onSuccess(CommunalProto.WHCourseListRes obj) {
                        Message msg = new Message();
                        msg.obj = obj;
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        handler.sendEmptyMessageDelayed(-1, 2000);
                    }
                });
    }

    // 从网络获取收藏数据
    private void syncCourseList2() {
        // Favorites are requested by page alone, with no school id; a failure is reported after
        // 3000 ms.
        StudentProto.GetFavoriteCoursesReq customerWHCourseListReq = StudentProto.GetFavoriteCoursesReq.newBuilder().setPage(favoritePage).build();
        HashMap<String, Object> map = Utils.centerToBytes(501038, customerWHCourseListReq.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetFavoriteCoursesRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetFavoriteCoursesRes>() {
                    @Override
                    public void onSuccess(StudentProto.GetFavoriteCoursesRes obj) {
                        favoriteSync = true;
                        Message msg = new Message();
                        msg.obj = obj;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        handler.sendEmptyMessageDelayed(-1, 3000);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages, including the delayed failure messages, so none arrive after
        // the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.code)
    public void onViewClicked() {
        // Resetting seaPage to 1 makes handler case 3 clear seaCourses, so a new search replaces
        // the old results. The adapter is bound to seaCourses before the request starts, and cur =
        // 4 makes the footer repeat the search.
        if (Utils.isNoEmpty(seaData)) {
            subList.setVisibility(View.GONE);
            courseListview.setVisibility(View.VISIBLE);
            seaPage = 1;
            fenleiLayout.setVisibility(View.GONE);
            adapter = new GoodCourseListAdapter(GoodCourseListActivity.this, seaCourses,
                    R.layout.s_goodcourse_item, iApp, iApp.getUserDataPath() + "/homeFile");
            courseListview.setAdapter(adapter);
            syncCourseList(seaData);
            cur = 4;
        } else {
            // With no search text, the same button opens the invitation-code dialog.
            apply();
        }
    }

    public void apply() {
        // The dialog is attached to AppManager's current activity. Its width is the screen width
        // minus 300 px, so a 1080 px screen gives a 780 px dialog.
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        LayoutInflater inflater = LayoutInflater.from(AppManager.getAppManager().currentActivity());
        View v = inflater.inflate(R.layout.s_code_dialog, null);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        final TextView sub = (TextView) v.findViewById(R.id.sub);
        final EditText subEv = (EditText) v.findViewById(R.id.sub_et);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qdialog.dismiss();
            }
        });
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = subEv.getText().toString();
                // An empty code shows a toast and leaves the dialog open. A non-empty code hides
                // the keyboard first, then is sent to addCourse.
                if (Utils.isNoEmpty(code)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sub.getWindowToken(), 0);
                    addCourse(code);
                } else {
                    ToastUtils.showShortToast(getString(R.string.code_null));
                }
            }
        });
        qdialog.setContentView(v);
        qdialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = qdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    private void addCourse(String tempCode) {
        CourseModPb.CourseCodeEnAndDe.Builder c = CourseModPb.CourseCodeEnAndDe.newBuilder();
        // Sends the code with isEn false, and the reply comes back as the same message type.
        CourseModPb.CourseCodeEnAndDe cc = c.setCode(tempCode).setIsEn(false).build();
        HashMap<String, Object> map = Utils.centerToBytes(1060010, cc.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, CourseModPb.CourseCodeEnAndDe.class,
                new MyHttpUtils.OnDataListener<CourseModPb.CourseCodeEnAndDe>() {
                    @Override
                    public void onSuccess(final CourseModPb.CourseCodeEnAndDe obj) {
                        // Only a positive course id counts as a match. The dialog is dismissed on
                        // the UI thread, and GoodCourse.current is given a GoodCourse built from
                        // that id before the detail screen opens. A zero or negative id does
                        // nothing, so the dialog stays open.
                        if (obj.getCourseId() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != qdialog)
                                        qdialog.dismiss();
                                }
                            });
                            GoodCourse.current = new GoodCourse(obj.getCourseId());
                            Intent intent = new Intent(GoodCourseListActivity.this, GoodCourseDetailActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // A request failure shows the no-course toast and leaves the dialog open
                        // for another attempt.
                        ToastUtils.showShortToast(getString(R.string.no_course));
                    }
                });
    }

    private class MyHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a finished activity alive.
         */
        private WeakReference<GoodCourseListActivity> activityWeakReference;

        public MyHandler(GoodCourseListActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are applied only while the activity is still reachable. loading is cleared
            // for every message, including unknown what values.
            final GoodCourseListActivity activity = activityWeakReference.get();
            if (activity != null) {
                loading = false;
                switch (msg.what) {
                    // Page counters are untouched, so the next footer tap retries the same page.
                    case -1:
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                        courseProgressBar.setVisibility(View.GONE);
                        load.setText(getString(R.string.load_more));
                        break;
                    case 1:
                        CommunalProto.WHCourseListRes manageCourses = (CommunalProto.WHCourseListRes) msg.obj;
                        // Page 1 replaces the list and later pages append to it.
                        if (allPage == 1) {
                            allCourses.clear();
                        }
                        for (int i = 0; i < manageCourses.getCoursesCount(); i++) {
                            CommunalProto.WHCoursePb coursePb = manageCourses.getCourses(i);
                            GoodCourse coursesBean = new GoodCourse(coursePb);
                            allCourses.add(coursesBean);
                        }
                        // The page advances only when courses arrived. For example, if page 2
                        // returns 0 courses, the toast shows and allPage stays 2, so the next tap
                        // asks for page 2 again.
                        if (manageCourses.getCoursesCount() <= 0) {
                            ToastUtils.showShortToast(getString(R.string.nomore_data));
                        } else {
                            allPage++;
                        }
                        load.setVisibility(View.VISIBLE);
                        load.setText(getString(R.string.load_more));
                        courseProgressBar.setVisibility(View.GONE);
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // favoriteCourses is never cleared, and courses it already contains are
                    // skipped, which relies on GoodCourse equality.
                    case 2:
                        StudentProto.GetFavoriteCoursesRes customerCourse = (StudentProto.GetFavoriteCoursesRes) msg.obj;
                        for (int i = 0; i < customerCourse.getCoursesCount(); i++) {
                            StudentProto.GoodCoursePb coursePb = customerCourse.getCourses(i);
                            GoodCourse coursesBean = new GoodCourse(coursePb);
                            if (favoriteCourses.contains(coursesBean))
                                continue;
                            favoriteCourses.add(coursesBean);
                        }
                        // A page of 7 courses leaves favoritePage unchanged, so the next request
                        // fetches that page again and contains filters out the repeats; 10 or more
                        // moves on to the next page.
                        if (customerCourse.getCoursesCount() <= 0) {
                            ToastUtils.showShortToast(getString(R.string.nomore_data));
                        } else if (customerCourse.getCoursesCount() >= 10) {
                            favoritePage++;
                        }
                        load.setVisibility(View.VISIBLE);
                        load.setText(getString(R.string.load_more));
                        courseProgressBar.setVisibility(View.GONE);
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // Mirrors case 1 for search, using seaPage and seaCourses.
                    case 3:
                        CommunalProto.WHCourseListRes seas = (CommunalProto.WHCourseListRes) msg.obj;
                        if (seaPage == 1) {
                            seaCourses.clear();
                        }
                        for (int i = 0; i < seas.getCoursesCount(); i++) {
                            CommunalProto.WHCoursePb coursePb = seas.getCourses(i);
                            GoodCourse coursesBean = new GoodCourse(coursePb);
                            seaCourses.add(coursesBean);
                        }
                        if (seas.getCoursesCount() <= 0) {
                            ToastUtils.showShortToast(getString(R.string.nomore_data));
                        } else {
                            seaPage++;
                        }
                        load.setVisibility(View.VISIBLE);
                        load.setText(getString(R.string.load_more));
                        courseProgressBar.setVisibility(View.GONE);
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

    @OnClick({R.id.all, R.id.favorite, R.id.img_back, R.id.del_data, R.id.subject})
    public void onViewClicked(View view) {
        // Each tab case restyles the three tab buttons, sets cur and shows the matching list.
        switch (view.getId()) {
            case R.id.all:
                all.setBackgroundResource(R.drawable.s_course_btn_left_c);
                all.setTextColor(Color.WHITE);
                subject.setBackgroundResource(R.drawable.s_course_btn_right_n);
                subject.setTextColor(Color.parseColor("#00A2FF"));
                favorite.setBackgroundResource(R.drawable.s_course_btn_center_n);
                favorite.setTextColor(Color.parseColor("#00A2FF"));
                cur = 1;
                // Rebinds allCourses without a new request, so the list shows whatever pages were
                // already loaded.
                adapter = new GoodCourseListAdapter(GoodCourseListActivity.this, allCourses,
                        R.layout.s_goodcourse_item, iApp, iApp.getUserDataPath() + "/homeFile");
                courseListview.setAdapter(adapter);
                subList.setVisibility(View.GONE);
                courseListview.setVisibility(View.VISIBLE);
                break;
            // While search text exists, back clears the search. setText("") fires
            // afterTextChanged, which already restores the tab bar, so the inner GONE check then
            // finds it visible and skips. With no search text, back closes the screen.
            case R.id.img_back:
                if (Utils.isNoEmpty(seaData)) {
                    seaData = "";
                    searchExid.setText("");
                    code.setText(getString(R.string.invitation_code));
                    if (fenleiLayout.getVisibility() == View.GONE) {
                        cur = 1;
                        fenleiLayout.setVisibility(View.VISIBLE);
                        all.setBackgroundResource(R.drawable.s_course_btn_left_c);
                        all.setTextColor(Color.WHITE);
                        subject.setBackgroundResource(R.drawable.s_course_btn_right_n);
                        subject.setTextColor(Color.parseColor("#00A2FF"));
                        favorite.setBackgroundResource(R.drawable.s_course_btn_center_n);
                        favorite.setTextColor(Color.parseColor("#00A2FF"));
                        cur = 1;
                        adapter = new GoodCourseListAdapter(GoodCourseListActivity.this, allCourses,
                                R.layout.s_goodcourse_item, iApp, iApp.getUserDataPath() + "/homeFile");
                        courseListview.setAdapter(adapter);
                        subList.setVisibility(View.GONE);
                        courseListview.setVisibility(View.VISIBLE);
                    }
                } else
                    finish();
                break;
            case R.id.favorite:
                all.setBackgroundResource(R.drawable.s_course_btn_left_n);
                all.setTextColor(Color.parseColor("#00A2FF"));
                subject.setBackgroundResource(R.drawable.s_course_btn_right_n);
                subject.setTextColor(Color.parseColor("#00A2FF"));
                favorite.setBackgroundResource(R.drawable.s_course_btn_center_c);
                favorite.setTextColor(Color.WHITE);
                cur = 2;
                adapter = new GoodCourseListAdapter(GoodCourseListActivity.this, favoriteCourses,
                        R.layout.s_goodcourse_item, iApp, iApp.getUserDataPath() + "/homeFile");
                courseListview.setAdapter(adapter);
                // Each time the favorites tab is chosen it requests page favoritePage, and results
                // merge into favoriteCourses without duplicates.
                syncCourseList2();
                subList.setVisibility(View.GONE);
                courseListview.setVisibility(View.VISIBLE);
                break;
            // Clears the search the same way as back, but does nothing when there is no search
            // text.
            case R.id.del_data:
                if (Utils.isNoEmpty(seaData)) {
                    seaData = "";
                    searchExid.setText("");
                    code.setText(getString(R.string.invitation_code));
                    if (fenleiLayout.getVisibility() == View.GONE) {
                        cur = 1;
                        fenleiLayout.setVisibility(View.VISIBLE);
                        all.setBackgroundResource(R.drawable.s_course_btn_left_c);
                        all.setTextColor(Color.WHITE);
                        subject.setBackgroundResource(R.drawable.s_course_btn_right_n);
                        subject.setTextColor(Color.parseColor("#00A2FF"));
                        favorite.setBackgroundResource(R.drawable.s_course_btn_center_n);
                        favorite.setTextColor(Color.parseColor("#00A2FF"));
                        cur = 1;
                        adapter = new GoodCourseListAdapter(GoodCourseListActivity.this, allCourses,
                                R.layout.s_goodcourse_item, iApp, iApp.getUserDataPath() + "/homeFile");
                        courseListview.setAdapter(adapter);
                        subList.setVisibility(View.GONE);
                        courseListview.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.subject:
                all.setBackgroundResource(R.drawable.s_course_btn_left_n);
                all.setTextColor(Color.parseColor("#00A2FF"));
                subject.setBackgroundResource(R.drawable.s_course_btn_right_c);
                subject.setTextColor(Color.WHITE);
                favorite.setBackgroundResource(R.drawable.s_course_btn_center_n);
                favorite.setTextColor(Color.parseColor("#00A2FF"));
                // Sends no request; subList shows the subjects loaded in onCreate and any extra
                // pages added from its footer.
                cur = 3;
                subList.setVisibility(View.VISIBLE);
                courseListview.setVisibility(View.GONE);
                break;
        }
    }
}
