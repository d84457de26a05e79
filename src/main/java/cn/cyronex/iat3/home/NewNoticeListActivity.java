/*
 * Shows a filtered, newest-first list of notices and questionnaires drawn from the home fragment's
 * current notice list. The three tabs set type to 0, 1 or 2. initData then clears and refills the
 * same list the adapter was given, so notifyDataSetChanged is enough to redraw it. The list is
 * rebuilt on resume, on each tab click and on a DataEvent with state 9 delivered on the main
 * thread. A tapped row is stored in Notice.current: items whose type is not 0 open
 * NoticeDetailActivity, and type-0 items first fetch their questionnaire over the network, store
 * it in the static content field and then open WjDetailActivity.
 */
package cn.cyronex.iat3.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.home.adapter.NoticeListAdapter;
import cn.cyronex.iat3.own.NoticeDetailActivity;
import cn.cyronex.iat3.own.WjDetailActivity;
import cn.cyronex.iat3.proto.module.SystemModPb;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewNoticeListActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.notice_listview)
    ListView noticeListview;
    @InjectView(R.id.all)
    TextView all;
    @InjectView(R.id.notice)
    TextView notice;
    @InjectView(R.id.wenjuan)
    TextView wenjuan;
    private IatApplication iApp;
    /**
     * The same list object is handed to the adapter, so it is only ever cleared and refilled,
     * never replaced; assigning a new list would leave the adapter showing the old rows.
     */
    private List<Notice> notices;
    /**
     * Filter chosen by the tabs: 0 for the all tab, 1 for the notice tab, 2 for the wenjuan tab;
     * initData reads it to pick its branch.
     */
    private int type;
    private NoticeListAdapter adapter;

    /**
     * Static and filled on each successful questionnaire fetch just before WjDetailActivity
     * starts; nothing here passes it in the intent.
     */
    public static Content content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.new_notice_list_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        // Registered here and unregistered in onDestroy, so DataEvent posts reach onEvent for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplicationContext();
        notices = new ArrayList<>();
        type = 0;
        adapter = new NoticeListAdapter(this, notices, R.layout.s_notice_item);
        noticeListview.setAdapter(adapter);
        noticeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped item is stored in the static Notice.current before branching, because
                // getContent reads its id from there and the intent to NoticeDetailActivity
                // carries no extras.
                Notice.current = (Notice) ((ListView) adapterView).getItemAtPosition(i);
                if (Notice.current != null) {
                    if (Notice.current.getType() != 0) {
                        Intent intent = new Intent(NewNoticeListActivity.this, NoticeDetailActivity.class);
                        startActivity(intent);
                    } else {
                        getContent();
                    }
                }
            }
        });
    }

    private void getContent() {
        // The tapped item's notice id is sent as the questionnaire id, serialized as protobuf
        // bytes and packed with a numeric request code into the parameter map.
        HashMap<String, Object> parmMap = Utils.centerToBytes(1070107,
                SystemModPb.AdminQuestionnaireFindReq.newBuilder()
                .setQuestionnaireId(Notice.current.getNoticeId()).build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, parmMap, SystemModPb.AdminQuestionnaireFindRes.class,
                new MyHttpUtils.OnDataListener<SystemModPb.AdminQuestionnaireFindRes>() {
                    @Override
                    public void onSuccess(SystemModPb.AdminQuestionnaireFindRes response) {
                        // The response's content is wrapped and kept in the static field before
                        // the next screen is started.
                        content = new Content(response.getContentPb(), "-1", "", 0, iApp);

                        // The activity is started through runOnUiThread, so this still works when
                        // onSuccess is called on a background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(NewNoticeListActivity.this,WjDetailActivity.class);
                                intent.putExtra("type",1);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code) {

                    }
                });
    }

    /**
     * Only new entries are kept: unread notices (getReaded() == 0) and open questionnaires (type 0,
     * getReaded() == 1). The list is cleared first, so repeated calls never duplicate rows.
     */
    private void initData() {
        notices.clear();
        // HomePageFragment.current must be set before this runs, since its notices are read
        // without a null check.
        List<Notice> tmpNotices = HomePageFragment.current.getNotices();
        // The branches split the source list: type 1 keeps items whose type is not 0 and whose
        // readed is 0, type 2 keeps type-0 items with readed 1, and type 0 keeps exactly the union
        // of both.
        if(type == 0) {
            for(int i = 0;i < tmpNotices.size();i++) {
                // The expected readed value depends on the item's type: a type-0 item needs 1 and
                // any other needs 0. For example, a type-3 item with readed 0 is kept, while a
                // type-0 item with readed 0 is dropped.
                if(tmpNotices.get(i).getReaded() == (tmpNotices.get(i).getType() == 0 ? 1 : 0)) {
                    notices.add(tmpNotices.get(i));
                }
            }
        } else if(type == 1) {
            for(int i =0;i < tmpNotices.size();i++) {
                if(tmpNotices.get(i).getReaded() == 0 && tmpNotices.get(i).getType() != 0) {
                    notices.add(tmpNotices.get(i));
                }
            }
        } else {
            for(int i = 0;i < tmpNotices.size();i++) {
                if(tmpNotices.get(i).getReaded() == 1 && tmpNotices.get(i).getType() == 0) {
                    notices.add(tmpNotices.get(i));
                }
            }
        }
        // Sorts newest first: comparing times 5 and 9 returns 1 for the 5 item, so it goes after
        // the 9 item. Equal times return 0, and Collections.sort is stable, so those items keep
        // their filtered order.
        Collections.sort(notices, new Comparator<Notice>() {
            @Override
            public int compare(Notice notice, Notice t1) {
                return notice.getTime() == t1.getTime() ? 0 : (notice.getTime() > t1.getTime() ? -1 : 1);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        // Only state 9 triggers a reload; other DataEvent states are ignored here.
        if (event.getState() == 9) {
            initData();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up any change to the home fragment's notices made while
        // this screen was in the background.
        initData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.img_back, R.id.all, R.id.notice, R.id.wenjuan})
    public void onViewClicked(View view) {
        // Each tab case paints its own button with the selected drawable and white text, resets
        // the other two to the unselected drawable and #00A2FF text, then stores its filter in
        // type and refills the list.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.all:
                all.setBackgroundResource(R.drawable.s_course_btn_left_c);
                all.setTextColor(Color.WHITE);
                notice.setBackgroundResource(R.drawable.s_course_btn_center_n);
                notice.setTextColor(Color.parseColor("#00A2FF"));
                wenjuan.setBackgroundResource(R.drawable.s_course_btn_right_n);
                wenjuan.setTextColor(Color.parseColor("#00A2FF"));
                type = 0;
                initData();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.notice:
                notice.setBackgroundResource(R.drawable.s_course_btn_center_c);
                notice.setTextColor(Color.WHITE);
                all.setBackgroundResource(R.drawable.s_course_btn_left_n);
                all.setTextColor(Color.parseColor("#00A2FF"));
                wenjuan.setBackgroundResource(R.drawable.s_course_btn_right_n);
                wenjuan.setTextColor(Color.parseColor("#00A2FF"));
                type = 1;
                initData();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.wenjuan:
                wenjuan.setBackgroundResource(R.drawable.s_course_btn_right_c);
                wenjuan.setTextColor(Color.WHITE);
                all.setBackgroundResource(R.drawable.s_course_btn_left_n);
                all.setTextColor(Color.parseColor("#00A2FF"));
                notice.setBackgroundResource(R.drawable.s_course_btn_center_n);
                notice.setTextColor(Color.parseColor("#00A2FF"));
                type = 2;
                initData();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
