/*
 * Shows the notice held in the static `Notice.current`, which must be set before this screen
 * starts; `NoticeActivity` sets it on a row tap. The title falls back to `R.string.notice` when
 * null or empty. The creator name, body and time are copied into text views. An unread notice
 * (`getReaded() == 0`) makes `subLook` send a check request, and a successful reply marks it read.
 * `onDestroy` clears `Notice.current`.
 */
package cn.cyronex.iat3.own;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.module.MessageModPb;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 通知详情
 */
public class NoticeDetailActivity extends BaseActivity {

    @InjectView(R.id.notice_title)
    TextView noticeTitle;
    @InjectView(R.id.creater_name)
    TextView createrName;
    @InjectView(R.id.notice_time)
    TextView noticeTime;
    @InjectView(R.id.notice_data)
    TextView noticeData;
    @InjectView(R.id.img_back)
    ImageView imgBack;

    private SimpleDateFormat ymdhm;
    private IatApplication iApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.notice_detail_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // `getTime()` is taken as milliseconds for `Date` and printed as year-month-day
        // hour:minute in the device's default time zone.
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (Notice.current.getTitle() != null && !TextUtils.isEmpty(Notice.current.getTitle()))
            noticeTitle.setText(Notice.current.getTitle());
        else
            noticeTitle.setText(getString(R.string.notice));
        createrName.setText(Notice.current.getCreaterName());
        noticeData.setText(Notice.current.getData());
        noticeTime.setText(ymdhm.format(new Date(Notice.current.getTime())));
        // Only a value of 0 sends the request, so opening an already-read notice makes no network
        // call.
        if (Notice.current.getReaded() == 0) {
            subLook();
        }
    }

    private void subLook() {
        MessageModPb.NoticeCheckReq.Builder nBuilder = MessageModPb.NoticeCheckReq.newBuilder();
        // Kept in a final local because `onDestroy` nulls `Notice.current`, and the reply may
        // arrive after that.
        final Notice notice = Notice.current;
        // The request carries one notice id and check type 44000.
        nBuilder.addNoticeIds(Notice.current.getNoticeId()).setCheckType(44000);
        // The serialized request is packed with the number 202327 into the parameter map that
        // `MyHttpUtils` sends.
        HashMap<String, Object> param = Utils.centerToBytes(202327, nBuilder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, param, CommunalProto.EmptyMessage.class, new MyHttpUtils.OnDataListener<CommunalProto.EmptyMessage>() {
            @Override
            public void onSuccess(CommunalProto.EmptyMessage data) {
                // Updates the same Notice object the list holds, so the list's `onResume` redraw
                // picks up the change.
                notice.setReaded(iApp.getEachDBManager());
            }

            // Failure is ignored; `readed` stays 0, so the request is sent again the next time
            // this notice is opened.
            @Override
            public void onFailed(int err) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static reference; the next detail screen needs a new value set by a list
        // tap.
        Notice.current = null;
    }
}
