/*
 * Shows one kind of per-member statistics for the current course as a list, and the "type" intent
 * extra chooses which kind. onCreate sets the title and calls one loader. Most loaders build a
 * protobuf request from the course id and the user's own id, send it through MyHttpUtils, and on
 * success do the rest on the UI thread: they turn each returned entry into a MemberStatis in the
 * shared members list, sort it, and attach a type-specific adapter. Lesson-based lists are ordered
 * by lesson sequence number, chapter-based ones by chapter, and the outsub and requested outscore
 * lists by date. A failed request shows a toast, and a list with no adapter or no rows shows
 * emptyView.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.adapter.MemberBiaoxianListAdapter;
import cn.cyronex.iat3.course.adapter.MemberDanmuListAdapter;
import cn.cyronex.iat3.course.adapter.MemberNoteListAdapter;
import cn.cyronex.iat3.course.adapter.MemberOutQuestionListAdapter;
import cn.cyronex.iat3.course.adapter.MemberOutScoreListAdapter;
import cn.cyronex.iat3.course.adapter.MemberOutSubListAdapter;
import cn.cyronex.iat3.course.adapter.MemberScoreListAdapter;
import cn.cyronex.iat3.course.adapter.MemberSignListAdapter;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.bean.MemberStatis;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MemberCountListActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.title)
    TextView title;

    @InjectView(R.id.data_list)
    ListView dataList;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    private Dialog mCurrDialog;

    /**
     * There is one adapter field per list type, and only the field for the current type extra is
     * ever assigned. Each adapter is built over the same members list.
     */
    private MemberSignListAdapter adapter1;
    private MemberScoreListAdapter adapter2;
    private MemberDanmuListAdapter adapter3;
    private MemberBiaoxianListAdapter adapter4;
    private MemberNoteListAdapter adapter5;
    private MemberOutSubListAdapter adapter6;
    private MemberOutScoreListAdapter adapter7;
    private MemberOutQuestionListAdapter adapter8;

    /**
     * Holds the rows for whichever list is shown. A loader fills and sorts it before building the
     * adapter from it, so the adapter never sees an unsorted list.
     */
    private List<MemberStatis> members;

    /**
     * Selects the list. It is read once in onCreate and compared with equals called on it
     * directly, so the extra must be present when the activity starts.
     */
    private String type;
    /**
     * Supplies the user's own member id for every request and is passed to most of the adapters.
     */
    private IatApplication iApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);

        setContentView(R.layout.member_count_list_activity);
        // Must follow setContentView so that title, dataList and emptyView are bound before the
        // branches below use them.
        ButterKnife.inject(this);
        getSupportActionBar().hide();

        // Created before any loader runs, because every loader and every success callback adds to
        // this list.
        members = new ArrayList<>();
        iApp = (IatApplication) getApplication();
        type = getIntent().getStringExtra("type");
        // Each recognised type sets its title and starts its loader. A type matching none of the
        // eight strings starts nothing, so dataList never gets an adapter and only emptyView is
        // shown.
        if (type.equals("sign")) {
            title.setText(getString(R.string.lesson_sign));
            getSign();
        } else if (type.equals("score")) {
            title.setText(getString(R.string.lesson_score));
            getScore();
        } else if (type.equals("danmu")) {
            title.setText(getString(R.string.lesson_danmu));
            getDanmu();
        } else if (type.equals("biaoxian")) {
            title.setText(getString(R.string.lesson_biaoxian));
            getBiaoxian();
        } else if (type.equals("note")) {
            title.setText(getString(R.string.pic_note));
            getNote();
        } else if (type.equals("outsub")) {
            title.setText(getString(R.string.lesson_out_sub_per));
            getOutSub();
        } else if (type.equals("outscore")) {
            title.setText(getString(R.string.score_per));
            getOutScore();
        } else if (type.equals("outquestion")) {
            title.setText(getString(R.string.ques_cnt));
            getOutQuestion();
        }
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                MemberStatis item = (MemberStatis) listView.getItemAtPosition(position);
            }
        });
        // ListView shows emptyView whenever it has no adapter or an empty one. This one call
        // therefore covers a skipped load, a failed request and a response with no entries,
        // including adapters that arrive later from a callback.
        dataList.setEmptyView(emptyView);
    }

    /**
     * Requests sign statistics for the current course and the user, then fills, sorts and shows
     * the list. The serialized GetStudentSignStatisReq is passed to Utils.centerToBytes together
     * with a numeric code. MyHttpUtils then delivers a parsed GetStudentSignStatisRes to the
     * listener below, or calls onFailed.
     */
    private void getSign() {
        StudentProto.GetStudentSignStatisReq.Builder builder = StudentProto.GetStudentSignStatisReq
                .newBuilder();
        long courseId;
        // A null Course.current and a course id that is not a decimal long both throw here. Either
        // one ends the method before any request is sent, which leaves the list empty and
        // emptyView visible.
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> packet;
        packet = Utils.centerToBytes(5010606, builder.build().toByteArray());//拼接数据包
        MyHttpUtils.getInstance().request(iApp,//异步请求
                packet, StudentProto.GetStudentSignStatisRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetStudentSignStatisRes>() {
                    @Override
                    public void onSuccess(final StudentProto.GetStudentSignStatisRes res) {
                        // Moves the list work onto the UI thread, so members, the adapter and
                        // dataList are touched there whatever thread delivers the callback.
                        MemberCountListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first means a repeated success replaces the rows
                                // instead of appending a second copy of each.
                                members.clear();
                                // Adds one MemberStatis for each returned sign entry, in server
                                // order until the sort below runs.
                                for (int i = 0; i < res.getSignsCount(); i++) {
                                    MemberStatis member = new MemberStatis(res.getSigns(i));
                                    members.add(member);
                                }
                                // Orders rows by the sequence number of their lesson in
                                // Course.current, ascending. The lesson id is turned into a string
                                // with + "" for the getLesson lookup. For example, a row in a
                                // lesson with seqNum 2 against one with seqNum 5 returns -1, so
                                // the first row comes first.
                                Collections.sort(members, new Comparator<MemberStatis>() {
                                    @Override
                                    public int compare(MemberStatis lhs, MemberStatis rhs) {
                                        Lesson lesson1 = Course.current.getLesson(lhs.getLessonId() + "");
                                        Lesson lesson2 = Course.current.getLesson(rhs.getLessonId() + "");
                                        if (lesson1 != null && lesson2 != null) {
                                            // The three-way compare returns 0 for equal seqNums.
                                            // Collections.sort is stable, so rows of the same
                                            // lesson keep their server order.
                                            return lesson1.getSeqNum() == lesson2.getSeqNum() ? 0 : (lesson1.getSeqNum() > lesson2.getSeqNum() ? 1 : -1);
                                        }
                                        // A row whose lesson is not in Course.current sorts after
                                        // every row whose lesson is found. Two such rows compare
                                        // as equal.
                                        if (lesson1 == null && lesson2 == null) {
                                            return 0;
                                        }
                                        return lesson1 == null ? 1 : -1;
                                    }
                                });
                                // Each success builds a new adapter from the sorted list and the
                                // application, and setAdapter replaces any adapter the list
                                // already had.
                                adapter1 = new MemberSignListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item, iApp);
                                dataList.setAdapter(adapter1);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode) {
                        // errCode is not used. Every failure gives the same short toast and leaves
                        // the list as it was.
                        ToastUtils.showShortToast(MemberCountListActivity.this.getString(R.string.data_get_fail));
                    }
                });
    }

    /**
     * Follows the same request-and-show flow as getSign, but for score statistics, with its own
     * request and response types and its own numeric code for centerToBytes.
     */
    private void getScore() {
        StudentProto.GetStudentScoreStatisReq.Builder builder = StudentProto.GetStudentScoreStatisReq
                .newBuilder();
        long courseId;
        try {
            // Same early return as getSign when the course is null or its id does not parse.
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> packet;
        packet = Utils.centerToBytes(5010607, builder.build().toByteArray());//拼接数据包
        MyHttpUtils.getInstance().request(iApp,//异步请求
                packet, StudentProto.GetStudentScoreStatisRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetStudentScoreStatisRes>() {
                    @Override
                    public void onSuccess(final StudentProto.GetStudentScoreStatisRes res) {
                        MemberCountListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < res.getScoresCount(); i++) {
                                    MemberStatis member = new MemberStatis(res.getScores(i));
                                    members.add(member);
                                }
                                // Uses the same lesson-sequence order as the sign list.
                                Collections.sort(members, new Comparator<MemberStatis>() {
                                    @Override
                                    public int compare(MemberStatis lhs, MemberStatis rhs) {
                                        Lesson lesson1 = Course.current.getLesson(lhs.getLessonId() + "");
                                        Lesson lesson2 = Course.current.getLesson(rhs.getLessonId() + "");
                                        if (lesson1 != null && lesson2 != null) {
                                            return lesson1.getSeqNum() == lesson2.getSeqNum() ? 0 : (lesson1.getSeqNum() > lesson2.getSeqNum() ? 1 : -1);
                                        }
                                        // Reached only when at least one lesson is null, so
                                        // lesson1 == lesson2 means both are missing, and they
                                        // compare equal. Otherwise the row whose lesson is missing
                                        // sorts last. For example, lhs found and rhs missing gives
                                        // -1.
                                        return lesson1 == lesson2 ? 0 : (lesson1 == null ? 1 : -1);
                                    }
                                });
                                // The score adapter uses the same row layout, member_count_item,
                                // as every other list here.
                                adapter2 = new MemberScoreListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item, iApp);
                                dataList.setAdapter(adapter2);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode) {
                        ToastUtils.showShortToast(MemberCountListActivity.this.getString(R.string.data_get_fail));
                    }
                });
    }

    /**
     * Danmu statistics, fetched, sorted by lesson and shown the same way as the score list.
     */
    private void getDanmu() {
        StudentProto.GetStudenDanmuStatisReq.Builder builder = StudentProto.GetStudenDanmuStatisReq
                .newBuilder();
        long courseId;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> packet;
        packet = Utils.centerToBytes(5010608, builder.build().toByteArray());//拼接数据包
        MyHttpUtils.getInstance().request(iApp,//异步请求
                packet, StudentProto.GetStudenDanmuStatisRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetStudenDanmuStatisRes>() {
                    @Override
                    public void onSuccess(final StudentProto.GetStudenDanmuStatisRes res) {
                        MemberCountListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Adds one row per danmu entry in the response.
                                for (int i = 0; i < res.getDanmusCount(); i++) {
                                    MemberStatis member = new MemberStatis(res.getDanmus(i));
                                    members.add(member);
                                }
                                Collections.sort(members, new Comparator<MemberStatis>() {
                                    @Override
                                    public int compare(MemberStatis lhs, MemberStatis rhs) {
                                        Lesson lesson1 = Course.current.getLesson(lhs.getLessonId() + "");
                                        Lesson lesson2 = Course.current.getLesson(rhs.getLessonId() + "");
                                        if (lesson1 != null && lesson2 != null) {
                                            return lesson1.getSeqNum() == lesson2.getSeqNum() ? 0 : (lesson1.getSeqNum() > lesson2.getSeqNum() ? 1 : -1);
                                        }
                                        // Same null rule as the score comparator: both lessons
                                        // missing gives 0, and a single missing lesson puts that
                                        // row last.
                                        return lesson1 == lesson2 ? 0 : (lesson1 == null ? 1 : -1);
                                    }
                                });
                                // The adapter gets the application as well as the list and layout,
                                // as in the other lesson-based lists.
                                adapter3 = new MemberDanmuListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item, iApp);
                                dataList.setAdapter(adapter3);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode) {
                        ToastUtils.showShortToast(MemberCountListActivity.this.getString(R.string.data_get_fail));
                    }
                });
    }

    /**
     * Biaoxian statistics, fetched and shown like the score list, with its own request type and
     * numeric code.
     */
    private void getBiaoxian() {
        StudentProto.GetStudenBiaoxianStatisReq.Builder builder = StudentProto.GetStudenBiaoxianStatisReq
                .newBuilder();
        long courseId;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> packet;
        packet = Utils.centerToBytes(5010609, builder.build().toByteArray());//拼接数据包
        MyHttpUtils.getInstance().request(iApp,//异步请求
                packet, StudentProto.GetStudenBiaoxianStatisRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetStudenBiaoxianStatisRes>() {
                    @Override
                    public void onSuccess(final StudentProto.GetStudenBiaoxianStatisRes res) {
                        MemberCountListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Adds one row per biaoxian entry in the response.
                                for (int i = 0; i < res.getBiaoxiansCount(); i++) {
                                    MemberStatis member = new MemberStatis(res.getBiaoxians(i));
                                    members.add(member);
                                }
                                Collections.sort(members, new Comparator<MemberStatis>() {
                                    @Override
                                    public int compare(MemberStatis lhs, MemberStatis rhs) {
                                        Lesson lesson1 = Course.current.getLesson(lhs.getLessonId() + "");
                                        Lesson lesson2 = Course.current.getLesson(rhs.getLessonId() + "");
                                        if (lesson1 != null && lesson2 != null) {
                                            return lesson1.getSeqNum() == lesson2.getSeqNum() ? 0 : (lesson1.getSeqNum() > lesson2.getSeqNum() ? 1 : -1);
                                        }
                                        // A row whose lesson is missing sorts after every row with
                                        // a known lesson, and two such rows tie.
                                        return lesson1 == lesson2 ? 0 : (lesson1 == null ? 1 : -1);
                                    }
                                });
                                adapter4 = new MemberBiaoxianListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item, iApp);
                                dataList.setAdapter(adapter4);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode) {
                        ToastUtils.showShortToast(MemberCountListActivity.this.getString(R.string.data_get_fail));
                    }
                });
    }

    /**
     * Note statistics, using the same flow and lesson ordering as the other lesson-based lists.
     */
    private void getNote() {
        StudentProto.GetStudenNoteStatisReq.Builder builder = StudentProto.GetStudenNoteStatisReq
                .newBuilder();
        long courseId;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> packet;
        packet = Utils.centerToBytes(5010610, builder.build().toByteArray());//拼接数据包
        MyHttpUtils.getInstance().request(iApp,//异步请求
                packet, StudentProto.GetStudenNoteStatisRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetStudenNoteStatisRes>() {
                    @Override
                    public void onSuccess(final StudentProto.GetStudenNoteStatisRes res) {
                        MemberCountListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Adds one row per note entry in the response.
                                for (int i = 0; i < res.getNotesCount(); i++) {
                                    MemberStatis member = new MemberStatis(res.getNotes(i));
                                    members.add(member);
                                }
                                Collections.sort(members, new Comparator<MemberStatis>() {
                                    @Override
                                    public int compare(MemberStatis lhs, MemberStatis rhs) {
                                        Lesson lesson1 = Course.current.getLesson(lhs.getLessonId() + "");
                                        Lesson lesson2 = Course.current.getLesson(rhs.getLessonId() + "");
                                        if (lesson1 != null && lesson2 != null) {
                                            return lesson1.getSeqNum() == lesson2.getSeqNum() ? 0 : (lesson1.getSeqNum() > lesson2.getSeqNum() ? 1 : -1);
                                        }
                                        // Same missing-lesson rule as the score list.
                                        return lesson1 == lesson2 ? 0 : (lesson1 == null ? 1 : -1);
                                    }
                                });
                                adapter5 = new MemberNoteListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item, iApp);
                                dataList.setAdapter(adapter5);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode) {
                        ToastUtils.showShortToast(MemberCountListActivity.this.getString(R.string.data_get_fail));
                    }
                });
    }

    /**
     * Fetches outsub statistics. Unlike the lesson lists, its rows are ordered by getDate and its
     * adapter is built without the application object.
     */
    private void getOutSub() {
        StudentProto.GetStudenOutSubStatisReq.Builder builder = StudentProto.GetStudenOutSubStatisReq
                .newBuilder();
        long courseId;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> packet;
        packet = Utils.centerToBytes(5010611, builder.build().toByteArray());//拼接数据包
        MyHttpUtils.getInstance().request(iApp,//异步请求
                packet, StudentProto.GetStudenOutSubStatisRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetStudenOutSubStatisRes>() {
                    @Override
                    public void onSuccess(final StudentProto.GetStudenOutSubStatisRes res) {
                        MemberCountListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Adds one row per outsub entry in the response.
                                for (int i = 0; i < res.getOutSubsCount(); i++) {
                                    MemberStatis member = new MemberStatis(res.getOutSubs(i));
                                    members.add(member);
                                }
                                Collections.sort(members, new Comparator<MemberStatis>() {
                                    @Override
                                    public int compare(MemberStatis lhs, MemberStatis rhs) {
                                        // Sorts ascending by date. A negative result puts lhs
                                        // first, so the earliest date leads and equal dates keep
                                        // server order.
                                        return lhs.getDate().compareTo(rhs.getDate());
                                    }
                                });
                                adapter6 = new MemberOutSubListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item);
                                dataList.setAdapter(adapter6);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode) {
                        ToastUtils.showShortToast(MemberCountListActivity.this.getString(R.string.data_get_fail));
                    }
                });
    }

    /**
     * Builds the score-rate list from one of two sources. When Course.current has course type
     * 18001 and CourseDetailActivity.res is set, it reads the chapters already held there and
     * shows them at once. Otherwise it requests outscore statistics and shows them when the
     * response arrives.
     */
    private void getOutScore() {
        // Course.current is checked for null before its type is read. A null course falls through
        // to the request branch, where the course-id parse catches the null and returns.
        if (Course.current != null && Course.current.getCourseType() == 18001 && CourseDetailActivity.res != null) {
            for (int i = 0; i < CourseDetailActivity.res.getChaptersCount(); i++) {
                // Each chapter passes its id and the values of getGotScorePer, getAvgGotScorePer
                // and getMaxGotScorePer to the four-argument MemberStatis constructor, one row per
                // chapter.
                MemberStatis memberStatis = new MemberStatis(CourseDetailActivity.res.getChapters(i).getChapterId(), CourseDetailActivity.res.getChapters(i).getGotScorePer(), CourseDetailActivity.res.getChapters(i).getAvgGotScorePer(), CourseDetailActivity.res.getChapters(i).getMaxGotScorePer());
                members.add(memberStatis);
            }
            // Sorts the cached chapters without a network round trip.
            Collections.sort(members, new Comparator<MemberStatis>() {
                @Override
                public int compare(MemberStatis lhs, MemberStatis rhs) {
                    // Chapters are ordered by the natural order of getDepath(). A chapter missing
                    // from Course.current sorts after every chapter that is found.
                    ChapterBean c1 = Course.current.getChapter(lhs.getChapterId());
                    ChapterBean c2 = Course.current.getChapter(rhs.getChapterId());
                    if (c1 != null && c2 != null)
                        return c1.getDepath().compareTo(c2.getDepath());
                    if (c1 == null && c2 == null)
                        return 0;
                    return c1 == null ? 1 : -1;
                }
            });
            // Runs synchronously on the thread that called onCreate, so no runOnUiThread is
            // needed. The last adapter argument is 1 here and 2 in the request branch, and that is
            // the only difference in how the two adapters are built.
            adapter7 = new MemberOutScoreListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item, iApp, 1);
            dataList.setAdapter(adapter7);
        } else {
            StudentProto.GetStudenOutScoreStatisReq.Builder builder = StudentProto.GetStudenOutScoreStatisReq
                    .newBuilder();
            long courseId;
            try {
                // Same early return as the other loaders when the course is null or its id does
                // not parse.
                courseId = Long.parseLong(Course.current.getCourseId());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            builder.setCourseId(courseId).setMemberId(iApp.getOwnId());
            HashMap<String, Object> packet;
            packet = Utils.centerToBytes(5010612, builder.build().toByteArray());//拼接数据包
            MyHttpUtils.getInstance().request(iApp,//异步请求
                    packet, StudentProto.GetStudenOutScoreStatisRes.class,
                    new MyHttpUtils.OnDataListener<StudentProto.GetStudenOutScoreStatisRes>() {
                        @Override
                        public void onSuccess(final StudentProto.GetStudenOutScoreStatisRes res) {
                            MemberCountListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Adds one row per outscore entry in the response.
                                    for (int i = 0; i < res.getOutScoresCount(); i++) {
                                        MemberStatis member = new MemberStatis(res.getOutScores(i));
                                        members.add(member);
                                    }
                                    // Requested rows are ordered by date, unlike the cached rows,
                                    // which are ordered by chapter.
                                    Collections.sort(members, new Comparator<MemberStatis>() {
                                        @Override
                                        public int compare(MemberStatis lhs, MemberStatis rhs) {
                                            return lhs.getDate().compareTo(rhs.getDate());
                                        }
                                    });
                                    // Assigns the same adapter7 field as the cached branch,
                                    // because only one of the two branches runs per activity.
                                    adapter7 = new MemberOutScoreListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item, iApp, 2);
                                    dataList.setAdapter(adapter7);
                                }
                            });
                        }

                        @Override
                        public void onFailed(int errCode) {
                            ToastUtils.showShortToast(MemberCountListActivity.this.getString(R.string.data_get_fail));
                        }
                    });
        } 
    }

    /**
     * Fetches outquestion statistics and orders the rows by chapter, using the same rule as the
     * cached outscore list.
     */
    private void getOutQuestion() {
        StudentProto.GetStudenOutQuestionStatisReq.Builder builder = StudentProto.GetStudenOutQuestionStatisReq
                .newBuilder();
        long courseId;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setCourseId(courseId).setMemberId(iApp.getOwnId());
        HashMap<String, Object> packet;
        packet = Utils.centerToBytes(5010613, builder.build().toByteArray());//拼接数据包
        MyHttpUtils.getInstance().request(iApp,//异步请求
                packet, StudentProto.GetStudenOutQuestionStatisRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetStudenOutQuestionStatisRes>() {
                    @Override
                    public void onSuccess(final StudentProto.GetStudenOutQuestionStatisRes res) {
                        MemberCountListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Adds one row per outquestion entry in the response.
                                for (int i = 0; i < res.getOutQuestionsCount(); i++) {
                                    MemberStatis member = new MemberStatis(res.getOutQuestions(i));
                                    members.add(member);
                                }
                                // A chapter not found in Course.current sorts after every
                                // chapter that is found.
                                Collections.sort(members, new Comparator<MemberStatis>() {
                                    @Override
                                    public int compare(MemberStatis lhs, MemberStatis rhs) {
                                        ChapterBean c1 = Course.current.getChapter(lhs.getChapterId());
                                        ChapterBean c2 = Course.current.getChapter(rhs.getChapterId());
                                        if (c1 != null && c2 != null)
                                            return c1.getDepath().compareTo(c2.getDepath());
                                        // Reached only when one or both chapters are null. Equal
                                        // references mean both are missing, which gives 0;
                                        // otherwise the missing one sorts last.
                                        return c1 == c2 ? 0 : (c1 == null ? 1 : -1);
                                    }
                                });
                                adapter8 = new MemberOutQuestionListAdapter(MemberCountListActivity.this, members, R.layout.member_count_item, iApp);
                                dataList.setAdapter(adapter8);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode) {
                        ToastUtils.showShortToast(MemberCountListActivity.this.getString(R.string.data_get_fail));
                    }
                });
    }

    /**
     * The view injector's click listener on the back image calls this method, and finish closes
     * the activity.
     */
    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }
}
