/*
 * Lists questionnaire notices, the type-0 entries of DataModule's notices, newest first. The list
 * is rebuilt on resume and whenever a DataEvent with state 9 arrives over EventBus. Tapping a row
 * stores the notice in Notice.current. A type-0 notice with readed 1 fetches its content with
 * request 1070107, keeps it in the static content field, and opens WjDetailActivity with type 2.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package cn.cyronex.iat3.own;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.home.adapter.NoticeListAdapter;
import cn.cyronex.iat3.proto.module.SystemModPb;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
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

public class WjActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;

    @InjectView(R.id.notice_list)
    ListView noticeList;

    @InjectView(R.id.empty_view)
    LinearLayout emptyView;

    private List<Notice> notices;
    private NoticeListAdapter adapter;
    private IatApplication iApp;
    /**
     * Public and static, and assigned just before WjDetailActivity is started, so it outlives this
     * instance.
     */
    public static Content content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.wj_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplication();
        // Guards against a null application or config, and resets the WjFinish flag to false each
        // time this screen is created.
        if (iApp!=null&&iApp.getSysConfig()!=null){
            iApp.getSysConfig().setWjFinish(false);
        }
        notices = new ArrayList<>();
        // The adapter holds the same list instance that initData clears and refills, so notifying
        // it is enough to show changes.
        adapter = new NoticeListAdapter(this, notices, R.layout.s_notice_item);
        noticeList.setAdapter(adapter);
        // The list shows emptyView whenever the adapter has no rows.
        noticeList.setEmptyView(emptyView);
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in a static field so that getContent and the next screen can read the
                // chosen notice.
                Notice.current = (Notice) ((ListView) (parent)).getItemAtPosition(position);
                if (Notice.current.getType() != 0) {
                    Intent intent = new Intent(WjActivity.this, NoticeDetailActivity.class);
                    startActivity(intent);
                } else {
                    // readed 1 fetches and opens the questionnaire. Value 2 and any other value
                    // only show different toasts.
                    if(Notice.current.getReaded()==1){
                        getContent();
                    }else if(Notice.current.getReaded()==2){
                        ToastUtils.showShortToast(getString(R.string.wj_subed));
                    }else{
                        ToastUtils.showShortToast(getString(R.string.cannot_sub_time));
                    }
                }
            }
        });
    }

    private void getContent() {
        // The questionnaire id sent is the tapped notice's id.
        HashMap<String, Object> hashMap = Utils.centerToBytes(1070107, SystemModPb.AdminQuestionnaireFindReq.newBuilder().setQuestionnaireId(Notice.current.getNoticeId()).build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, hashMap, SystemModPb.AdminQuestionnaireFindRes.class,
                new MyHttpUtils.OnDataListener<SystemModPb.AdminQuestionnaireFindRes>() {
                    @Override
                    public void onSuccess(SystemModPb.AdminQuestionnaireFindRes adminQuestionnaireFindRes) {
                        content = new Content(adminQuestionnaireFindRes.getContentPb(), "-1", "", 0,iApp);
                        // startActivity is posted to the UI thread, whichever thread delivers
                        // onSuccess.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(WjActivity.this, WjDetailActivity.class);
                                intent.putExtra("type",2);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtils.showShortToast(getString(R.string.data_get_fail));
                    }
                });
    }

    private void initData() {
        // Clearing first keeps reloads from duplicating entries.
        notices.clear();
        List<Notice> noticeList = DataModule.instance.getNotices();
        for (int i = 0; i < noticeList.size(); i++) {
            if (noticeList.get(i).getType() == 0) {
                notices.add(noticeList.get(i));
            }
        }
        Collections.sort(notices, new Comparator<Notice>() {
            @Override
            public int compare(Notice lhs, Notice rhs) {
                // Sorts by time in descending order: with times 5 and 9, the 9 entry comes first.
                // Equal times return 0.
                return lhs.getTime() == rhs.getTime() ? 0 : lhs.getTime() > rhs.getTime() ? -1 : 1;
            }
        });
        adapter.notifyDataSetChanged();
    }


    @OnClick(R.id.img_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent dataEvent) {
        // Any other state is ignored. ThreadMode.MAIN delivers the event on the main thread, so
        // initData can touch the adapter directly.
        if (dataEvent.getState() == 9){
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
