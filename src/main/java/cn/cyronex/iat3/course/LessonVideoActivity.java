/*
 * Lists the current course's lessons that have replay videos in an expandable list, with the
 * current lesson's group opened. Tapping a video row opens VideoPreActivity with that video's url
 * and a title. onCreate filters Course.current's lessons, finds Lesson.current among them, builds
 * the adapter, sets the empty view and then expands that index. The back image only finishes the
 * activity.
 */
package cn.cyronex.iat3.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.LessonVideo;
import cn.cyronex.iat3.course.adapter.LessonVideoListAdapter;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LessonVideoActivity extends BaseActivity {

    private List<Lesson> lessons;
    private LessonVideoListAdapter adapter;
    /**
     * Index of Lesson.current within lessons. It stays 0 when the current lesson has no video, so
     * the first group is expanded instead.
     */
    private int expendIndex;
    private IatApplication iApp;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.present_top)
    RelativeLayout presentTop;
    @InjectView(R.id.video_list)
    ExpandableListView videoList;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    @InjectView(R.id.lesson_layout)
    LinearLayout lessonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.lesson_video_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        lessons = new ArrayList<>();
        //有课程回放的课
        List<Lesson> olesons = Course.current.getLessonList(true);
        // Keeps only lessons whose isHaveVideo is true, in the order getLessonList(true) returns
        // them.
        for (int i = 0; i < olesons.size(); i++) {
            Lesson lesson = olesons.get(i);
            if (lesson.isHaveVideo())
                lessons.add(lesson);
        }
        for (int i = 0; i < lessons.size(); i++) {
            // Lessons are matched by lessonId with equals; if more than one matches, the last
            // index wins.
            if (lessons.get(i).getLessonId().equals(Lesson.current.getLessonId()))
                expendIndex = i;
        }
        adapter = new LessonVideoListAdapter(lessons, this, iApp);
        videoList.setAdapter(adapter);
        // emptyView is shown in place of the list when the adapter has no lessons.
        videoList.setEmptyView(emptyView);
        videoList.expandGroup(expendIndex, true);
        videoList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child at this group and position is a LessonVideo; its url and name fill the
                // intent.
                LessonVideo lv = (LessonVideo) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(LessonVideoActivity.this, VideoPreActivity.class);
                intent.putExtra("path", lv.getUrl());
                // The title is the section_num text filled with getPeriodIdStart, followed
                // directly by the video name.
                intent.putExtra("title", String.format(getString(R.string.section_num), lv.getPeriodIdStart()) + lv.getName());
                startActivity(intent);
                // Returning false reports that this listener did not consume the click.
                return false;
            }
        });
    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }
}
