/*
 * Shows two lists of teaching evaluations: a collective list of evaluation plans and a personal
 * list. The list and me tabs switch between them, and only one ListView is visible at a time. The
 * collective list is first filled from the local eval_plan table. Both lists are then paged in
 * from the server ten items at a time, and each response is posted to MyHandler. The handler
 * merges the data and requests the next page while pages come back full. On the last collective
 * page it prunes stale entries from memory and the database. A drop-down under jihua filters the
 * visible tab by plan name, and dismissing it rebuilds that tab's adapter from the saved choice.
 */
package cn.cyronex.iat3.own;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.own.adapter.EvaluateListAdapter;
import cn.cyronex.iat3.own.adapter.OwnEvaluateListAdapter;
import cn.cyronex.iat3.own.adapter.PlanNameChooseListAdapter;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.own.bean.OwnEvaluateBean;
import cn.cyronex.iat3.own.bean.PlanNameBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.module.EvaluateTeach;
import cn.cyronex.iat3.utils.DataChangeEvent;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EvaluateActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.list)
    TextView list;
    @InjectView(R.id.me)
    TextView me;
    @InjectView(R.id.jihua)
    LinearLayout jihua;
    @InjectView(R.id.teacher_list)
    ListView teacherList;
    @InjectView(R.id.teacher_list2)
    ListView teacherList2;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    @InjectView(R.id.jihua_tv)
    TextView jihuaTv;
    @InjectView(R.id.jihua_iv)
    ImageView jihuaIv;
    private EvaluateListAdapter adapter;
    private OwnEvaluateListAdapter adapter2;
    private PlanNameChooseListAdapter adapter3;
    private PlanNameChooseListAdapter adapter4;
    private IatApplication iApp;
    /**
     * Distinct plan names offered in the collective drop-down. This list outlives each popup, so
     * names and their choosed flags persist between openings. Names are only ever added, never
     * removed.
     */
    private List<PlanNameBean> planNames;
    private List<PlanNameBean> planNames2;
    /**
     * Filtered copy of evaluateBeans that refreshData rebuilds. It is public and static, and every
     * onCreate replaces it with a new list.
     */
    public static List<EvaluateBean> evaluateBeans2;
    private List<OwnEvaluateBean> ownEvaluateBeans;
    private List<OwnEvaluateBean> ownEvaluateBeans2;
    /**
     * Collective evaluation plans: cached rows from initData plus server pages merged by
     * MyHandler. Both the first adapter and the item-click lookup read this list.
     */
    public static List<EvaluateBean> evaluateBeans;
    /**
     * One-based page number of the next collective request. It advances only after a full page of
     * 10 comes back, and nothing in this class sets it back to 1.
     */
    private int page;
    private int page2;
    private MyHandler handler;
    /**
     * Plan name chosen in the collective popup. It is left unchanged when all is chosen again, so
     * it can be non-empty while courseType is 1.
     */
    private String courseData;
    private String courseData2;
    /**
     * 1 means the collective tab is visible, 2 means the personal tab. The jihua click reads it to
     * pick which popup to open.
     */
    private int curr = 1; //当前显示的item  //默认的item
    /**
     * Held as a double but only ever set to 1 or 2 and compared with those values.
     */
    private double courseType; //1默认 2子item
    private double courseType2; //1默认 2子item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.evaluate_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        planNames = new ArrayList<>();
        planNames2 = new ArrayList<>();
        page = 1;
        page2 = 1;
        courseType = 1;
        courseType2 = 1;
        // The handler must exist before syncEvaluates and syncOwnEvaluates run, because their
        // callbacks post to it. Created here on the main thread, it dispatches on the main looper.
        handler = new MyHandler(this);
        evaluateBeans = new ArrayList<>();
        evaluateBeans2 = new ArrayList<>();
        ownEvaluateBeans = new ArrayList<>();
        ownEvaluateBeans2 = new ArrayList<>();
        // Cached rows are loaded before the first sync so MyHandler can match incoming plans
        // against them instead of adding them twice.
        initData();
        // The adapters wrap the same list objects the handler mutates, so notifyDataSetChanged is
        // enough to show merged pages.
        adapter = new EvaluateListAdapter(EvaluateActivity.this, evaluateBeans, R.layout.s_teacher_evaluate_item);
        adapter2 = new OwnEvaluateListAdapter(EvaluateActivity.this, ownEvaluateBeans, R.layout.s_teacher_evaluate_item);
        teacherList.setAdapter(adapter);
        teacherList2.setAdapter(adapter2);
        // Only the collective list gets the empty placeholder. The personal list shows nothing
        // when empty.
        teacherList.setEmptyView(emptyView);
        syncEvaluates();
        syncOwnEvaluates();
        teacherList.setVisibility(View.VISIBLE);
        teacherList2.setVisibility(View.GONE);
        teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped plan in the static EvaluateBean.current and marks its content
                // as read with value 1 in the local database. The intent below carries no extras,
                // so that static field is the only thing handed on to the next screen.
                EvaluateBean.current = (EvaluateBean) ((ListView) parent).getItemAtPosition(position);
                EvaluateBean.current.getContent().setReaded(iApp.getEachDBManager(), 1);
                if (EvaluateBean.current != null) {
                    Intent intent = new Intent(EvaluateActivity.this, WjDetailActivity2.class);
                    startActivity(intent);
                }
            }
        });
        teacherList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The personal detail screen likewise gets its selection only through the static
                // OwnEvaluateBean.current.
                OwnEvaluateBean.current = (OwnEvaluateBean) ((ListView) parent).getItemAtPosition(position);
                if (OwnEvaluateBean.current != null) {
                    Intent intent = new Intent(EvaluateActivity.this, EvaluateDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads every eval_plan row whose type is 1 and wraps each one in an EvaluateBean. If the
     * table has no matching rows, evaluateBeans stays empty and the list waits for the server. The
     * cursor is closed once the loop ends.
     */
    private void initData() {
        //1 安排的评教
        Cursor cursor = iApp.getEachDBManager().rawQuery("eval_plan", null, "type = ? ", new String[]{"1"}, null, null);
        while (cursor.moveToNext()) {
            evaluateBeans.add(new EvaluateBean(cursor, iApp.getEachDBManager()));
        }
        cursor.close();
    }

    /**
     * Requests one page of collective plans: page size 10, page number page. The protobuf bytes
     * are packed by Utils.centerToBytes under command 1210201. Success posts what=1 with the
     * response. Failure posts -1 after 2000 ms, which only shows a toast, so paging stops at the
     * failed page.
     */
    private void syncEvaluates() { //同步集体评教
        EvaluateTeach.CourseOutGetContentReq.Builder req = EvaluateTeach.CourseOutGetContentReq.newBuilder();
        req.setPageSize(10).setPageNum(page);
        HashMap<String, Object> map = Utils.centerToBytes(1210201, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, EvaluateTeach.CourseOutGetContentRes.class, new MyHttpUtils.OnDataListener<EvaluateTeach.CourseOutGetContentRes>() {
            @Override
            public void onSuccess(EvaluateTeach.CourseOutGetContentRes result) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int e) {
                handler.sendEmptyMessageDelayed(-1, 2000);
            }
        });
    }

    /**
     * Same flow for personal plans: command 1210221, page counter page2, and what=2 on success. A
     * failure shares the same delayed -1 toast.
     */
    private void syncOwnEvaluates() { //同步个人评教
        EvaluateTeach.EtPersonOwnEvalPlanListFindReq.Builder req = EvaluateTeach.EtPersonOwnEvalPlanListFindReq.newBuilder();
        req.setPageSize(10).setPageNum(page2);
        HashMap<String, Object> map = Utils.centerToBytes(1210221, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, EvaluateTeach.EtPersonOwnEvalPlanListFindRes.class, new MyHttpUtils.OnDataListener<EvaluateTeach.EtPersonOwnEvalPlanListFindRes>() {
            @Override
            public void onSuccess(EvaluateTeach.EtPersonOwnEvalPlanListFindRes result) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(int e) {
                handler.sendEmptyMessageDelayed(-1, 2000);
            }
        });
    }

    @OnClick({R.id.img_back, R.id.list, R.id.me, R.id.jihua})
    public void onViewClicked(View view) {
        // Each tab restores the jihua header from its own filter state, so each tab remembers its
        // choice. For example, pick plan X on the collective tab and then tap me with courseType2
        // still 1: the header shows the jihua string in grey with the down arrow. Tapping list
        // again shows X in blue with the up arrow.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.list:
                curr = 1;
                if (courseType == 1) {
                    jihuaTv.setText(getString(R.string.jihua));
                    jihuaTv.setTextColor(Color.parseColor("#444444"));
                    jihuaIv.setImageResource(R.drawable.s_down);
                } else {
                    jihuaTv.setText(courseData);
                    jihuaTv.setTextColor(Color.parseColor("#00A2FF"));
                    jihuaIv.setImageResource(R.drawable.s_up_blue);
                }
                list.setBackgroundResource(R.drawable.s_course_btn_left_c);
                list.setTextColor(Color.WHITE);
                me.setBackgroundResource(R.drawable.s_course_btn_right_n);
                me.setTextColor(Color.parseColor("#00A2FF"));
                teacherList.setVisibility(View.VISIBLE);
                teacherList2.setVisibility(View.GONE);
                break;
            case R.id.me:
                curr = 2;
                if (courseType2 == 1) {
                    jihuaTv.setText(getString(R.string.jihua));
                    jihuaTv.setTextColor(Color.parseColor("#444444"));
                    jihuaIv.setImageResource(R.drawable.s_down);
                } else {
                    jihuaTv.setText(courseData2);
                    jihuaTv.setTextColor(Color.parseColor("#00A2FF"));
                    jihuaIv.setImageResource(R.drawable.s_up_blue);
                }
                list.setBackgroundResource(R.drawable.s_course_btn_left_n);
                list.setTextColor(Color.parseColor("#00A2FF"));
                me.setBackgroundResource(R.drawable.s_course_btn_right_c);
                me.setTextColor(Color.WHITE);
                teacherList.setVisibility(View.GONE);
                teacherList2.setVisibility(View.VISIBLE);
                break;
            // The popup matches the tab recorded in curr, not the view that was clicked.
            case R.id.jihua:
                if (curr == 1) {
                    //集体
                    showCoursePop(view);
                } else {
                    //个人
                    showCoursePop2(view);
                }
                break;
        }
    }

    /**
     * Builds a fresh popup on each call: an all entry plus a list of the collective plan names.
     * Choosing either one updates courseType and courseData and then dismisses the popup. The
     * dismiss listener then redraws the header and calls refreshData to apply the filter.
     */
    private void showCoursePop(View v) { //集体
        View view = LayoutInflater.from(this).inflate(R.layout.s_plan_pop, null, false);
        final PopupWindow menu = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView all = (TextView) view.findViewById(R.id.all_course);
        ListView courseListView = (ListView) view.findViewById(R.id.course_listview);
        // When a plan was chosen earlier, its entry is checked again by matching getData against
        // courseData. Only the first match is marked.
        if (courseType == 1) { //默认的
            all.setTextColor(Color.parseColor("#00A2FF"));
        } else { //之前选择的

            if (Utils.isNoEmpty(courseData)) {
                for (int i = 0; i < planNames.size(); i++) {
                    if (planNames.get(i).getData().equals(courseData)) {
                        planNames.get(i).setChoosed(true);
                        break;
                    }
                }
            }
        }

        view.findViewById(R.id.all_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to all clears every check mark but leaves courseData as it was.
                // refreshData then shows the whole list.
                courseType = 1;
                all.setTextColor(Color.parseColor("#00A2FF"));
                for (int i = 0; i < planNames.size(); i++) {
                    planNames.get(i).setChoosed(false);
                }
                adapter3.notifyDataSetChanged();
                menu.dismiss();
            }
        });
        //动态获取list
        for (int i = 0; i < evaluateBeans.size(); i++) {
            String title = evaluateBeans.get(i).getPlanName();
            PlanNameBean bean = new PlanNameBean(title, false);
            if (!planNames.contains(bean)) {
                planNames.add(bean);
            }
        }
        // A new adapter is created each time the popup opens, but it wraps the shared planNames
        // list, so earlier check marks carry over.
        adapter3 = new PlanNameChooseListAdapter(EvaluateActivity.this, planNames, R.layout.s_lesson_item);
        courseListView.setAdapter(adapter3);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one entry ends up checked: all flags are cleared and then the tapped
                // bean is set.
                courseType = 2;
                all.setTextColor(Color.parseColor("#444444"));
                PlanNameBean bean = (PlanNameBean) ((ListView) parent).getItemAtPosition(position);
                for (int i = 0; i < planNames.size(); i++) {
                    planNames.get(i).setChoosed(false);
                }
                bean.setChoosed(true);
                courseData = bean.getData();
                adapter3.notifyDataSetChanged();
                menu.dismiss();
            }
        });

        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it. The transparent background drawable is needed for that on older platform versions.
        menu.setFocusable(true);
        menu.setOutsideTouchable(true);
        menu.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        v.getLocationOnScreen(location);//获取控件位置
        menu.showAsDropDown(v, 0, 0);
        // Runs on every dismissal, including an outside tap with no new choice, so the header and
        // list are refreshed each time the popup closes.
        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (courseType == 1) {
                    jihuaTv.setText(getString(R.string.jihua));
                    jihuaTv.setTextColor(Color.parseColor("#444444"));
                    jihuaIv.setImageResource(R.drawable.s_down);
                } else {
                    jihuaTv.setText(courseData);
                    jihuaTv.setTextColor(Color.parseColor("#00A2FF"));
                    jihuaIv.setImageResource(R.drawable.s_up_blue);
                }
                refreshData();
            }
        });
    }

    /**
     * Mirrors showCoursePop for the personal tab. It uses planNames2 built from ownEvaluateBeans
     * titles, courseType2, courseData2 and adapter4, and calls refreshData2 on dismiss.
     */
    private void showCoursePop2(View v) { //个人
        View view = LayoutInflater.from(this).inflate(R.layout.s_plan_pop, null, false);
        final PopupWindow menu = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView all = (TextView) view.findViewById(R.id.all_course);
        ListView courseListView = (ListView) view.findViewById(R.id.course_listview);
        if (courseType2 == 1) { //默认的
            all.setTextColor(Color.parseColor("#00A2FF"));
        } else { //之前选择的
            if (Utils.isNoEmpty(courseData2)) {
                for (int i = 0; i < planNames2.size(); i++) {
                    if (planNames2.get(i).getData().equals(courseData2)) {
                        planNames2.get(i).setChoosed(true);
                        break;
                    }
                }
            }
        }

        view.findViewById(R.id.all_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseType2 = 1;
                all.setTextColor(Color.parseColor("#00A2FF"));
                for (int i = 0; i < planNames2.size(); i++) {
                    planNames2.get(i).setChoosed(false);
                }
                adapter4.notifyDataSetChanged();
                menu.dismiss();
            }
        });
        //动态获取list
        for (int i = 0; i < ownEvaluateBeans.size(); i++) {
            String title = ownEvaluateBeans.get(i).getTitle();
            PlanNameBean bean = new PlanNameBean(title, false);
            if (!planNames2.contains(bean)) {
                planNames2.add(bean);
            }
        }
        adapter4 = new PlanNameChooseListAdapter(EvaluateActivity.this, planNames2, R.layout.s_lesson_item);
        courseListView.setAdapter(adapter4);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                courseType2 = 2;
                all.setTextColor(Color.parseColor("#444444"));
                PlanNameBean bean = (PlanNameBean) ((ListView) parent).getItemAtPosition(position);
                for (int i = 0; i < planNames2.size(); i++) {
                    planNames2.get(i).setChoosed(false);
                }
                bean.setChoosed(true);
                courseData2 = bean.getData();
                adapter4.notifyDataSetChanged();
                menu.dismiss();
            }
        });
        menu.setFocusable(true);
        menu.setOutsideTouchable(true);
        menu.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        v.getLocationOnScreen(location);//获取控件位置
        menu.showAsDropDown(v, 0, 0);
        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (courseType2 == 1) {
                    jihuaTv.setText(getString(R.string.jihua));
                    jihuaTv.setTextColor(Color.parseColor("#444444"));
                    jihuaIv.setImageResource(R.drawable.s_down);
                } else {
                    jihuaTv.setText(courseData2);
                    jihuaTv.setTextColor(Color.parseColor("#00A2FF"));
                    jihuaIv.setImageResource(R.drawable.s_up_blue);
                }
                refreshData2();
            }
        });
    }

    /**
     * Rebuilds evaluateBeans2 as a copy of evaluateBeans. When a plan is chosen, it removes
     * entries whose plan name differs from courseData. Example with [A, B, A] and courseData A:
     * i=0 keeps A; i=1 removes B and i-- steps back to 0; the next pass checks the shifted A at 1
     * and keeps it, leaving [A, A].
     */
    private void refreshData() { //集体刷新
        evaluateBeans2.clear();
        evaluateBeans2.addAll(evaluateBeans);
        if (courseType == 2) {
            for (int i = 0; i < evaluateBeans2.size(); i++) {
                if (!evaluateBeans2.get(i).getPlanName().equals(courseData)) {
                    evaluateBeans2.remove(i);
                    i--;
                }
            }
        }
        // An empty courseData shows the full evaluateBeans. Otherwise the list shows
        // evaluateBeans2, which is still a full copy when courseType is 1. While the copy is
        // shown, later changes the handler makes to evaluateBeans don't reach this adapter until
        // refreshData runs again.
        if (!Utils.isNoEmpty(courseData)) {
            adapter = new EvaluateListAdapter(EvaluateActivity.this, evaluateBeans, R.layout.s_teacher_evaluate_item);
            teacherList.setAdapter(adapter);
        } else {
            adapter = new EvaluateListAdapter(EvaluateActivity.this, evaluateBeans2, R.layout.s_teacher_evaluate_item);
            teacherList.setAdapter(adapter);
        }
    }

    /**
     * Same filtering for the personal list, comparing ownEvaluateBeans titles against courseData2.
     */
    private void refreshData2() { //个人刷新
        ownEvaluateBeans2.clear();
        ownEvaluateBeans2.addAll(ownEvaluateBeans);
        if (courseType2 == 2) {
            for (int i = 0; i < ownEvaluateBeans2.size(); i++) {
                if (!ownEvaluateBeans2.get(i).getTitle().equals(courseData2)) {
                    ownEvaluateBeans2.remove(i);
                    i--;
                }
            }
        }
        if (!Utils.isNoEmpty(courseData2)) {
            adapter2 = new OwnEvaluateListAdapter(EvaluateActivity.this, ownEvaluateBeans, R.layout.s_teacher_evaluate_item);
            teacherList2.setAdapter(adapter2);
        } else {
            adapter2 = new OwnEvaluateListAdapter(EvaluateActivity.this, ownEvaluateBeans2, R.layout.s_teacher_evaluate_item);
            teacherList2.setAdapter(adapter2);
        }
    }

    /**
     * Receives both sync results and the failure signal. The weak reference only lets it return
     * early once the activity is gone. Otherwise it works directly on the enclosing activity's
     * fields, lists and adapters.
     */
    private class MyHandler extends Handler {
        private WeakReference<EvaluateActivity> activityWeakReference;

        public MyHandler(EvaluateActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EvaluateActivity activity = activityWeakReference.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case -1:
                    ToastUtils.showShortToast(getString(R.string.data_get_fail));
                    break;
                case 1: { //同步集体评教
                    EvaluateTeach.CourseOutGetContentRes result = (EvaluateTeach.CourseOutGetContentRes) msg.obj;
                    // All saves for one page run in a single transaction. endTransaction in the
                    // finally block commits only if setTransactionSuccessful was reached, so an
                    // exception rolls back the page's inserts.
                    iApp.getEachDBManager().getWritableDatabase().beginTransaction();
                    try {
                        for (int i = 0; i < result.getEvalPlansCount(); i++) { //存在数据库里 并添加
                            CommunalProto.EvalPlanPb pb = result.getEvalPlans(i);
                            EvaluateBean bean = new EvaluateBean(pb, iApp, 1);
                            // Detecting a known plan relies on EvaluateBean.equals. Every entry
                            // whose planId, courseId and personId all match gets its del flag set.
                            // That flag marks the entry as returned by the server during this
                            // sync.
                            if (evaluateBeans.contains(bean)) {
                                for (int k = 0; k < evaluateBeans.size(); k++) {
                                    if (evaluateBeans.get(k).getPlanId() == bean.getPlanId() && evaluateBeans.get(k).getCourseId() == bean.getCourseId() && evaluateBeans.get(k).getPersonId() == bean.getPersonId()) {
                                        evaluateBeans.get(k).setDel(true);
                                    }
                                }
                            } else {
                                bean.save(iApp);
                                evaluateBeans.add(bean);
                            }
                        }
                        iApp.getEachDBManager().getWritableDatabase().setTransactionSuccessful();
                    } catch (Exception ex) {
                        // Rethrowing keeps the failure visible after the finally block has ended
                        // the transaction.
                        throw ex;
                    } finally {
                        iApp.getEachDBManager().getWritableDatabase().endTransaction();
                    }
                    // A full page means more may follow, so the next page is requested and the
                    // list redrawn in between. Example with 23 plans: pages 1 and 2 return 10 each
                    // and trigger another request; page 3 returns 3 and falls to the cleanup
                    // below.
                    if (result.getEvalPlansCount() >= 10) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        page++;
                        syncEvaluates();
                    } else {
                        // On the last page, every entry whose del flag is false is removed from
                        // evaluateBeans, and its eval_plan row is deleted by plan, course and
                        // person id. The i-- makes the loop re-examine the element that shifted
                        // into the removed slot.
                        for (int i = 0; i < evaluateBeans.size(); i++) {
                            if (!evaluateBeans.get(i).isDel()) {
                                EvaluateBean j = evaluateBeans.remove(i);
                                i--;
                                iApp.getEachDBManager().deleteTable("eval_plan", "plan_id = ? and course_id = ? and person_id = ?", new String[]{j.getPlanId() + "", j.getCourseId() + "", j.getPersonId() + ""});
                            }
                        }
                        // Flags are cleared so the next sync starts with every entry unmarked.
                        for (int i = 0; i < evaluateBeans.size(); i++) {
                            evaluateBeans.get(i).setDel(false);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Stores the final plan count on the application and posts
                        // DataChangeEvent(12) on the default EventBus.
                        iApp.setWjCnt(evaluateBeans.size());
                        EventBus.getDefault().post(new DataChangeEvent(12));
                    }
                    break;
                }
                case 2: //同步个人评教
                    EvaluateTeach.EtPersonOwnEvalPlanListFindRes result1 = (EvaluateTeach.EtPersonOwnEvalPlanListFindRes) msg.obj;
                    // Each personal plan received is appended as it arrives, with no duplicate
                    // check and no local storage.
                    for (int i = 0; i < result1.getOwnEvalPlanCount(); i++) {
                        EvaluateTeach.OwnEvalPlan pb = result1.getOwnEvalPlan(i);
                        OwnEvaluateBean bean = new OwnEvaluateBean(pb);
                        ownEvaluateBeans.add(bean);
                    }
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    // Paging stops at the first page with fewer than 10 plans. A final page of
                    // exactly 10 costs one more request that returns fewer.
                    if (result1.getOwnEvalPlanCount() >= 10) {
                        page2++;
                        syncOwnEvaluates();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() { //避免进入详情界面再返回时提问等数据还是未读状态
        super.onResume();
        // Only redraws from the beans already in memory. Nothing is reloaded from the database or
        // the server here.
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
