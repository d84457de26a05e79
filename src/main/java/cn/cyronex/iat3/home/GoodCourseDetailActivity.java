/*
 * Shows one course's detail page: name, teachers, summary, outline, cover image, rating tags and
 * up to five comments. It also lets the user favorite the course, apply to join it (optionally
 * with a code) and rate it with stars and labels. Every server call goes through MyHttpUtils, and
 * its callbacks only post a numbered message to MyHandler. All view updates therefore happen in
 * handleMessage on the main thread: 1/-1 detail, 4/-4 favorite, 5/-5/8/9 joining, 6/-6 labels,
 * 7/-7 rating. The course id always comes from GoodCourse.current, which must be set before the
 * activity starts. The last detail response is kept in res and drives the join dialog.
 */
package cn.cyronex.iat3.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.StrokeTextView;
import cn.cyronex.iat3.home.bean.GoodCourse;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GoodCourseDetailActivity extends BaseActivity {
    @InjectView(R.id.course_bg)
    ImageView courseBg;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.data_loading)
    TextView dataLoading;
    @InjectView(R.id.course_name)
    StrokeTextView courseName;
    @InjectView(R.id.course_team)
    StrokeTextView courseTeam;
    @InjectView(R.id.course_gaishu)
    TextView courseGaishu;
    @InjectView(R.id.course_dagang)
    TextView courseDagang;
    @InjectView(R.id.add_comment)
    TextView addComment;
    @InjectView(R.id.com_layout)
    LinearLayout comLayout;
    @InjectView(R.id.next_page)
    TextView nextPage;
    @InjectView(R.id.com_layout2)
    LinearLayout comLayout2;
    @InjectView(R.id.detail_data_layout)
    LinearLayout detailDataLayout;
    @InjectView(R.id.favorite_course)
    TextView favoriteCourse;
    @InjectView(R.id.add_course)
    TextView addCourse;
    @InjectView(R.id.p_scrollView)
    ScrollView pScrollView;
    @InjectView(R.id.course_bg2)
    ImageView courseBg2;
    private IatApplication iApp;
    private MyHandler handler;
    /**
     * Null until the first detail response arrives; apply checks it before reading the join type,
     * and a later reload replaces it.
     */
    private StudentProto.GetCourseNoteRes res;
    /**
     * Local copy of the favorite flag. It is set from the detail response and then flipped by
     * message 4, so favoriteCourse() picks the opposite request type on the next tap.
     */
    private boolean isFavorite;
    /**
     * Rating dialog from initLabelDialog; message 7 dismisses it and onDestroy closes it if still
     * open.
     */
    private Dialog dialog;
    private SimpleDateFormat ymdhm;
    /**
     * Join dialog from apply; messages 5 and 9 and onDestroy dismiss it.
     */
    private Dialog qdialog;
    /**
     * Code input of the current join dialog, read only when the join type is AS_CODE_APPLY.
     */
    private EditText subEv;

    /**
     * View.setOnScrollChangeListener exists only from API 23 (M), which is why onCreate carries
     * this annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.good_course_detail_activity);
        getSupportActionBar().hide();
        // Must follow setContentView, because injection looks the views up in the layout that was
        // just set.
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();

        // A Handler created with no looper binds to the creating thread, here the main thread, so
        // network callbacks can post to it from any thread.
        handler = new MyHandler(this);
        // Formats comment timestamps, e.g. "2020-01-05 09:30".
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // After a failed load the label reads as a tap-to-load prompt (message -1); tapping shows
        // the loading text and repeats the request.
        dataLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataLoading.setText(getString(R.string.loading));
                getDetail();
            }
        });
        getDetail();

        // Shows the pinned copy of the cover image (courseBg2) once the real cover has scrolled
        // far enough up, and hides it again when scrolling back. Scrolling down only shows it and
        // scrolling up only hides it, so it does not flicker while moving one way.
        pScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY - oldScrollY > 0) { //向下滚
                    if (courseBg2.getVisibility() == View.GONE){
                        int[] ll = new int[2];
                        courseBg.getLocationOnScreen(ll);
                        // The threshold is whatever Utils.dp2px returns for 100. Both directions
                        // compare against the absolute on-screen y of courseBg, so an offset of
                        // -350 counts as 350.
                        int h = Utils.dp2px(100, GoodCourseDetailActivity.this);
                        if (Math.abs(ll[1]) >= h) {
                            courseBg2.setVisibility(View.VISIBLE);
                        }
                    }
                } else { //向上滚
                    if (courseBg2.getVisibility() == View.VISIBLE) {
                        int[] ll = new int[2];
                        courseBg.getLocationOnScreen(ll);
                        int h = Utils.dp2px(100, GoodCourseDetailActivity.this);
                        if (Math.abs(ll[1]) <= h) {
                            courseBg2.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void getDetail() {
        // Reads GoodCourse.current, which is expected to be non-null here. Both callbacks only
        // post messages, so the result is applied on the main thread by message 1 or -1.
        StudentProto.GetCourseNoteReq req = StudentProto.GetCourseNoteReq.newBuilder().setCourseId(GoodCourse.current.getCourseId()).build();
        HashMap<String, Object> request = Utils.centerToBytes(501019, req.toByteArray());
        MyHttpUtils.getInstance().request(iApp, request, StudentProto.GetCourseNoteRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetCourseNoteRes>() {
            @Override
            public void onSuccess(StudentProto.GetCourseNoteRes obj) {
                Message message = new Message();
                message.obj = obj;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int error) {
                handler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * On success the label dialog opens through message 6. On failure message -6 shows a failure
     * toast.
     */
    private void getLabel() {
        HashMap<String, Object> request = Utils.centerToBytes(501020, null);
        MyHttpUtils.getInstance().request(iApp, request, CommunalProto.GetCourseLabelRes.class, new MyHttpUtils.OnDataListener<CommunalProto.GetCourseLabelRes>() {
            @Override
            public void onSuccess(CommunalProto.GetCourseLabelRes obj) {
                Message message = new Message();
                message.obj = obj;
                message.what = 6;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int error) {
                handler.sendEmptyMessage(-6);
            }
        });
    }

    @OnClick({R.id.img_back, R.id.add_comment,R.id.add_course,R.id.favorite_course})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.add_comment:
                getLabel();
                break;
            case R.id.add_course:
                apply();
                break;
            case R.id.favorite_course:
                // Disabled until message 4 or -4 re-enables it, so a second tap cannot send a
                // second, conflicting toggle while the first is pending.
                favoriteCourse.setEnabled(false);
                favoriteCourse();
                break;
        }
    }

    /**
     * Builds and shows the join dialog. The dialog is attached to the app's current activity, not
     * to this one by reference. What the submit button sends depends on res.getAddType(): AS_APPLY
     * joins without a code and AS_CODE_APPLY requires a typed code.
     */
    public void apply(){
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View dView = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.s_apply_dialog, null);
        TextView canBtn = (TextView) dView.findViewById(R.id.cancel);
        TextView sub = (TextView) dView.findViewById(R.id.sub);
        TextView sub_tv = (TextView) dView.findViewById(R.id.sub_tv);
        subEv = (EditText) dView.findViewById(R.id.sub_et);

        // If res is null or the type is neither case, both views keep the visibility set in the
        // dialog layout.
        if ( (res != null) && (res.getAddType()== StudentProto.AddType.AS_APPLY) ){
            subEv.setVisibility(View.GONE);
            sub_tv.setVisibility(View.VISIBLE);
        }else if ((res != null) && (res.getAddType()== StudentProto.AddType.AS_CODE_APPLY)){
            subEv.setVisibility(View.VISIBLE);
            sub_tv.setVisibility(View.GONE);
        }

        canBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling re-enables the join button so the user can open the dialog again.
                qdialog.dismiss();
                addCourse.setEnabled(true);
            }
        });
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither branch runs when res is null, so the submit button then does nothing.
                if ( (res != null) && (res.getAddType() == StudentProto.AddType.AS_APPLY)){
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(sub.getWindowToken(), 0);
                    addCourse(null);
                }else if ((res != null) && (res.getAddType() == StudentProto.AddType.AS_CODE_APPLY)){
                    String code = subEv.getText().toString();
                    // An empty code is rejected locally with a toast and never sent.
                    if (Utils.isNoEmpty(code)){
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(sub.getWindowToken(), 0);
                        addCourse(code);
                    }else {
                        ToastUtils.showShortToast(getString(R.string.code_null));
                    }
                }
            }
        });
        qdialog.setContentView(dView);
        qdialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = qdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Screen width in pixels minus a fixed 300 px, leaving about 150 px on each side of the
        // centered dialog.
        lp.width = iApp.getScreenWidth() - 300;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    /**
     * Fills the detail views from one response and is called again after every reload (message 1).
     * The comment areas are rebuilt from scratch each time.
     */
    private void initDetail(StudentProto.GetCourseNoteRes res) {
        detailDataLayout.setVisibility(View.VISIBLE);
        courseName.setText(res.getCourseName());
        String team = "";
        // Each name is followed by four spaces, including the last one; with no teachers the team
        // view keeps its previous text.
        for (int i=0;i<res.getTeachersCount();i++){
            team = team + res.getTeachers(i).getTruename() + "    ";
        }
        if (res.getTeachersCount()>0){
            courseTeam.setText(team);
        }
        // Empty summary or outline leaves the view's previous text in place rather than blanking
        // it.
        if (Utils.isNoEmpty(res.getNote())){
            courseGaishu.setText(res.getNote());
        }
        if (Utils.isNoEmpty(res.getOutline())){
            courseDagang.setText(res.getOutline());
        }

        // Only ids above zero are looked up, as <userDataPath>/homeFile/<id>.jpg. When the file is
        // missing only courseBg gets the default image and the pinned copy is left as it was. With
        // an id of zero or less neither image is touched.
        if (res.getIconData().getId()>0){
            File f = new File(iApp.getUserDataPath() + "/homeFile", res.getIconData().getId() + ".jpg");
            if (f.exists()){
                // Disk caching is turned off because the image already comes from a local file.
                Glide.with(iApp.getAppContext()).load(f).error(R.drawable.act_list_bg).placeholder(R.drawable.act_list_bg).diskCacheStrategy(DiskCacheStrategy.NONE).into(courseBg);
                Glide.with(iApp.getAppContext()).load(f).error(R.drawable.act_list_bg).placeholder(R.drawable.act_list_bg).diskCacheStrategy(DiskCacheStrategy.NONE).into(courseBg2);
            }else {
                courseBg.setImageResource(R.drawable.act_list_bg);
            }
        }

        isFavorite = res.getIsFavorite();
        if (isFavorite){
            favoriteCourse.setText(getString(R.string.cancel_favorite));
        }else {
            favoriteCourse.setText(getString(R.string.favorite_course));
        }

        // Only AS_NORMAL can allow joining. Under it, AT_NO_ADD shows a disabled "cannot add"
        // label and both apply types enable the button. Any other status disables it, with
        // AS_USEING shown as applying, AS_SUCCESS as joined and everything else as failed.
        if (res.getAddStatus()==StudentProto.AddStatus.AS_NORMAL){
            if (res.getAddType()==StudentProto.AddType.AT_NO_ADD){
                addCourse.setEnabled(false);
                addCourse.setVisibility(View.VISIBLE);
                addCourse.setText(getString(R.string.cannot_add));
            }else if (res.getAddType()==StudentProto.AddType.AS_APPLY){
                addCourse.setEnabled(true);
            }else if (res.getAddType()==StudentProto.AddType.AS_CODE_APPLY){
                addCourse.setEnabled(true);
            }
        }else{
            addCourse.setEnabled(false);
            if (res.getAddStatus()==StudentProto.AddStatus.AS_USEING){
                addCourse.setText(getString(R.string.applying));
            }else if (res.getAddStatus()==StudentProto.AddStatus.AS_SUCCESS){
                addCourse.setText(getString(R.string.add_succ));
            }else {
                addCourse.setText(getString(R.string.add_fail));
            }
        }
        addCommentView(res);
        addCommentView2(res);
    }

    /**
     * Lays the rating tags out in rows of rowCount (4) equal-weight cells inside comLayout. A
     * short last row is padded with empty cells so its tags keep the same width as a full row. For
     * example, 6 tags give one full row, then a row of 2 tags plus 2 blanks.
     */
    private void addCommentView(StudentProto.GetCourseNoteRes res) {
        comLayout.removeAllViews();
        int count = 0;
        int rowCount = 4;
        int c = res.getEvaluatesCount();
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(10, 3, 10, 3);
        ll.gravity = Gravity.CENTER;

        List<LinearLayout> list = new ArrayList<>();
        for (int i=0;i<c;i++){
            StudentProto.EvaluatePb ep = res.getEvaluates(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
            params.setMargins(10,10,10,10);

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.s_course_commet_item, null);
            TextView tv = (TextView) layout.findViewById(R.id.tv1);
            TextView tvv = (TextView) layout.findViewById(R.id.tv2);
            tv.setText(ep.getData());
            // Counts above 99 are capped in the display, e.g. 150 shows as "99+".
            if (ep.getNum()<=99) {
                tvv.setText(ep.getNum() + "");
            }else {
                tvv.setText("99+");
            }
            layout.setLayoutParams(params);
            list.add(layout);
            count++;

            // A full row is flushed to comLayout and the buffer is reset, so each tag view is
            // added to exactly one row.
            if (count>=rowCount){
                LinearLayout layout1 = new LinearLayout(this);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                layout1.setLayoutParams(ll);
                for (LinearLayout l : list){
                    layout1.addView(l);
                }
                comLayout.addView(layout1);
                list.clear();
                count = 0;
            }
        }

        // Runs only when the tag count is not a multiple of 4; with 8 tags the list is already
        // empty here and no padded row is added.
        if (!list.isEmpty()){
            LinearLayout layout1 = new LinearLayout(this);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout1.setLayoutParams(ll);
            for (LinearLayout l : list){
                layout1.addView(l);
            }
            int blankCount = 0;
            // list does not change inside the loop. blankCount is what ends it, after exactly
            // rowCount - list.size() blanks.
            while (list.size()<rowCount) {
                if (blankCount < rowCount - list.size()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    params.setMargins(5, 5, 5, 5);
                    params.gravity = Gravity.CENTER;
                    TextView tv = new TextView(this);
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(params);
                    layout1.addView(tv);
                }else {
                    break;
                }
                blankCount++;
            }
            comLayout.addView(layout1);
            list.clear();
        }
    }

    /**
     * Shows at most the first five comments, each with name, formatted time, avatar and a star
     * image. The next-page label is shown only when there are more than five.
     */
    private void addCommentView2(StudentProto.GetCourseNoteRes res) {
        comLayout2.removeAllViews();
        for (int i=0;i<res.getCommentsCount()&&i<5;i++){
            StudentProto.CommentSPb comment = res.getComments(i);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.setMargins(5, 5, 5, 5);

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.s_course_commet_item2, null);
            ImageView head = (ImageView) layout.findViewById(R.id.com_head);
            ImageView star = (ImageView) layout.findViewById(R.id.star);
            TextView name = (TextView) layout.findViewById(R.id.comment_name);
            TextView time = (TextView) layout.findViewById(R.id.comment_time);
            name.setText(comment.getName());
            // getTime() is used as milliseconds since the epoch, as java.util.Date expects.
            time.setText(ymdhm.format(new Date(comment.getTime())));

            // The avatar path is homeFile/<id>.<data>, where the head data's data field supplies
            // the suffix. An id of 0 means no avatar, and a path that resolves outside homeFile is
            // not used; both fall back to the default icon.
            File homeDir = new File(iApp.getUserDataPath() + "/homeFile");
            File f2 = comment.getHeadData().getId() != 0
                    ? new File(homeDir, comment.getHeadData().getId() + "." + comment.getHeadData().getData())
                    : null;
            if (f2 != null && isInsideDir(homeDir, f2)){
                if (f2.exists()) {
                    Glide.with(iApp.getAppContext()).load(f2).diskCacheStrategy(DiskCacheStrategy.NONE).into(head);
                }else{
                    // A missing avatar is downloaded into that same path and shown once the
                    // download finishes; x = 0 so courseBg2 is not touched.
                    downFile(f2,comment.getHeadData().getId(), head, 0);
                }
            }else {
                head.setImageResource(R.drawable.s_default_stu_icon);
            }

            // Star counts 1 to 5 each have their own image, and any other value, including 0 or
            // above 5, shows s_star0.
            if (comment.getStarNum() == 1){
                star.setImageResource(R.drawable.s_star1);
            }else if(comment.getStarNum() == 2){
                star.setImageResource(R.drawable.s_star2);
            }else if(comment.getStarNum() == 3){
                star.setImageResource(R.drawable.s_star3);
            }else if(comment.getStarNum() == 4){
                star.setImageResource(R.drawable.s_star4);
            }else if(comment.getStarNum() == 5){
                star.setImageResource(R.drawable.s_star5);
            }else {
                star.setImageResource(R.drawable.s_star0);
            }

            layout.setLayoutParams(llp);
            // Inserted at index i, which equals the child count since the layout was cleared, so
            // comments keep their server order.
            comLayout2.addView(layout, i);
        }

        if (res.getCommentsCount()>5){
            nextPage.setVisibility(View.VISIBLE);
            nextPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else {
            nextPage.setVisibility(View.GONE);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check. The
     * separator is appended so a sibling such as "homeFile2/x" does not match "homeFile". Any
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File f) {
        try {
            return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends type 0 when the course is already a favorite and 1 when it is not. Message 4 then
     * flips the local state and text; it does not read them back from the response.
     */
    private void favoriteCourse() {
        StudentProto.FavoriteCourseReq.Builder req = StudentProto.FavoriteCourseReq.newBuilder();
        req.setCourseId(GoodCourse.current.getCourseId());
        if (isFavorite) {
            req.setType(0);
        } else {
            req.setType(1);
        }
        HashMap<String, Object> request = Utils.centerToBytes(501052, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, request, StudentProto.FavoriteCourseRes.class, new MyHttpUtils.OnDataListener<StudentProto.FavoriteCourseRes>() {
            @Override
            public void onSuccess(StudentProto.FavoriteCourseRes obj) {
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onFailed(int error) {
                handler.sendEmptyMessage(-4);
            }
        });
    }

    /**
     * A null code asks to join without one; a non-null code is sent with the request. The result
     * code picks the message: 0 leads to message 5 (applying), 1 to message 8 after a 2 s delay
     * (wrong code), and 2 to message 9 (joined). Any other result code posts nothing, so the UI
     * stays as it is.
     */
    private void addCourse(String code) {
        CommunalProto.AddCourseReq.Builder req = CommunalProto.AddCourseReq.newBuilder();
        req.setCourseId(GoodCourse.current.getCourseId());
        if (code != null){
            req.setCode(code);
        }
        HashMap<String, Object> request = Utils.centerToBytes(501053, req.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, request, CommunalProto.AddCourseRes.class, new MyHttpUtils.OnDataListener<CommunalProto.AddCourseRes>() {
            @Override
            public void onSuccess(CommunalProto.AddCourseRes obj) {
                if (obj.getCode()==0) {
                    handler.sendEmptyMessage(5);
                }else if (obj.getCode()==1){
                    handler.sendEmptyMessageDelayed(8,2000);
                }else if (obj.getCode()==2){
                    handler.sendEmptyMessage(9);
                }
            }

            @Override
            public void onFailed(int error) {
                handler.sendEmptyMessage(-5);
            }
        });
    }

    /**
     * Downloads file fid into f and then shows it in iv; when x is 1 the same file also goes into
     * courseBg2. The failure callback leaves iv showing whatever it had before.
     */
    private void downFile(File f, long fid, ImageView iv,int x) {
        HashMap<String, Object> request = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(fid).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, request, f, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                // Glide's into must be called on the main thread, so the display step is posted
                // there from the download callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext()).load(f).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
                        if (x == 1){
                            Glide.with(iApp.getAppContext()).load(f).diskCacheStrategy(DiskCacheStrategy.NONE).into(courseBg2);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Builds the bottom rating dialog from the server's label list. The user picks 1 to 5 stars
     * and toggles any labels, and submit sends the star count and the ids of the selected labels.
     * Labels use the same row-of-4 layout and blank padding as addCommentView.
     */
    private void initLabelDialog(CommunalProto.GetCourseLabelRes res) {
        // Reset so a rating picked in an earlier dialog does not carry into this one.
        starNum = 0;
        dialog = new Dialog(this, R.style.Dialog_FS);
        View dView = LayoutInflater.from(this).inflate(R.layout.s_add_course_comment, null);
        ImageView star1 = (ImageView) dView.findViewById(R.id.star1);
        ImageView star2 = (ImageView) dView.findViewById(R.id.star2);
        ImageView star3 = (ImageView) dView.findViewById(R.id.star3);
        ImageView star4 = (ImageView) dView.findViewById(R.id.star4);
        ImageView star5 = (ImageView) dView.findViewById(R.id.star5);
        List<ImageView> stars = new ArrayList<>();
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);

        LinearLayout labelLayout = (LinearLayout) dView.findViewById(R.id.label_layout);
        TextView sub = (TextView) dView.findViewById(R.id.sub);
        int count = 0;
        int rowCount = 4;
        int c = res.getLabelsCount();
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(10, 3, 10, 3);
        ll.gravity = Gravity.CENTER_HORIZONTAL;

        List<TextView> list = new ArrayList<>();

        // labels holds every label view in server order, unlike list, which is cleared per row;
        // index i here matches res.getLabels(i) and labelChecked[i].
        List<TextView> labels = new ArrayList<>();
        for (int i=0;i<c;i++){
            CommunalProto.CourseLabelPb cp = res.getLabels(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
            params.setMargins(10,10,10,10);
            params.gravity = Gravity.CENTER;

            TextView tv = new TextView(this);
            tv.setPadding(20,20,20,20);
            tv.setTextSize(16);
            tv.setBackgroundResource(R.drawable.s_course_label_n);
            tv.setText(cp.getData());
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(params);
            list.add(tv);

            labels.add(tv);

            count++;
            if (count>=rowCount){
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(ll);
                for (TextView l : list){
                    layout.addView(l);
                }
                labelLayout.addView(layout);
                list.clear();
                count = 0;
            }
        }

        if (!list.isEmpty()){
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(ll);
            for (TextView l : list){
                layout.addView(l);
            }
            int blankCount = 0;
            while (list.size()<rowCount) {
                if (blankCount < rowCount - list.size()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    params.setMargins(10, 10, 10, 10);
                    params.gravity = Gravity.CENTER;
                    TextView tv = new TextView(this);
                    tv.setPadding(20,20,20,20);
                    tv.setTextSize(16);
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(params);
                    layout.addView(tv);
                }else {
                    break;
                }
                blankCount++;
            }
            labelLayout.addView(layout);
            list.clear();
        }

        // One entry per label: '0' for not selected, '1' for selected; a click toggles the entry
        // and swaps the background.
        final char[] labelChecked = new char[res.getLabelsCount()];
        for (int i=0;i<labelChecked.length;i++){
            labelChecked[i] = '0';
        }

        for (int i=0;i<res.getLabelsCount();i++){
            final int finalI = i;
            labels.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (labelChecked[finalI] == '0'){
                        labelChecked[finalI] = '1';
                        labels.get(finalI).setBackgroundResource(R.drawable.s_course_label_c);
                    }else {
                        labelChecked[finalI] = '0';
                        labels.get(finalI).setBackgroundResource(R.drawable.s_course_label_n);
                    }
                }
            });
        }

        // Tapping star k sets starNum to k + 1 and fills stars 0..k; e.g. tapping the third star
        // gives starNum 3 and fills three stars.
        for (int i=0;i<stars.size();i++){
            final int k = i;
            stars.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    starNum = k + 1;
                    for (int j=0;j<stars.size();j++){
                        if (j <= k) {
                            stars.get(j).setImageResource(R.drawable.s_star_c);
                        }else {
                            stars.get(j).setImageResource(R.drawable.s_star_n);
                        }
                    }
                }
            });
        }

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting without picking a star only shows a toast; labels alone are not
                // enough.
                if (starNum==0){
                    ToastUtils.showShortToast(getString(R.string.input_score));
                }else{
                    // Collects the ids of labels marked '1' in display order; with none selected
                    // an empty list is sent.
                    List<Long> ll = new ArrayList<>();
                    for (int i=0;i<labelChecked.length;i++){
                        if (labelChecked[i] == '1'){//选中
                            ll.add(res.getLabels(i).getId());
                        }
                    }

                    HashMap<String, Object> request = Utils.centerToBytes(501021, CommunalProto.SubCourseEvaluateReq.newBuilder()
                            .setCourseId(GoodCourse.current.getCourseId())
                            .setStarNum(starNum)
                            .addAllLabelIds(ll)
                            .build()
                            .toByteArray());
                    MyHttpUtils.getInstance().request(iApp, request, CommunalProto.GetCourseEvaluateRes.class, new MyHttpUtils.OnDataListener<CommunalProto.GetCourseEvaluateRes>() {
                        @Override
                        public void onSuccess(CommunalProto.GetCourseEvaluateRes obj) {
                            // Message 7 reloads the detail so the new rating appears, then closes
                            // the dialog; a failure (-7) leaves it open.
                            handler.sendEmptyMessage(7);
                        }

                        @Override
                        public void onFailed(int error) {
                            handler.sendEmptyMessage(-7);
                        }
                    });

                }
            }

        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = iApp.getScreenWidth();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(dView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Star count of the open rating dialog, 0 until a star is tapped; the submit check relies on
     * that 0.
     */
    private int starNum;

    @Override
    protected void onDestroy() {
        // Drops pending messages, including a delayed message 8, so none arrives after the views
        // are gone. Open dialogs are closed so their windows do not outlive the activity.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        if (qdialog != null) qdialog.dismiss();
        super.onDestroy();
    }

    /**
     * Receives every message posted by the network callbacks and applies it to the views on the
     * main thread.
     */
    private class MyHandler extends Handler{
        private WeakReference<GoodCourseDetailActivity> activityWeakReference;

        public MyHandler(GoodCourseDetailActivity activity){
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the weak reference has been cleared, the message is ignored.
            GoodCourseDetailActivity activity = activityWeakReference.get();
            if (activity == null){
                return;
            }

            if (msg.what==1){
                // Kept in the field so apply can read the join type later.
                res = (StudentProto.GetCourseNoteRes) msg.obj;
                dataLoading.setVisibility(View.GONE);
                initDetail(res);
            }else if (msg.what==4){ //收藏
                // Flips the local state from its current value and re-enables the button disabled
                // in onViewClicked.
                if (isFavorite){
                    favoriteCourse.setText(getString(R.string.favorite_course));
                    isFavorite = false;
                    favoriteCourse.setEnabled(true);
                }else {
                    favoriteCourse.setText(getString(R.string.cancel_favorite));
                    isFavorite = true;
                    favoriteCourse.setEnabled(true);
                }
            }else if (msg.what==-4) {//-收藏
                ToastUtils.showShortToast(getString(R.string.opt_fail));
                favoriteCourse.setEnabled(true);
            }else if (msg.what==5) {//加入课程申请
                // Message 5 means the request was accepted and is pending, so the button stays
                // disabled with the applying text.
                addCourse.setText(getString(R.string.applying));
                addCourse.setEnabled(false);
                if (qdialog != null)
                    qdialog.dismiss();
            }else if (msg.what==-5) {//加入课程申请
                ToastUtils.showShortToast(getString(R.string.opt_fail));
                addCourse.setEnabled(true);
            }else if (msg.what==6) {//标签
                CommunalProto.GetCourseLabelRes res = (CommunalProto.GetCourseLabelRes) msg.obj;
                initLabelDialog(res);
            } else if (msg.what==7) {//提交评价
                getDetail();
                dialog.dismiss();
            }else if (msg.what==-7 || msg.what==-6) {
                ToastUtils.showShortToast(getString(R.string.opt_fail));
            } else if (msg.what == -1) {
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
                dataLoading.setText(getString(R.string.click_load));
            } else if (msg.what == 8) {
                ToastUtils.showShortToast(getString(R.string.code_error));
                addCourse.setEnabled(true);
            } else if (msg.what == 9) {
                ToastUtils.showShortToast(getString(R.string.add_succ));
                addCourse.setText(getString(R.string.add_succ));
                addCourse.setEnabled(false);
                if (qdialog != null)
                    qdialog.dismiss();
                iApp.getSysConfig().setCourseFinish(false);
            }
        }
    }
}
