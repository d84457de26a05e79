/*
 * Shows the teacher held in the static RecomTeacher.current: name, short note, an optional detail
 * note and a portrait read from a locally cached image file. The caller must set
 * RecomTeacher.current before starting this screen, since onCreate reads it without a null check.
 * The back image closes the screen.
 */
package cn.cyronex.iat3.home;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.home.bean.RecomTeacher;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class TeacherDetailActivity extends BaseActivity {
    @InjectView(R.id.teacher_head)
    ImageView teacherHead;
    @InjectView(R.id.teacher_name)
    TextView teacherName;
    @InjectView(R.id.teacher_note1)
    TextView teacherNote1;
    @InjectView(R.id.teacher_note2)
    TextView teacherNote2;
    @InjectView(R.id.img_back)
    ImageView imgBack;

    private IatApplication iApp;
    private String homeFilepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.teacher_detail_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        // Portraits are looked up in the homeFile folder under the user's data path.
        homeFilepath = iApp.getUserDataPath() + "/homeFile";

        // The portrait is attempted only when a head record exists and its data id is above 0.
        if (RecomTeacher.current.getTeacherHead() != null && RecomTeacher.current.getTeacherHead().getDataId() > 0) {
            // The file name is the data id, a dot and the value of getData(); an id of 42 with
            // getData() returning "png" gives 42.png.
            File file = new File(homeFilepath, RecomTeacher.current.getTeacherHead().getDataId() + "." + RecomTeacher.current.getTeacherHead().getData());
            // When the file is absent, the image view keeps whatever the layout sets.
            if (file.exists()) {
                teacherHead.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
        teacherName.setText(RecomTeacher.current.getTeacherName());
        teacherNote1.setText(RecomTeacher.current.getNote());
        // When the detail note is empty, the second text view keeps the layout's text.
        if(Utils.isNoEmpty(RecomTeacher.current.getDetailNote())) {
            teacherNote2.setText(RecomTeacher.current.getDetailNote());
        }
    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }

    private class MyHandler extends Handler {
        /**
         * The activity is held through a WeakReference so a queued message does not keep a
         * finished activity alive; handleMessage checks for null before using it.
         */
        private WeakReference<TeacherDetailActivity> activityWeakReference;

        public MyHandler(TeacherDetailActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TeacherDetailActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                }
            }
        }
    }
}
