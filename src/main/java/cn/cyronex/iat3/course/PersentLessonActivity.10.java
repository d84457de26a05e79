package cn.cyronex.iat3.course;

// Not merged: PersentLessonActivity.java starts last at 1, the live view that login shows first.
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack, ConnectCheckerRtsp {

    /**
     * This holds which player view, 1 or 2, the live player was bound to most recently. It is 0
     * until case 100, 101 or 106 sets it.
     */
    private int last;
}
