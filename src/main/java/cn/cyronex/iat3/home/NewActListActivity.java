/*
 * Shows either the latest or the marked activities, picked by the "type" intent extra, as a list
 * grouped under date headers, with drop-down filters for date and course. Acts come from the
 * HomePageFragment.current lists. refreshData copies the chosen list, drops acts that fail the
 * active filters, and hands the rest to initData, which sorts them by time, stamps each with a
 * yyyy-MM-dd date and rebuilds the titles groups that NewMarkedActListAdapter displays. A tap
 * opens a screen chosen by content type or starts a file download; a long press deletes local
 * files; a DataEvent with state 10 triggers a refresh.
 */
package cn.cyronex.iat3.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.DataActActivity;
import cn.cyronex.iat3.course.FileDisplayActivity;
import cn.cyronex.iat3.course.GroupActChatActivity;
import cn.cyronex.iat3.course.OptionActActivity;
import cn.cyronex.iat3.course.PaperActivity;
import cn.cyronex.iat3.course.ReaderActivity;
import cn.cyronex.iat3.course.ReplyActActivity;
import cn.cyronex.iat3.course.TaskActivity;
import cn.cyronex.iat3.course.adapter.NewMarkedActListAdapter;
import cn.cyronex.iat3.course.bean.DataEvent;
import cn.cyronex.iat3.course.bean.NewMarkedTitle;
import cn.cyronex.iat3.course.callback.BackCallBack;
import cn.cyronex.iat3.course.callback.DeleteCallBack;
import cn.cyronex.iat3.home.adapter.CourseChooseListAdapter;
import cn.cyronex.iat3.home.adapter.TimeListAdapter;
import cn.cyronex.iat3.home.bean.CourseBean;
import cn.cyronex.iat3.home.bean.TimeBean;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 最新活动与标记活动列表界面
 */
public class NewActListActivity extends BaseActivity {


    /**
     * Bound by ButterKnife.inject in onCreate; every annotated view field stays null until that
     * call.
     */
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.act_listview)
    ListView actListview;
    @InjectView(R.id.all_tv)
    TextView allTv;
    @InjectView(R.id.all_iv)
    ImageView allIv;
    @InjectView(R.id.all_time)
    LinearLayout allTime;
    @InjectView(R.id.all_tv2)
    TextView allTv2;
    @InjectView(R.id.all_iv2)
    ImageView allIv2;
    @InjectView(R.id.all_course)
    LinearLayout allCourse;
    @InjectView(R.id.title)
    TextView title;
    /**
     * Application object that supplies the user data directory and the database manager used for
     * read and delete flags.
     */
    private IatApplication iApp;

    /**
     * Date groups shown by the adapter. initData clears and refills this same list instead of
     * replacing it, so the adapter built in onCreate keeps seeing current data.
     */
    private List<NewMarkedTitle> titles;
    private NewMarkedActListAdapter adapter;
    /**
     * Date options for the time popup. The list is never cleared, so a date seen once stays
     * selectable even after later filtering hides it.
     */
    private List<TimeBean> timeBeans;
    private TimeListAdapter adapter1;
    /**
     * "newAct" selects the latest-activities list; any other value, null included, selects the
     * marked list.
     */
    private String type;
    private List<CourseBean> courseBeans;
    private CourseChooseListAdapter adapter2;
    /**
     * Parses lesson dates and formats act dates, so the group headers and the date filter use the
     * same yyyy-MM-dd strings.
     */
    private SimpleDateFormat ymd;
    /**
     * 1 means no date filter; 2 means keep only acts whose date equals timeData.
     */
    private int timeType;
    /**
     * 1 means no course filter; 2 means keep only acts whose course id equals courseData.
     */
    private int courseType;
    /**
     * Working copy that refreshData filters, so removals never touch HomePageFragment's own lists.
     */
    private List<Act> acts1;
    /**
     * Kept in fields so the dialog callbacks can dismiss the dialog that invoked them.
     */
    private Dialog delDialog;
    private Dialog backDialog;
    /**
     * A yyyy-MM-dd string picked in the time popup.
     */
    private String timeData;
    /**
     * Holds a course id, not a course name; the header label is looked up from it.
     */
    private String courseData;
    private int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.new_act_list_activity);
        // Must run before title.setText below, since title is one of the injected fields.
        ButterKnife.inject(this);
        // Registered here for onEvent and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplicationContext();
        type = getIntent().getStringExtra("type");
        // ymd and titles have to exist before initData runs, because both the comparator and the
        // grouping use them.
        ymd = new SimpleDateFormat("yyyy-MM-dd");
        titles = new ArrayList<>();
        if (type != null && type.equals("newAct")) {
            // This first grouping sorts HomePageFragment's list in place; onResume then rebuilds
            // it through refreshData with the filters applied.
            initData(HomePageFragment.current.getNewActs());
            title.setText(getString(R.string.new_act));
        } else {
            initData(HomePageFragment.current.getMarkedActs());
            title.setText(getString(R.string.new_marked));

        }

        // Both filters start off, so the first refresh shows every act.
        timeType = 1;
        courseType = 1;
        timeBeans = new ArrayList<>();
        courseBeans = new ArrayList<>();
        acts1 = new ArrayList<>();
        adapter = new NewMarkedActListAdapter(this, titles, iApp.getUserDataPath(), iApp);
        actListview.setAdapter(adapter);
        // A tap first offers to restore a cleared act, then blocks acts with status 7. Otherwise
        // it opens a screen or file chosen by content type and mime type.
        actListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows of view type 4 are ignored; every other row is expected to return an Act.
                int type = adapterView.getAdapter().getItemViewType(i);
                if (type == 4)
                    return;
                // The tapped act is stored in the static Act.current, and the rest of this handler
                // reads it from there.
                Act.current = (Act) adapterView.getItemAtPosition(i);
                if (Act.current != null) {
                    // An act with isdel 1, set by the long-press delete below, only offers a
                    // restore: onBack writes isdel 0 through the database manager and redraws the
                    // rows.
                    if (Act.current.getIsdel() == 1) {
                        backDialog = Utils.getBackDialog(iApp, 0, NewActListActivity.this
                                , new BackCallBack() {
                                    @Override
                                    public void onBack() {
                                        Act.current.setIsdel(0, iApp.getEachDBManager());
                                        backDialog.dismiss();
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancel() {
                                        backDialog.dismiss();
                                    }
                                });
                        backDialog.show();
                        return;
                    }
                    if (Act.current.getStatus() == 7) {
                        ToastUtils.showShortToast(NewActListActivity.this.getString(R.string.time_no_yet));
                        return;
                    }

                    // Opening an act removes it from its source list. From the latest list, only
                    // type 24000 acts whose mime type is neither 4 nor 5 are removed; from the
                    // marked list, every opened act is removed. The visible rows change only at
                    // the next refreshData, for example in onResume.
                    if ("newAct".equals(NewActListActivity.this.type)) {
                        if (Act.current.getContent().getType() == 24000) {
                            if (Act.current.getContent().getData().getMimeType() != 5 && Act.current.getContent().getData().getMimeType() != 4) {
                                HomePageFragment.current.getNewActs().remove(Act.current);
                            }
                        }
                    } else {
                        HomePageFragment.current.getMarkedActs().remove(Act.current);
                    }

                    if (Act.current.getContent().getType() == 24007) {
                        setReaded(Act.current.getContent());
                        Intent intent1 = new Intent(NewActListActivity.this, GroupActChatActivity.class);
                        startActivity(intent1);
                    } else if (Act.current.getContent().getType() == 24006) {
                        setReaded(Act.current.getContent());
                        Intent intent1 = new Intent(NewActListActivity.this, TaskActivity.class);
                        startActivity(intent1);
                    } else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 3) {
                        String s = Act.current.getContent().getData().getData();
                        File file = new File(iApp.getUserDataPath() + "/" + Act.current.getCourseId()
                                + "/actFile/" + Act.current.getContent().getData().getDataId() + "." + s);
                        // Names ending in doc, docx, xls, ppt or pdf open in ReaderActivity; any
                        // other extension opens through FileDisplayActivity.
                        if (s.endsWith("doc") || s.endsWith("docx") || s.endsWith("xls") || s.endsWith("ppt")
                                || s.endsWith("pdf")) {
                            if (file.exists()) {
                                long size = file.length();
                                // A dataLen of 0 means no expected size is known, so any existing
                                // file opens. Otherwise the file must be complete: with dataLen
                                // 1000 and a 600-byte file, the partial file is deleted and
                                // downloaded again.
                                if (Act.current.getContent().getData().getDataLen() != 0) {
                                    if (size >= Act.current.getContent().getData().getDataLen()) {
                                        Intent intent2 = new Intent(NewActListActivity.this, ReaderActivity.class);
                                        startActivity(intent2);
                                    } else {
                                        // isDown marks a download in flight. It is set before
                                        // downFile and cleared by downFile's callbacks, so
                                        // repeated taps get a message instead of a second
                                        // download.
                                        if (!Act.current.getContent().isDown()) {
                                            file.delete();
                                            ToastUtils.showShortToast(getString(R.string.data_no_down));
                                            Act.current.getContent().setDown(true);
                                            downFile(file, Act.current.getContent());
                                        } else {
                                            ToastUtils.showShortToast(getString(R.string.data_downing));
                                        }
                                    }
                                } else {
                                    Intent intent2 = new Intent(NewActListActivity.this, ReaderActivity.class);
                                    startActivity(intent2);
                                }
                            } else {
                                if (Act.current.getContent().isDown()) {
                                    ToastUtils.showShortToast(getString(R.string.data_downing));
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.data_no_down));
                                    Act.current.getContent().setDown(true);
                                    downFile(file, Act.current.getContent());
                                }
                            }
                        } else {
                            // Same size checks as above. Here a partial file that is still
                            // downloading produces no message.
                            if (file.exists()) {
                                long size = file.length();
                                if (Act.current.getContent().getData().getDataLen() != 0) {
                                    if (size >= Act.current.getContent().getData().getDataLen()) {
                                        FileDisplayActivity.show(NewActListActivity.this, file.getAbsolutePath(), 0);
                                    } else {
                                        if (!Act.current.getContent().isDown()) {
                                            file.delete();
                                            ToastUtils.showShortToast(getString(R.string.data_no_down));
                                            Act.current.getContent().setDown(true);
                                            downFile(file, Act.current.getContent());
                                        }
                                    }
                                } else {
                                    FileDisplayActivity.show(NewActListActivity.this, file.getAbsolutePath(), 0);
                                }
                            } else {
                                if (Act.current.getContent().isDown()) {
                                    ToastUtils.showShortToast(getString(R.string.data_downing));
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.data_no_down));
                                    Act.current.getContent().setDown(true);
                                    downFile(file, Act.current.getContent());
                                }
                            }
                        }
                    } else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 7) {
                        ToastUtils.showShortToast(getString(R.string.no_support_file));
                    } else {
                        if (Act.current.getContent().getType() == 24003 || Act.current.getContent().getType() == 24012) {
                            // Type 24012 also needs at least one group; with groupNum 0 or less,
                            // only the no_group message is shown.
                            if (Act.current.getContent().getType() == 24012 && Act.current.getGroupNum() <= 0) {
                                ToastUtils.showShortToast(getString(R.string.no_group));
                                return;
                            }
                            setReaded(Act.current.getContent());
                            Intent intent1 = new Intent(NewActListActivity.this, PaperActivity.class);
                            startActivity(intent1);
                        } else {
                            // Any other content type is blocked while its download flag is set.
                            if (Act.current.getContent().isDown()) {
                                ToastUtils.showShortToast(getString(R.string.data_downing));
                                return;
                            }
                            if (Act.current.getContent().getType() == 24001) {
                                setReaded(Act.current.getContent());
                                Intent intent1 = new Intent(NewActListActivity.this, OptionActActivity.class);
                                startActivity(intent1);
                            } else if (Act.current.getContent().getType() == 24002) {
                                setReaded(Act.current.getContent());
                                Intent intent1 = new Intent(NewActListActivity.this, ReplyActActivity.class);
                                startActivity(intent1);
                            } else {
                                // Unlike the other branches, this fallback opens DataActActivity
                                // without updating the read state.
                                Intent intent1 = new Intent(NewActListActivity.this, DataActActivity.class);
                                startActivity(intent1);
                            }
                        }
                    }
                }
            }
        });
        // A long press gathers the act's existing local files; for types 24003 and 24012 it
        // gathers the files of each child content loaded from the database. Mime type 1 entries
        // are skipped, and the dialog appears only if at least one file exists. Returning true
        // consumes the press, so no item click follows.
        actListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                int type = adapterView.getAdapter().getItemViewType(i);

                if (type == 4)
                    return true;
                Act act = (Act) adapterView.getItemAtPosition(i);
                if (act != null) {
                    final List<File> files = new ArrayList<>();
                    if (act.getContent().getType() == 24003 || act.getContent().getType() == 24012) {
                        List<Content> contents = act.getContent().getContents(iApp.getEachDBManager());
                        for (int j = 0; j < contents.size(); j++) {
                            if (contents.get(j).getData().getMimeType() != 1) {
                                File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + contents.get(j).getData().getDataId() + "." + contents.get(j).getData().getData());
                                if (file.exists()) {
                                    files.add(file);
                                }
                            }
                        }
                    } else {
                        if (act.getContent().getData().getMimeType() != 1) {
                            File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + act.getContent().getData().getDataId() + "." + act.getContent().getData().getData());
                            if (file.exists()) {
                                files.add(file);
                            }
                        }
                    }
                    // On confirm, the files are deleted and isdel is set to 1, which routes later
                    // taps to the restore dialog above.
                    if (files.size() > 0) {
                        delDialog = Utils.getDelDialog(iApp, 0, NewActListActivity.this
                                , new DeleteCallBack() {
                                    @Override
                                    public void onDel() {
                                        for (int j = 0; j < files.size(); j++) {
                                            files.get(j).delete();
                                        }
                                        act.setIsdel(1, iApp.getEachDBManager());
                                        ToastUtils.showShortToast(getString(R.string.clear_succ));
                                        delDialog.dismiss();
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancel() {
                                        delDialog.dismiss();
                                    }
                                });
                        delDialog.show();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Delivered on the main thread, so refreshData can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvent event) {
        if (event.getState() == 10) {
            refreshData();
        }
    }

    /**
     * Rebuilds titles from acts: it sorts acts in place, stamps each act's date, groups acts by
     * date and numbers them within each group. Callers pass acts1 from refreshData, or, in
     * onCreate, HomePageFragment's list itself, which is then reordered.
     */
    private void initData(List<Act> acts) {
        titles.clear();

        // Sorts by ascending time. For act type 20000, the time is the parsed lesson date, or the
        // current time if the course or lesson is missing or the date is empty. For other types,
        // it is pushTime if positive, else startTime if positive, else now. A date that fails to
        // parse leaves 0, so that act sorts first.
        Collections.sort(acts, new Comparator<Act>() {
            @Override
            public int compare(Act act1, Act act2) {
                long time1 = 0;
                long time2 = 0;
                if (act1.getActType() == 20000) {
                    Course course1 = HomePageFragment.current.getCourse(act1.getCourseId());
                    Lesson lesson = course1 != null ? course1.getLesson(act1.getLessonId()) : null;
                    if (lesson != null) {
                        if (Utils.isNoEmpty(lesson.getDate())) {
                            try {
                                time1 = ymd.parse(lesson.getDate()).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            time1 = System.currentTimeMillis();
                        }
                    } else {
                        time1 = System.currentTimeMillis();
                    }
                } else {
                    if (act1.getPushTime() > 0) {
                        time1 = act1.getPushTime();
                    } else if (act1.getStartTime() > 0) {
                        time1 = act1.getStartTime();
                    } else {
                        time1 = System.currentTimeMillis();
                    }
                }
                if (act2.getActType() == 20000) {
                    Course course2 = HomePageFragment.current.getCourse(act2.getCourseId());
                    Lesson lesson = course2 != null ? course2.getLesson(act2.getLessonId()) : null;
                    if (lesson != null) {
                        if (Utils.isNoEmpty(lesson.getDate())) {
                            try {
                                time2 = ymd.parse(lesson.getDate()).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            time2 = System.currentTimeMillis();
                        }
                    } else {
                        time2 = System.currentTimeMillis();
                    }
                } else {
                    if (act2.getPushTime() > 0) {
                        time2 = act2.getPushTime();
                    } else if (act2.getStartTime() > 0) {
                        time2 = act2.getStartTime();
                    } else {
                        time2 = System.currentTimeMillis();
                    }
                }
                // Example: pushTime 5000 against startTime 3000 gives 1, so the second act comes
                // first.
                return time1 > time2 ? 1 : (time1 == time2 ? 0 : -1);
            }
        });

        // Uses the same time sources as the comparator, formatted with ymd. Writing the date into
        // the act lets refreshData's date filter compare against it.
        for (int i = 0; i < acts.size(); i++) {
            Act act = acts.get(i);
            NewMarkedTitle title = new NewMarkedTitle();
            if (act.getActType() == 20000) {
                Course course = HomePageFragment.current.getCourse(act.getCourseId());
                Lesson lesson = course != null ? course.getLesson(act.getLessonId()) : null;
                if (lesson != null) {
                    if (Utils.isNoEmpty(lesson.getDate())) {
                        title.setDate(lesson.getDate());
                        act.setDate(lesson.getDate());
                    } else {
                        title.setDate(ymd.format(new Date(System.currentTimeMillis())));
                        act.setDate(ymd.format(new Date(System.currentTimeMillis())));
                    }
                } else {
                    title.setDate(ymd.format(new Date(System.currentTimeMillis())));
                    act.setDate(ymd.format(new Date(System.currentTimeMillis())));
                }
            } else {
                if (act.getPushTime() > 0) {
                    title.setDate(ymd.format(new Date(act.getPushTime())));
                    act.setDate(ymd.format(new Date(act.getPushTime())));
                } else if (act.getStartTime() > 0) {
                    title.setDate(ymd.format(new Date(act.getStartTime())));
                    act.setDate(ymd.format(new Date(act.getStartTime())));
                } else {
                    title.setDate(ymd.format(new Date(System.currentTimeMillis())));
                    act.setDate(ymd.format(new Date(System.currentTimeMillis())));
                }
            }
            // When an equal title already exists, the act is appended to the group whose date
            // string matches, creating that group's list if it is null.
            if (titles.contains(title)) {
                for (int j = 0; j < titles.size(); j++) {
                    if (titles.get(j).getDate().equals(act.getDate())) {
                        if (titles.get(j).getActs() == null) {
                            List<Act> acts2 = new ArrayList<>();
                            titles.get(j).setActs(acts2);
                        }
                        titles.get(j).getActs().add(act);
                        break;
                    }
                }
            } else {
                // A new date gets its own group holding just this act.
                List<Act> acts1 = new ArrayList<>();
                acts1.add(act);
                title.setActs(acts1);
                titles.add(title);
            }
        }

        // Numbers the acts in each group from 1 in sorted order; a group of three gets 1, 2 and 3.
        for (int i = 0; i < titles.size(); i++) {
            List<Act> acts1 = titles.get(i).getActs();
            for (int j = 0; j < acts1.size(); j++) {
                acts1.get(j).setSeqNum(j + 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume makes acts removed by a tap disappear when the user returns from
        // the opened screen.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets noDown on every act in both source lists, not only the acts shown.
        List<Act> acts = HomePageFragment.current.getNewActs();
        for (int i = 0; i < acts.size(); i++) {
            acts.get(i).setNoDown(false);
        }
        List<Act> marks = HomePageFragment.current.getMarkedActs();
        for (int i = 0; i < marks.size(); i++) {
            marks.get(i).setNoDown(false);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The time and course headers switch their arrow to s_up while the popup is open; the popup's
     * dismiss listener sets the final icon.
     */
    @OnClick({R.id.img_back, R.id.all_time, R.id.all_course})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.all_time:
                showTimePop(view);
                allIv.setImageResource(R.drawable.s_up);
                break;
            case R.id.all_course:
                showCoursePop(view);
                allIv2.setImageResource(R.drawable.s_up);
                break;

        }
    }

    /**
     * Builds a new date popup on each open. Entries come from the current group dates, the
     * previous choice is re-marked, and on dismiss the header is updated and the list refreshed.
     */
    private void showTimePop(View view) {
        View timeView = LayoutInflater.from(this).inflate(R.layout.s_time_pop, null, false);
        final PopupWindow timePop = new PopupWindow(timeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView all = (TextView) timeView.findViewById(R.id.all_time);
        final ListView timeListView = (ListView) timeView.findViewById(R.id.time_listview);
        // With no date filter the "all" entry is highlighted; otherwise the entry equal to
        // timeData is marked chosen again.
        if (timeType == 1) {
            all.setTextColor(Color.parseColor("#00A2FF"));
        } else {
            if (Utils.isNoEmpty(timeData)) {
                for (int i = 0; i < timeBeans.size(); i++) {
                    if (timeBeans.get(i).getData().equals(timeData)) {
                        timeBeans.get(i).setChoosed(true);
                        break;
                    }
                }
            }

        }
        // Choosing "all" turns the date filter off and unmarks every option.
        timeView.findViewById(R.id.all_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeType = 1;
                all.setTextColor(Color.parseColor("#00A2FF"));
                for (int i = 0; i < timeBeans.size(); i++) {
                    timeBeans.get(i).setChoosed(false);
                }
                adapter1.notifyDataSetChanged();
                timePop.dismiss();
            }
        });
        // Adds each group date that timeBeans does not already contain.
        for (int i = 0; i < titles.size(); i++) {
            TimeBean timeBean = new TimeBean();
            timeBean.setData(titles.get(i).getDate());
            timeBean.setChoosed(false);
            if (!timeBeans.contains(timeBean)) {
                timeBeans.add(timeBean);
            }
        }
        adapter1 = new TimeListAdapter(this, timeBeans, R.layout.s_lesson_item);
        timeListView.setAdapter(adapter1);
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a date turns the filter on and stores the date in timeData.
                timeType = 2;
                all.setTextColor(Color.parseColor("#444444"));
                TimeBean timeBean = (TimeBean) adapterView.getItemAtPosition(i);
                for (int j = 0; j < timeBeans.size(); j++) {
                    timeBeans.get(j).setChoosed(false);
                }
                timeBean.setChoosed(true);
                timeData = timeBean.getData();
                adapter1.notifyDataSetChanged();
                timePop.dismiss();
            }
        });
        timePop.setFocusable(true); // 设置PopupWindow可获得焦点
        timePop.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
        timePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        timePop.showAsDropDown(view, 0, 0);
        // Every dismissal, including a touch outside the popup, runs this and refreshes the list.
        timePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (timeType == 1) {
                    allTv.setText(getString(R.string.all_time));
                    allTv.setTextColor(Color.parseColor("#444444"));
                    allIv.setImageResource(R.drawable.s_down);
                } else {
                    // substring(5) drops the "yyyy-" prefix, so the header shows only "MM-dd".
                    allTv.setText(timeData.substring(5));
                    allTv.setTextColor(Color.parseColor("#00A2FF"));
                    allIv.setImageResource(R.drawable.s_up_blue);
                }
                refreshData();
            }
        });
    }

    /**
     * Mirrors showTimePop for courses. Options come from the courses of the acts currently
     * grouped, the choice is stored as a course id, and on dismiss the list is refreshed.
     */
    private void showCoursePop(View view) {
        View courseView = LayoutInflater.from(this).inflate(R.layout.s_course_pop, null, false);
        final PopupWindow coursePop = new PopupWindow(courseView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView all = (TextView) courseView.findViewById(R.id.all_course);
        final ListView courseListView = (ListView) courseView.findViewById(R.id.course_listview);
        if (courseType == 1) {
            all.setTextColor(Color.parseColor("#00A2FF"));
        } else {
            if (Utils.isNoEmpty(courseData)) {
                for (int i = 0; i < courseBeans.size(); i++) {
                    if (courseBeans.get(i).getData().equals(courseData)) {
                        courseBeans.get(i).setChoosed(true);
                        break;
                    }
                }
            }
        }
        courseView.findViewById(R.id.all_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseType = 1;
                all.setTextColor(Color.parseColor("#00A2FF"));
                for (int i = 0; i < courseBeans.size(); i++) {
                    courseBeans.get(i).setChoosed(false);
                }
                adapter2.notifyDataSetChanged();
                coursePop.dismiss();
            }
        });
        // Acts whose course HomePageFragment cannot find add no option.
        for (int i = 0; i < titles.size(); i++) {
            List<Act> actList = titles.get(i).getActs();
            for (int j = 0; j < actList.size(); j++) {
                Act act = actList.get(j);
                Course course = HomePageFragment.current.getCourse(act.getCourseId());
                if (course != null) {
                    CourseBean courseBean = new CourseBean();
                    courseBean.setData(course.getCourseName());
                    courseBean.setChoosed(false);
                    courseBean.setCourseId(course.getCourseId());
                    if (!courseBeans.contains(courseBean)) {
                        courseBeans.add(courseBean);
                    }
                }
            }
        }
        adapter2 = new CourseChooseListAdapter(this, courseBeans, R.layout.s_lesson_item);
        courseListView.setAdapter(adapter2);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                courseType = 2;
                all.setTextColor(Color.parseColor("#444444"));
                CourseBean courseBean = (CourseBean) adapterView.getItemAtPosition(i);
                for (int j = 0; j < courseBeans.size(); j++) {
                    courseBeans.get(j).setChoosed(false);
                }
                courseBean.setChoosed(true);
                // The id, not the shown name, is stored, because refreshData compares course ids.
                courseData = courseBean.getCourseId();
                adapter2.notifyDataSetChanged();
                coursePop.dismiss();
            }
        });
        coursePop.setFocusable(true); // 设置PopupWindow可获得焦点
        coursePop.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
        coursePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        coursePop.showAsDropDown(view, 0, 0);
        coursePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (courseType == 1) {
                    allTv2.setText(getString(R.string.all_course));
                    allTv2.setTextColor(Color.parseColor("#444444"));
                    allIv2.setImageResource(R.drawable.s_down);
                } else {
                    // The label is looked up again from the stored course id.
                    allTv2.setText(HomePageFragment.current.getCourse(courseData).getCourseName());
                    allTv2.setTextColor(Color.parseColor("#00A2FF"));
                    allIv2.setImageResource(R.drawable.s_up_blue);
                }
                refreshData();
            }
        });
    }

    /**
     * Copies the chosen source list into acts1, applies the date filter and then the course
     * filter, and regroups the result through initData.
     */
    private void refreshData() {
        acts1.clear();
        List<Act> acts;
        if ("newAct".equals(type)) {
            acts = HomePageFragment.current.getNewActs();
        } else {
            acts = HomePageFragment.current.getMarkedActs();
        }
        acts1.addAll(acts);
        // After each removal, i is decremented so the element that shifted into slot i is checked
        // next. For example, in [A, B, C], removing B at index 1 makes the next check land on C at
        // index 1.
        if (timeType == 2) {
            for (int i = 0; i < acts1.size(); i++) {
                if (Utils.isNoEmpty(acts1.get(i).getDate())) {
                    if (!acts1.get(i).getDate().equals(timeData)) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                } else {
                    // Acts with an empty date never match a chosen date.
                    acts1.remove(acts1.get(i));
                    i--;
                }
            }
        }
        if (courseType == 2) {
            for (int i = 0; i < acts1.size(); i++) {
                if (!acts1.get(i).getCourseId().equals(courseData)) {
                    acts1.remove(acts1.get(i));
                    i--;
                }
            }
        }
        initData(acts1);
        // Creates the adapter if none exists; otherwise notifies it, since titles was refilled in
        // place.
        if (adapter == null) {
            adapter = new NewMarkedActListAdapter(this, titles, iApp.getUserDataPath(), iApp);
            actListview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the file by its data id, wrapped by Utils.centerToBytes under code 200002. Both
     * success and failure clear the content's download flag, so a later tap can open the file or
     * retry.
     */
    private void downFile(final File file, final Content contents) {
        CommunalProto.FileDownload cmd = CommunalProto.FileDownload.newBuilder().setId(contents.getData().getDataId()).build();
        HashMap<String, Object> datas = Utils.centerToBytes(200002, cmd.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, datas, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                contents.setDown(false);
            }

            @Override
            public void onFailed() {
                contents.setDown(false);
            }
        });
    }

    /**
     * Moves the read state one step for four starting values: 0 to 1, 4 to 5, 6 to 7 and 8 to 9.
     * Any other value is left unchanged.
     */
    private void setReaded(Content content) {
        if (content.getReaded() == 0) {
            content.setReaded(iApp.getEachDBManager(), 1);
        } else if (content.getReaded() == 4) {
            content.setReaded(iApp.getEachDBManager(), 5);
        } else if (content.getReaded() == 6) {
            content.setReaded(iApp.getEachDBManager(), 7);
        } else if (content.getReaded() == 8) {
            content.setReaded(iApp.getEachDBManager(), 9);
        }
    }
}
