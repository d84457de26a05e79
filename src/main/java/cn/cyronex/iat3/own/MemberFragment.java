/*
 * Shows the member tab: the student's name, account and head image, an act count, and badge counts
 * built from notices, with click entries that open other screens. ButterKnife binds the views when
 * the view is created and clears them when it is destroyed, so initData and initNum, which can run
 * outside that window, first check a bound field for null. onResume recounts the badges and
 * refills the profile, and an EventBus DataEvent with state 9 also recounts them. Showing the
 * hidden fragment again recounts the acts. The application object supplies the login state, school
 * address and data paths that the branches depend on.
 */
package cn.cyronex.iat3.own;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.LoginActivity;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataModule;
import cn.cyronex.iat3.bean.Student;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.bean.Notice;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberFragment extends Fragment {
    @InjectView(R.id.imghead)
    CircleImageView imghead;
    @InjectView(R.id.truename)
    TextView truename;
    @InjectView(R.id.major_clazz)
    TextView majorClazz;
    @InjectView(R.id.head_layout)
    LinearLayout headLayout;

    @InjectView(R.id.act_num)
    TextView actNum;
    @InjectView(R.id.act_num_layout)
    LinearLayout actNumLayout;
    @InjectView(R.id.star_num)
    TextView starNum;
    @InjectView(R.id.star_num_layout)
    LinearLayout starNumLayout;
    @InjectView(R.id.meili_num)
    TextView meiliNum;
    @InjectView(R.id.meili_num_layout)
    LinearLayout meiliNumLayout;

    @InjectView(R.id.score)
    LinearLayout score;
    @InjectView(R.id.notice)
    LinearLayout notice;
    @InjectView(R.id.favorite)
    LinearLayout favorite;
    @InjectView(R.id.pingjiao)
    LinearLayout pingjiao;
    @InjectView(R.id.duiyou)
    LinearLayout duiyou;
    @InjectView(R.id.kefu)
    LinearLayout kefu;
    @InjectView(R.id.set)
    LinearLayout set;

    private IatApplication iApp;
    public static MemberFragment current;
    @InjectView(R.id.layout1)
    LinearLayout layout1;
    @InjectView(R.id.about)
    TextView about;
    @InjectView(R.id.top_layout)
    RelativeLayout topLayout;
    @InjectView(R.id.login)
    TextView login;
    @InjectView(R.id.layout2)
    RelativeLayout layout2;
    @InjectView(R.id.num1)
    TextView num1;
    @InjectView(R.id.num2)
    TextView num2;
    @InjectView(R.id.wenjuan)
    LinearLayout wenjuan;
    @InjectView(R.id.evaluate_num)
    TextView evaluateNum;
    /**
     * Badge counts written by getNewNoticeNum and read right after by initNum.
     */
    private int noticeNum, wjNum;
    /**
     * Per-user directory, made in onCreate and passed to Utils.deleteDir in onDestroy. The head
     * image is kept in the user data path instead.
     */
    private String ownFilePath;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        iApp = (IatApplication) getContext().getApplicationContext();
        ownFilePath = iApp.getUserDataPath() + "/ownFile";
        Utils.makeDir(ownFilePath);
        // Registered here and unregistered in onDestroy, so events still arrive between
        // onDestroyView and onDestroy; the callees guard against the cleared views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before setActNum, which writes to actNum with no null check.
        ButterKnife.inject(this, view);
        setActNum();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The translucent status flag goes on the host activity's window, so it affects the whole
        // activity, not only this fragment.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return inflater.inflate(R.layout.member_fragment, container, false);
    }

    /**
     * With a school IP set, it sums the act lists of every course held by
     * HomePageFragment.current; courses with 3 and 2 acts give 5. Without one, it takes the row
     * count of the act table from the per-user database. If either source is missing, the count
     * stays 0 and "0" is shown.
     */
    private void setActNum() {
        int count = 0;
        if (Utils.isNoEmpty(iApp.getSchoolIp())) {
            if (HomePageFragment.current != null && HomePageFragment.current.getCurAllCourseList() != null) {
                for (int i = 0; i < HomePageFragment.current.getCurAllCourseList().size(); i++) {
                    count += HomePageFragment.current.getCurAllCourseList().get(i).getActList().size();
                }
            }
        } else {
            if (iApp.getEachDBManager() != null) {
                Cursor cursor = iApp.getEachDBManager().rawQuery("act", null, null, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }
            }
        }
        actNum.setText(count + "");
    }

    /**
     * The layout1 check makes this do nothing before binding or after reset. With a stored student
     * id, layout1 is shown and layout2 hidden; otherwise it is the reverse.
     */
    public void initData() {
        if (Utils.isNoEmpty(iApp.getLastStuId()) && layout1 != null) {

            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            if (DataModule.instance != null) {
                Student stu = iApp.getStudent();
                if (stu != null) {
                    truename.setText(Utils.isNoEmpty(stu.getTruename()) ? stu.getTruename() : iApp.getLastStuId());
                    majorClazz.setText(stu.getAccount());

                    // Head image order: an existing head.jpg is decoded and shown. Failing that,
                    // with a saved password and school IP, a non-empty head image id other than
                    // "0" is downloaded into that same file. Every other case sets the default
                    // icon. A file that exists but does not decode leaves the previous image in
                    // place.
                    final File imgFile = new File(iApp.getUserDataPath() + "/head.jpg");
                    if (imgFile.exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(iApp.getUserDataPath() + "/head.jpg");
                        if (bmp != null)
                            imghead.setImageBitmap(bmp);
                    } else if (stu != null && Utils.isNoEmpty(iApp.getLastStuPwd())
                            && Utils.isNoEmpty(iApp.getSchoolIp())) {
                        if (Utils.isNoEmpty(stu.getHeadImg()) && !stu.getHeadImg().equals("0"))
                            downFile(imgFile, Long.parseLong(stu.getHeadImg()), imghead);
                        else
                            imghead.setImageResource(R.drawable.s_default_stu_icon);
                    } else
                        imghead.setImageResource(R.drawable.s_default_stu_icon);
                }
            }
        } else {
            if (layout1 != null) {
                layout2.setVisibility(View.VISIBLE);
                layout1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serializes a FileDownload message carrying the id and hands it to MyHttpUtils, with imgFile
     * as the destination.
     */
    private void downFile(final File imgFile, long id, final ImageView imageView) {
        // 200002: file download request type
        HashMap<String, Object> map_head = Utils.centerToBytes(200002,
                CommunalProto.FileDownload.newBuilder().setId(id).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map_head, imgFile, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // The callback can arrive after the fragment is detached; with no activity the
                // image is not loaded.
                android.app.Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Glide's disk cache is skipped, so the newly written file itself is read.
                        // The load is posted to the UI thread because it targets a view.
                        Glide.with(iApp.getAppContext()).load(imgFile).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                    }
                });
            }

            // On failure the image view keeps what it showed, and nothing is retried.
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * The dialog is built on AppManager's current activity rather than through this fragment. The
     * end view only dismisses it, and a touch outside also cancels it.
     */
    public void kefuDialog() {
        final Dialog qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(
                R.layout.kefu_dialog, null);

        TextView tv_dialog_end = (TextView) view.findViewById(R.id.end);

        tv_dialog_end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qdialog.dismiss();
            }
        });
        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = qdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Screen width less 300 px; a 1080 px wide screen gives 780.
        lp.width = iApp.getScreenWidth() - 300; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        qdialog.show();
    }

    /**
     * Shows iApp.getWjCnt on evaluateNum; zero or less hides it and clears the text.
     */
    public void refresh() {
        if (iApp.getWjCnt() > 0) {
            evaluateNum.setVisibility(View.VISIBLE);
            evaluateNum.setText(iApp.getWjCnt() + "");
        } else {
            evaluateNum.setVisibility(View.GONE);
            evaluateNum.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        // Only state 9 triggers a recount, and any other state is ignored. Delivery on the main
        // thread lets initNum touch the views.
        switch (event.getState()) {
            case 9:
                initNum();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initNum();
        initData();
    }

    /**
     * Needs DataModule.instance for the notice list, and num1 as a sign that the views are bound.
     * When both hold, a count above 0 shows its number and 0 hides that badge.
     */
    private void initNum() {
        if (DataModule.instance != null && num1 != null) {
            getNewNoticeNum();
            if (noticeNum > 0) {
                num1.setVisibility(View.VISIBLE);
                num1.setText(noticeNum + "");
            } else
                num1.setVisibility(View.GONE);
            if (wjNum > 0) {
                num2.setVisibility(View.VISIBLE);
                num2.setText(wjNum + "");
            } else
                num2.setVisibility(View.GONE);
        }
    }

    // 获取本地通知未读通知数
    private void getNewNoticeNum() {
        // Reset first, so counts never carry over from an earlier call.
        noticeNum = 0;
        wjNum = 0;

        List<Notice> list = DataModule.instance.getNotices();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getReaded() == 0 && list.get(i).getType() != 0) {
                noticeNum++;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            // wjNum counts type 0 entries whose readed flag is 1. For entries (type 1, unread),
            // (type 0, read) and (type 0, unread), noticeNum is 1 and wjNum is 1.
            if (list.get(i).getType() == 0 && list.get(i).getReaded() == 1) {
                wjNum++;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.deleteDir(new File(ownFilePath));
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields when the view goes while the fragment may live on; the null
        // checks in initData and initNum rely on this.
        ButterKnife.reset(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The act count is redone only when the fragment becomes visible, so it reflects the
        // course data each time the tab is shown again.
        if (!hidden) {
            setActNum();
        }
    }

    /**
     * One handler serves all 11 clickable entries and dispatches on the view id. Entries tied to a
     * student need a stored student id and otherwise do nothing. score, notice, wenjuan and
     * pingjiao also need a school IP and show a toast without one. duiyou only shows a toast,
     * about always opens, and login empties the session before opening the login screen.
     */
    @OnClick({R.id.favorite, R.id.set,
            R.id.score, R.id.notice, R.id.wenjuan, R.id.head_layout, R.id.login, R.id.kefu,
            R.id.pingjiao, R.id.duiyou, R.id.about})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.head_layout:
                if (Utils.isNoEmpty(iApp.getLastStuId()))
                    startActivity(new Intent(getContext(), OwnActivity.class));
                break;
            case R.id.score:
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    if (Utils.isNoEmpty(iApp.getLastStuId()))
                        startActivity(new Intent(getContext(), ScoreActivity.class));
                } else
                    ToastUtils.showShortToast(getString(R.string.local_no_score));
                break;
            case R.id.notice:
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    if (Utils.isNoEmpty(iApp.getLastStuId()))
                        startActivity(new Intent(getContext(), NoticeActivity.class));
                } else {
                    ToastUtils.showShortToast(getString(R.string.local_no_notice));
                }
                break;
            case R.id.wenjuan:
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    if (Utils.isNoEmpty(iApp.getLastStuId()))
                        startActivity(new Intent(getContext(), WjActivity.class));
                } else {
                    ToastUtils.showShortToast(getString(R.string.local_no_wj));
                }
                break;
            case R.id.favorite:
                if (Utils.isNoEmpty(iApp.getLastStuId()))
                    startActivity(new Intent(getContext(), FavoriteActivity.class));
                break;
            case R.id.pingjiao:
                if (Utils.isNoEmpty(iApp.getSchoolIp())) {
                    if (Utils.isNoEmpty(iApp.getLastStuId()))
                        startActivity(new Intent(getContext(), EvaluateActivity.class));
                } else {
                    ToastUtils.showShortToast(getString(R.string.local_no_evaluate));
                }
                break;
            case R.id.duiyou:
                ToastUtils.showShortToast(getString(R.string.no_teammate));
                break;
            case R.id.kefu:
                kefuDialog();
                break;
            case R.id.set:
                if (Utils.isNoEmpty(iApp.getLastStuId()))
                    startActivity(new Intent(getContext(), SetActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            case R.id.login:
                iApp.setmSession("");
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
        }
    }
}
