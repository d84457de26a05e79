/*
 * Shows the tests of the course response held in CourseDetailActivity.res as a list with one
 * stu_test_item row per test. The back arrow closes the screen.
 */
package cn.cyronex.iat3.course;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.adapter.StuTestListAdapter;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.view.BaseActivity;

public class StuTestListActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.test_listview)
    ListView testListview;


    private IatApplication iApp;
    private StuTestListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);

        setContentView(R.layout.stu_test_list_activity);
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplicationContext();
        getSupportActionBar().hide();

        // When res is null no adapter is built and the list is given a null adapter, so it shows
        // no rows.
        if (CourseDetailActivity.res != null) {

            adapter = new StuTestListAdapter(this, CourseDetailActivity.res.getTestsList(), R.layout.stu_test_item);

        }else if (CourseDetailActivity.res != null) {

            adapter = new StuTestListAdapter(this, CourseDetailActivity.res.getTestsList(), R.layout.stu_test_item);

        }

        testListview.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reached through the injector's click listener on img_back; finishing returns to whichever
     * screen started this one.
     */
    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }
}
