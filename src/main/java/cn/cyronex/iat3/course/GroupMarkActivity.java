/*
 * Lets the user score either other groups or fellow students within a min–max range passed in the
 * launching intent, then sends all the scores to the server in one request. onCreate reads the
 * bundle, picks the mode from its type string, and inflates one mark_item row per group or student
 * into groupLayout, so child i of that layout is list item i. Each editable field clears itself
 * when its number goes above max. The submit tap hides the keyboard and runs groupMark, which
 * checks each editable entry against min and max, stores it on its bean and emits a MarkReq. The
 * back key and the back image both ask for confirmation before closing.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Group;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.StudentMark;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.SoftHideKeyBoardUtil;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.util.List;

public class GroupMarkActivity extends BaseActivity {
    @InjectView(R.id.submit_mark)
    TextView submitMark;
    @InjectView(R.id.max_min)
    TextView maxMin;
    @InjectView(R.id.group_layout)
    LinearLayout groupLayout;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    /**
     * Score bounds from the bundle. max is checked as the user types, and both min and max are
     * checked again on submit.
     */
    private int max;
    private int min;
    /**
     * Only one of groups and studentMarks is filled, chosen by type; the other stays null, and
     * each loop below tests for null before using its list.
     */
    private List<Group> groups;

    /**
     * Confirmation dialog, replaced by a new instance on every back press or back tap; its button
     * listeners dismiss whichever instance the field holds at that moment.
     */
    private Dialog edialog;
    private IatApplication iApp;
    private List<StudentMark> studentMarks;
    /**
     * Mode switch: "group" means groups are scored, and any other value means students are.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.group_mark_activity);
        SoftHideKeyBoardUtil.assistActivity(this);
        ButterKnife.inject(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // Expects a Bundle under "group" holding max, min, type and a serializable list under
        // "groups" or "students". A missing bundle or type string throws a NullPointerException in
        // the lines below.
        Bundle bundle = this.getIntent().getBundleExtra("group");
        max = bundle.getInt("max");
        min = bundle.getInt("min");
        type = bundle.getString("type");
        if (type.equals("group")) {
            groups = (List<Group>) bundle.getSerializable("groups");
        } else {
            studentMarks = (List<StudentMark>) bundle.getSerializable("students");
        }

        // The label is formatted with max only; min is not shown to the user.
        if (type.equals("group"))
            maxMin.setText(String.format(getString(R.string.group_mark), max));
        else
            maxMin.setText(String.format(getString(R.string.student_mark), max));
        // Rows are added in list order, one per item and with none skipped, because groupMark
        // finds row i with getChildAt(i).
        if (groups != null)
            for (int i = 0; i < groups.size(); i++) {
                View groupItem = LayoutInflater.from(this).inflate(R.layout.mark_item, null, false);
                TextView id_group = (TextView) groupItem.findViewById(R.id.id1);
                TextView names = (TextView) groupItem.findViewById(R.id.names1);
                LinearLayout mark_layout = (LinearLayout) groupItem.findViewById(R.id.mark2_layout);
                final EditText mark_group = (EditText) groupItem.findViewById(R.id.mark2);
                EditText mark_stu = (EditText) groupItem.findViewById(R.id.mark1);

                final Group group = groups.get(i);

                // The user's own group, taken from Lesson.current, gets its badge drawn with a
                // different background.
                if (group.getId() == Lesson.current.getGroupId())
                    id_group.setBackgroundResource(R.drawable.s_group_shape2);
                else
                    id_group.setBackgroundResource(R.drawable.s_group_shape);
                id_group.setText(group.getId() + "");
                String name = "";
                // Joins the member names with '、', so names A, B, C give A、B、C; no separator
                // follows the last name. The joined text is then hidden.
                for (int j = 0; j < group.getNames().length; j++) {
                    name += group.getNames()[j];
                    if (j != group.getNames().length - 1)
                        name += "、";
                }
                names.setText(name);
                // Group mode uses the mark2 field inside mark2_layout; the per-student mark1 field
                // and the names are hidden.
                names.setVisibility(View.GONE);
                mark_stu.setVisibility(View.GONE);
                mark_layout.setVisibility(View.VISIBLE);
                // Only a group that is not the user's own and is markable gets an input. Every
                // other row is disabled, with a hint chosen by whether it is the user's own group
                // or one that cannot be marked. groupMark checks rows by this same test.
                if(group.getId() != Lesson.current.getGroupId() && group.isMarkable()){
                    mark_group.setHint(getString(R.string.input_score));
                }else{
                    mark_group.setEnabled(false);
                    if(group.getId() == Lesson.current.getGroupId())
                        mark_group.setHint(getString(R.string.no_mark_self));
                    else
                        mark_group.setHint(getString(R.string.group_no_answer));
                }
                mark_group.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String p = mark_group.getText().toString();
                        // Clearing the text fires this listener again with empty text, which this
                        // check skips, so there is no loop. An entry above max, such as 12 with
                        // max 10, is wiped as it is typed; entries below min are caught on submit.
                        if (Utils.isNoEmpty(p)) {
                            int pp = Integer.parseInt(p);
                            if (pp > max) {
                                mark_group.setText("");

                            }
                        }
                    }
                });
                groupLayout.addView(groupItem);
            }
        else if (studentMarks != null) {
            for (int i = 0; i < studentMarks.size(); i++) {
                // Despite its name, this holds a StudentMark for one row.
                StudentMark group = studentMarks.get(i);
                View groupItem = LayoutInflater.from(this).inflate(R.layout.mark_item, null, false);
                TextView id_group = (TextView) groupItem.findViewById(R.id.id1);
                TextView names = (TextView) groupItem.findViewById(R.id.names1);
                final EditText mark_stu = (EditText) groupItem.findViewById(R.id.mark1);
                // Student rows hide the group id badge and show only the student's name.
                id_group.setVisibility(View.GONE);

                names.setText(group.getName());
                // The user's own row, matched against getLastStuId, gets no input field, so a
                // student cannot score themself. groupMark skips the same row by the same test.
                if (group.getStudentNo().equals(iApp.getLastStuId())) {
                    mark_stu.setVisibility(View.GONE);
                } else {
                    mark_stu.setVisibility(View.VISIBLE);
                    mark_stu.setEnabled(true);
                    mark_stu.setHint(getString(R.string.input_score));
                    mark_stu.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Same rule as in group mode: a value above max clears the field, and
                            // the empty text from setText("") then fails the isNoEmpty check, so
                            // the listener stops there.
                            String p = mark_stu.getText().toString();
                            if (Utils.isNoEmpty(p)) {
                                int pp = Integer.parseInt(p);
                                if (pp > max) {
                                    mark_stu.setText("");
                                }
                            }
                        }
                    });
                }
                groupLayout.addView(groupItem);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats from holding the key down pass to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            edialog = new Dialog(this, R.style.Dialog_FS);
            //获取dialog布局  
            View remindView = LayoutInflater.from(this).inflate(R.layout.lesson_detailed_dialog, null);
            //获取控件  
            TextView cancel = (TextView) remindView.findViewById(R.id.ziliao);
            TextView subject_name = (TextView) remindView.findViewById(R.id.sub_name);
            TextView class_room = (TextView) remindView.findViewById(R.id.class_room);
            TextView tea_name = (TextView) remindView.findViewById(R.id.tea_name);
            // The lesson detail dialog layout is reused for this prompt: sub_name holds the title,
            // class_room the message, ziliao becomes the cancel button and close the confirm
            // button.
            TextView submitTv = (TextView) remindView.findViewById(R.id.close);

            subject_name.setText(getString(R.string.exit_mark));
            class_room.setText(getString(R.string.no_mark));
            tea_name.setVisibility(View.GONE);
            cancel.setText(getString(R.string.cancel));
            submitTv.setText(getString(R.string.sure));

            //点击取消按钮  
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edialog.dismiss();
                }
            });
            //点击确定按钮  
            submitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edialog.dismiss();
                    // Confirm closes the screen without sending any scores.
                    finish();

                }
            });
            edialog.setContentView(remindView);
            // Tapping outside the dialog dismisses it, the same as cancel.
            edialog.setCanceledOnTouchOutside(true);
            edialog.show();
            // Returning true consumes the key, so the activity stays open unless the user
            // confirms.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validates, then sends. Each editable row is checked in list order. The first entry that is
     * empty or outside min–max is cleared and given an error, and the loop stops; nothing is sent.
     * For example, with min 60 and max 100, an entry of 50 is cleared with an error, and no
     * request is made. Entries that pass are stored on their beans with setScore before the
     * request is built.
     */
    private void groupMark() {
        boolean go = true;
        if (type.equals("group")) {
            for (int i = 0; groups != null && i < groups.size(); i++) {
                // Same test onCreate used to enable the field, so disabled rows are never read or
                // checked.
                if (groups.get(i).getId() != Lesson.current.getGroupId() && groups.get(i).isMarkable()) {
                    View groupItem = groupLayout.getChildAt(i);
                    EditText mark_group = (EditText) groupItem.findViewById(R.id.mark2);
                    String mark = mark_group.getText().toString();
                    try {
                        if (mark == "" || TextUtils.isEmpty(mark) || Integer.parseInt(mark) < min || Integer.parseInt(mark) > max) {
                            mark_group.setText("");
                            mark_group.setError(getString(R.string.input_correct_score));
                            go = false;
                            break;
                        }
                        // Scores are written to the beans row by row, so if a later row fails, the
                        // earlier rows keep their new scores.
                        groups.get(i).setScore(Integer.parseInt(mark));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (int i = 0; studentMarks != null && i < studentMarks.size(); i++) {
                if (!studentMarks.get(i).getStudentNo().equals(iApp.getLastStuId())) {
                    View groupItem = groupLayout.getChildAt(i);
                    EditText mark_stu = (EditText) groupItem.findViewById(R.id.mark1);
                    String mark = mark_stu.getText().toString();
                    try {
                        if (mark == "" || TextUtils.isEmpty(mark) || Integer.parseInt(mark) < min || Integer.parseInt(mark) > max) {
                            mark_stu.setText("");
                            mark_stu.setError(getString(R.string.input_correct_score));
                            go = false;
                            break;
                        }
                        studentMarks.get(i).setScore(Integer.parseInt(mark));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (go) {
            LessonProto.MarkReq.Builder builder = LessonProto.MarkReq.newBuilder();
            if (type.equals("group")) {
                for (int i = 0; groups != null && i < groups.size(); i++) {
                    // Unlike validation, this test does not check isMarkable, so groups that
                    // cannot be marked are sent with whatever score their bean already holds.
                    if (groups.get(i).getId() != Lesson.current.getGroupId()) {
                        LessonProto.MarkScoreReq.Builder mr = LessonProto.MarkScoreReq.newBuilder();
                        // The id goes out as text: the group number here, the student number in
                        // student mode.
                        mr.setId(groups.get(i).getId() + "");
                        mr.setScore(groups.get(i).getScore());
                        builder.addScores(mr.build());
                    }
                }
            } else {
                for (int i = 0; studentMarks != null && i < studentMarks.size(); i++) {
                    if (!studentMarks.get(i).getStudentNo().equals(iApp.getLastStuId())) {
                        LessonProto.MarkScoreReq.Builder mr = LessonProto.MarkScoreReq.newBuilder();
                        mr.setId(studentMarks.get(i).getStudentNo());
                        mr.setScore(studentMarks.get(i).getScore());
                        builder.addScores(mr.build());
                    }
                }
            }
            LessonProto.MarkReq markReq = builder.build();
            // Emits the request over the static client of PersentLessonActivity and decodes the
            // reply as MarkRes. Success and error each show a toast and then finish, so the screen
            // closes either way.
            PersentLessonActivity.client.emit(302043, markReq.toByteArray(), null, new ProtoCallback(LessonProto.MarkRes.class, new TPCallBack<LessonProto.MarkRes>() {
                @Override
                public void onData(LessonProto.MarkRes markRes, byte[] bytes, File file) {
                    ToastUtils.showShortToast(getString(R.string.score_succ));
                    finish();
                }

                @Override
                public void oError(int i) {
                    ToastUtils.showShortToast(getString(R.string.score_fail));
                    finish();
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles both bound views by id. img_back shows the same confirmation dialog as the back key.
     */
    @OnClick({R.id.img_back, R.id.submit_mark})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                edialog = new Dialog(this, R.style.Dialog_FS);
                //获取dialog布局
                View remindView = LayoutInflater.from(this).inflate(R.layout.lesson_detailed_dialog, null);
                //获取控件
                TextView cancel = (TextView) remindView.findViewById(R.id.ziliao);
                TextView subject_name = (TextView) remindView.findViewById(R.id.sub_name);
                TextView class_room = (TextView) remindView.findViewById(R.id.class_room);
                TextView tea_name = (TextView) remindView.findViewById(R.id.tea_name);
                TextView submitTv = (TextView) remindView.findViewById(R.id.close);

                subject_name.setText(getString(R.string.exit_mark));
                class_room.setText(getString(R.string.no_mark));
                tea_name.setVisibility(View.GONE);
                cancel.setText(getString(R.string.cancel));
                submitTv.setText(getString(R.string.sure));

                //点击取消按钮
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edialog.dismiss();
                    }
                });
                //点击确定按钮
                submitTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edialog.dismiss();
                        finish();
                    }
                });
                edialog.setContentView(remindView);
                edialog.setCanceledOnTouchOutside(true);
                edialog.show();
                break;
            case R.id.submit_mark:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard, using the submit view's window token, before groupMark
                // runs.
                inputMethodManager.hideSoftInputFromWindow(submitMark.getWindowToken(), 0);
                groupMark();
                break;
        }
    }
}
