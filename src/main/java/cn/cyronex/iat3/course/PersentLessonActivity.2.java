package cn.cyronex.iat3.course;

// Not merged: PersentLessonActivity.java starts last at 1, the live view that login shows first.
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {

    private int last;
}
