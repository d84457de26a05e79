package cn.cyronex.iat3.course;

// Not merged: PersentLessonActivity.java starts tiaozhuan at true, so the first tap on an image opens it.
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {
    private boolean tiaozhuan;
}
