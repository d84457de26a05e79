package cn.cyronex.iat3.own;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.view.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Detail screen for one course, opened with a long "courseId" extra.
 */
public class ScoreDetailActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.score_list)
    ListView scoreList;
    private IatApplication iApp;
    private MyHandler handler;
    private long courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.score_detail_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        // Without the extra, courseId is 0.
        courseId = getIntent().getLongExtra("courseId", 0l);
        iApp = (IatApplication) getApplication();
        handler = new MyHandler(this);
        getTest();
    }


    /**
     * Called once from onCreate, after courseId and handler are set.
     */
    private void getTest() {
    }


    @OnClick(R.id.img_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Same weak-reference pattern as ScoreActivity. No message code has a case, so every message
     * is ignored.
     */
    private class MyHandler extends Handler {
        private WeakReference<ScoreDetailActivity> activityWeakReference;

        public MyHandler(ScoreDetailActivity activity) {
            activityWeakReference = new WeakReference<ScoreDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityWeakReference.get() != null) {
                switch (msg.what) {
                }
            }
        }
    }
}
