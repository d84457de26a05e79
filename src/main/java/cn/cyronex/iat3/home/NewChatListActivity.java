/*
 * Lists the courses from the home page fragment's course list that have a non-empty course id and
 * at least one unread chat. Tapping a row stores that course in the static Course.current and
 * opens ChatActivity. The list is rebuilt whenever a DataEvent with state 8 arrives on the main
 * thread, and redrawn on each resume. Registration with EventBus in onCreate is paired with
 * unregistration in onDestroy.
 */
package cn.cyronex.iat3.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.ChatActivity;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.home.adapter.CourseListChatAdapter;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewChatListActivity extends BaseActivity {

    @InjectView(R.id.course_listview)
    ListView courseListview;

    @InjectView(R.id.img_back)
    ImageView imgBack;
    private List<Course> courses;
    private CourseListChatAdapter adapter;
    private IatApplication iApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.new_chat_list_activity);
        // Has to follow setContentView, since injection looks the ids up in the inflated layout.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplicationContext();
        // The list is created before initData fills it and before the adapter is built with it.
        courses = new ArrayList<Course>();
        initData();
        adapter = new CourseListChatAdapter(this, courses, R.layout.s_course_chat_item, iApp);
        courseListview.setAdapter(adapter);
        courseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                // Course.current is assigned even when the item is null, but ChatActivity starts
                // only for a non-null item; the intent carries no extras.
                Course.current = (Course) listView.getItemAtPosition(position);
                if (Course.current != null) {
                    Intent intent = new Intent(NewChatListActivity.this, ChatActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Clears and refills the same list object rather than replacing it, and needs
     * HomePageFragment.current to be set. Example: three courses with non-empty ids and 2, 0 and 1
     * unread chats keep the first and third.
     */
    private void initData() {
        courses.clear();
        List<Course> head_courses = HomePageFragment.current.getCourseList();
        for (int i = 0; i < head_courses.size(); i++) {
            if (Utils.isNoEmpty(head_courses.get(i).getCourseId()) && head_courses.get(i).getNoReadChats().size() > 0) {
                courses.add(head_courses.get(i));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        switch (event.getState()) {
            // Every other state is ignored.
            case 8:
                initData();
                if (adapter != null) adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only redraws the current list without rerunning initData, so a course whose unread chats
        // fell to zero stays listed until a state 8 event arrives.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.img_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep delivering events to the finished activity.
        EventBus.getDefault().unregister(this);
    }
}
