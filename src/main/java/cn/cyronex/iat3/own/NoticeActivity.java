/*
 * Shows the notice list with four filter tabs. `onCreate` binds the views, registers on EventBus
 * and hands the adapter the `notices` list, which `initData` refills from
 * `DataModule.instance.getNotices()`, filtered by `cur` and sorted newest first. A tab click
 * restyles the four tabs, sets `cur` and refilters; a `DataEvent` with state 9 refilters with the
 * current tab. Tapping a row stores that notice in the static `Notice.current` and opens
 * `NoticeDetailActivity`, which reads it from there.
 */
package cn.cyronex.iat3.own;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.home.adapter.NoticeListAdapter;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通知列表界面
 */
public class NoticeActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.all)
    TextView all;
    @InjectView(R.id.xitong)
    TextView xitong;
    @InjectView(R.id.school)
    TextView school;
    @InjectView(R.id.course)
    TextView course;
    @InjectView(R.id.notice_list)
    ListView noticeList;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;

    /**
     * Selects the filter in `initData`: 1 keeps every notice whose type is not 0, 2 keeps type
     * 28000, 3 keeps 28004, 4 keeps 28003; any other value leaves the list empty.
     */
    private int cur;
    /**
     * The same list object is held by the adapter, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Notice> notices;
    private IatApplication iApp;
    private NoticeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.notice_activity);
        getSupportActionBar().hide();
        // Runs after `setContentView` because the views are looked up in the layout it inflates.
        ButterKnife.inject(this);
        // Needed for `onEvent` to receive anything; paired with the `unregister` in `onDestroy`.
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplication();
        iApp.getSysConfig().setNoticeFinish(false);
        cur = 1;

        notices = new ArrayList<>();
        // The adapter must exist before `initData`, which ends by calling
        // `adapter.notifyDataSetChanged()`.
        adapter = new NoticeListAdapter(this, notices, R.layout.s_notice_item);
        initData();
        noticeList.setAdapter(adapter);
        // The ListView shows `emptyView` in place of rows whenever the adapter has no items, for
        // example when the chosen tab matches no notice type.
        noticeList.setEmptyView(emptyView);

        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static field is how the chosen notice reaches `NoticeDetailActivity`; a null
                // item starts nothing.
                Notice.current = (Notice) ((ListView) parent).getItemAtPosition(position);
                if (Notice.current != null) {
                    Intent toNoticeDetail = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                    startActivity(toNoticeDetail);
                }
            }
        });
    }

    /**
     * Rebuilds `notices` from scratch on each call, so repeated calls never duplicate entries.
     */
    private void initData() {
        notices.clear();
        List<Notice> noticesTemp = DataModule.instance.getNotices();
        if (cur == 1) {
            for (int i = 0; i < noticesTemp.size(); i++) {
                // Type 0 is left out of every tab: the "all" filter skips it, and the others each
                // need one specific non-zero type.
                if (noticesTemp.get(i).getType() != 0) {
                    notices.add(noticesTemp.get(i));
                }
            }
        } else if (cur == 2) {
            for (int i = 0; i < noticesTemp.size(); i++) {
                if (noticesTemp.get(i).getType() == 28000) {
                    notices.add(noticesTemp.get(i));
                }
            }
        } else if (cur == 3) {
            for (int i = 0; i < noticesTemp.size(); i++) {
                if (noticesTemp.get(i).getType() == 28004) {
                    notices.add(noticesTemp.get(i));
                }
            }
        } else if (cur == 4) {
            for (int i = 0; i < noticesTemp.size(); i++) {
                if (noticesTemp.get(i).getType() == 28003) {
                    notices.add(noticesTemp.get(i));
                }
            }
        }

        // Returns -1 when `lhs` is later, so later times come first; with times 100, 300 and 200
        // the order becomes 300, 200, 100, and equal times keep their order since
        // `Collections.sort` is stable.
        Collections.sort(notices, new Comparator<Notice>() {
            @Override
            public int compare(Notice lhs, Notice rhs) {
                if (lhs.getTime() == rhs.getTime()) {
                    return 0;
                } else if (lhs.getTime() > rhs.getTime()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        adapter.notifyDataSetChanged();
    }


    /**
     * Each tab case puts the `_c` drawable and white text on its own tab and the `_n` drawable
     * with #00A2FF text on the other three; left, center and right drawables follow each tab's
     * position. It then sets `cur` and refilters.
     */
    @OnClick({R.id.all, R.id.xitong, R.id.school, R.id.course, R.id.img_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.all:
                all.setBackgroundResource(R.drawable.s_course_btn_left_c);
                all.setTextColor(Color.WHITE);
                xitong.setBackgroundResource(R.drawable.s_course_btn_center_n);
                xitong.setTextColor(Color.parseColor("#00A2FF"));
                school.setBackgroundResource(R.drawable.s_course_btn_center_n);
                school.setTextColor(Color.parseColor("#00A2FF"));
                course.setBackgroundResource(R.drawable.s_course_btn_right_n);
                course.setTextColor(Color.parseColor("#00A2FF"));
                // Clicking `all` sets `cur` to 1, so the next `initData` keeps every notice whose
                // type is non-zero.
                cur = 1;
                initData();
                break;
            case R.id.xitong:
                all.setBackgroundResource(R.drawable.s_course_btn_left_n);
                all.setTextColor(Color.parseColor("#00A2FF"));
                xitong.setBackgroundResource(R.drawable.s_course_btn_center_c);
                xitong.setTextColor(Color.WHITE);
                school.setBackgroundResource(R.drawable.s_course_btn_center_n);
                school.setTextColor(Color.parseColor("#00A2FF"));
                course.setBackgroundResource(R.drawable.s_course_btn_right_n);
                course.setTextColor(Color.parseColor("#00A2FF"));
                cur = 2;
                initData();
                break;
            case R.id.school:
                all.setBackgroundResource(R.drawable.s_course_btn_left_n);
                all.setTextColor(Color.parseColor("#00A2FF"));
                xitong.setBackgroundResource(R.drawable.s_course_btn_center_n);
                xitong.setTextColor(Color.parseColor("#00A2FF"));
                school.setBackgroundResource(R.drawable.s_course_btn_center_c);
                school.setTextColor(Color.WHITE);
                course.setBackgroundResource(R.drawable.s_course_btn_right_n);
                course.setTextColor(Color.parseColor("#00A2FF"));
                cur = 3;
                initData();
                break;
            case R.id.course:
                all.setBackgroundResource(R.drawable.s_course_btn_left_n);
                all.setTextColor(Color.parseColor("#00A2FF"));
                xitong.setBackgroundResource(R.drawable.s_course_btn_center_n);
                xitong.setTextColor(Color.parseColor("#00A2FF"));
                school.setBackgroundResource(R.drawable.s_course_btn_center_n);
                school.setTextColor(Color.parseColor("#00A2FF"));
                course.setBackgroundResource(R.drawable.s_course_btn_right_c);
                course.setTextColor(Color.WHITE);
                cur = 4;
                initData();
                break;
            case R.id.img_back:
                // Closes the screen without changing `cur` or the list.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from the Notice objects as they are now, for example after returning
        // from the detail screen, which calls `setReaded` on the shared Notice.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, so `initData` may safely touch the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent dataEvent) {
        // Only state 9 refilters, using the tab already chosen in `cur`; other states are ignored.
        if (dataEvent.getState() == 9) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
