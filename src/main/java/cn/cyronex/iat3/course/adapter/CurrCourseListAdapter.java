/*
 * Supplies the rows of a course list from a private copy of a Course list, choosing one of six row
 * layouts per item from the course's listType. The rows are a connection status bar, a search
 * hint, an unbound row, a course-type switcher, a short course row and a full course row. Every
 * getView call inflates a fresh layout and binds it through a matching holder, reading shared
 * state from IatApplication and from the static CourseFragment.current and
 * HomePageFragment.current, which must be set before the list draws. Course icons missing on disk
 * are fetched with downFile, and each course's iconDown flag marks a running download so later
 * getView calls do not start another.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.CourseFragment;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.view.ZQImageViewRoundOval;
import cn.cyronex.iat3.home.HomePageFragment;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CurrCourseListAdapter extends BaseAdapter {
    /**
     * These are view type numbers returned by getItemViewType, not listType values: listType 2, 3
     * and 4 map to TYPE4, TYPE2 and TYPE3. They must stay between 0 and getViewTypeCount() - 1.
     */
    private final static int TYPE0 = 0;// 状态条
    private final static int TYPE1 = 1;// 探测提示
    private final static int TYPE2 = 2;
    private final static int TYPE3 = 3;
    private final static int TYPE4 = 4;
    private final static int TYPE5 = 5;
    /**
     * Holds the adapter's own copy of the list. It is null until the first non-null setCourseList
     * call, and getCount, getItem and getView all read it directly.
     */
    private List<Course> courses;
    private Activity context;
    private IatApplication iApp;
    public CurrCourseListAdapter(Activity context, IatApplication iApp) {
        this.context = context;
        this.iApp = iApp;
    }

    /**
     * Stores a shallow clone, so later adds or removes on the caller's list do not change the rows
     * until this is called again. The Course objects themselves are shared, so flags set on them
     * here, such as iconDown, are seen by the caller. A null argument is ignored and the previous
     * list stays.
     */
    public void setCourseList(ArrayList<Course> courses) {
        if (courses != null) {
            this.courses = (ArrayList<Course>) courses.clone();
            notifyDataSetChanged();
        }
    }

    /**
     * Empties only the adapter's copy; the list passed to setCourseList is untouched because it
     * was cloned. Listeners are notified even when no list was ever set.
     */
    public void clearCourseList() {
        if (courses != null)
            courses.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Maps listType to a row type: 0 to TYPE0, 1 to TYPE1, 3 to TYPE2, 2 to TYPE4, 4 to TYPE3, and
     * any other value to TYPE5. For example, a course with listType 2 gets TYPE4, which getView
     * draws with s_course_item5 and ViewHolder5.
     */
    @Override
    public int getItemViewType(int position) {
        Course course = courses.get(position);
        if (course.getListType() == TYPE0) {// 状态条
            return TYPE0;
        } else if (course.getListType() == TYPE1) {// 探测
            return TYPE1;
        } else if (course.getListType() == 3) {
            return TYPE2;
        } else if (course.getListType() == 2) {
            return TYPE4;
        } else if (course.getListType() == 4) {
            return TYPE3;
        } else {
            return TYPE5;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Course course = courses.get(i);
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;
        ViewHolder4 viewHolder4 = null;
        ViewHolder5 viewHolder5 = null;
        ViewHolder6 viewHolder6 = null;
        View convertView = null;
        // Computed once so both switches agree on the type. The holders for the other types stay
        // null and are never touched.
        int type = getItemViewType(i);
        switch (type) {
            case TYPE0:
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.s_course_item1, null, false);
                viewHolder1 = new ViewHolder1(convertView);
                break;
            case TYPE1:
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.s_course_item2, null, false);
                viewHolder2 = new ViewHolder2(convertView);
                break;
            case TYPE2:
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.s_course_item3, null, false);
                viewHolder3 = new ViewHolder3(convertView);
                break;
            case TYPE3:
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.s_course_item4, null, false);
                viewHolder4 = new ViewHolder4(convertView);
                break;
            case TYPE4:
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.s_course_item5, null, false);
                viewHolder5 = new ViewHolder5(convertView);
                break;
            case TYPE5:
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.s_course_item6, null, false);
                viewHolder6 = new ViewHolder6(convertView);
                break;
        }
        switch (type) {
            case TYPE0:
                // Shows the server link and the peer-to-peer chat link as separate success or
                // failure icons. Both are read from the application's current flags each time the
                // row is drawn.
                if (iApp.isSvrConn()) {
                    viewHolder1.icon1.setImageResource(R.drawable.yun_succ);
                } else {
                    viewHolder1.icon1.setImageResource(R.drawable.yun_fail);
                }
                if (iApp.isP2pChatCon())
                    viewHolder1.icon2.setImageResource(R.drawable.p2p_succ);
                else
                    viewHolder1.icon2.setImageResource(R.drawable.p2p_fail);
                break;
            case TYPE1:
                // With a server connection, both hint lines are shown with the first remind text.
                // Without one, the first line is hidden and the fourth remind text is used.
                if (iApp.isSvrConn()) {
                    viewHolder2.tishi1.setVisibility(View.VISIBLE);
                    viewHolder2.tishi2.setText(context.getString(R.string.auto_search_remind1));
                } else {
                    viewHolder2.tishi1.setVisibility(View.GONE);
                    viewHolder2.tishi2.setText(context.getString(R.string.auto_search_remind4));
                }
                break;
            case TYPE3:
                // Highlights the icon whose index matches the fragment's current course type. For
                // any value other than 0, 1 or 2, all three icons keep the images from the layout.
                if (CourseFragment.current.getCourseType() == 0) {
                    viewHolder4.course0Icon.setImageResource(R.drawable.btn_blue);
                    viewHolder4.course1Icon.setImageResource(R.drawable.btn_normal);
                    viewHolder4.course2Icon.setImageResource(R.drawable.btn_normal);
                } else if (CourseFragment.current.getCourseType() == 1) {
                    viewHolder4.course0Icon.setImageResource(R.drawable.btn_normal);
                    viewHolder4.course1Icon.setImageResource(R.drawable.btn_blue);
                    viewHolder4.course2Icon.setImageResource(R.drawable.btn_normal);
                } else if (CourseFragment.current.getCourseType() == 2) {
                    viewHolder4.course0Icon.setImageResource(R.drawable.btn_normal);
                    viewHolder4.course1Icon.setImageResource(R.drawable.btn_normal);
                    viewHolder4.course2Icon.setImageResource(R.drawable.btn_blue);
                }
                // Each layout click sets the course type to its own index and then calls
                // courseRefresh. The highlight only moves when getView runs again for this row.
                viewHolder4.course0Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CourseFragment.current.setCourseType(0);
                        CourseFragment.current.courseRefresh();
                    }
                });
                viewHolder4.course1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CourseFragment.current.setCourseType(1);
                        CourseFragment.current.courseRefresh();
                    }
                });
                viewHolder4.course2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CourseFragment.current.setCourseType(2);
                        CourseFragment.current.courseRefresh();
                    }
                });
                break;
            case TYPE4:
                viewHolder5.courseHead.setType(ZQImageViewRoundOval.TYPE_ROUND);
                viewHolder5.courseName.setText(course.getCourseName());
                viewHolder5.courseTeacher.setText(course.getTeacherName());
                // The icon comes from HomePageFragment's Course with the same id, not from this
                // row's course. It is loaded only if the file exists, no download is running for
                // that course, and the recorded length is 0 or equals the file size. Whenever that
                // course has an icon record but the check fails, nothing is set and the layout's
                // own image stays; no download is started from this row type.
                if(Utils.isNoEmpty(course.getCourseId())) {
                    Course cc = HomePageFragment.current.getCourse(course.getCourseId());
                    if (cc != null && cc.getIconData() != null && cc.getIconData().getDataId() > 0) {
                        File fileIcon = new File(iApp.getUserDataPath() + "/"
                                + cc.getCourseId() + "/" + cc.getIconData().getDataId()
                                + "." + cc.getIconData().getData());
                        if (fileIcon.exists() && !cc.isIconDown() && (cc.getIconData().getDataLen() == 0
                                || (cc.getIconData().getDataLen() != 0 && cc.getIconData().getDataLen() == fileIcon.length()))) {
                            Glide.with(iApp.getAppContext()).load(fileIcon).error(R.drawable.s_default_course_icon)
                                    .placeholder(R.drawable.s_default_course_icon).into(viewHolder5.courseHead);
                        }
                    }else{
                        viewHolder5.courseHead.setImageResource(R.drawable.s_default_course_icon);
                    }
                }else{
                    viewHolder5.courseHead.setImageResource(R.drawable.s_default_course_icon);
                }
                // isAdd values 0, 1 and 2 select icon0, icon1 or icon2. Any other value leaves the
                // layout's image.
                if (course.getIsAdd() == 0) {
                    viewHolder5.icon.setImageResource(R.drawable.icon0);
                } else if (course.getIsAdd() == 1) {
                    viewHolder5.icon.setImageResource(R.drawable.icon1);
                } else if (course.getIsAdd() == 2) {
                    viewHolder5.icon.setImageResource(R.drawable.icon2);
                }
                break;
            case TYPE5:
                viewHolder6.courseHead.setType(ZQImageViewRoundOval.TYPE_ROUND);
                viewHolder6.courseName.setText(course.getCourseName());
                viewHolder6.courseTeacher.setText(course.getTeacherName());
                // Term 0 courses other than courseType 18001 show the lesson count over the seqNum
                // of the last lesson. For example, three lessons whose last seqNum is 5 give "3"
                // and "/5", and an empty list gives "0" and "/0". The time and place texts are
                // cleared.
                if (course.getTermId() == 0 && course.getCourseType() != 18001) {
                    List<Lesson> lessons = course.getLessonList(true);
                    viewHolder6.courseProgress1.setText(lessons.size() + "");
                    viewHolder6.courseProgress2.setText("/" + (lessons.size() > 0 ? lessons.get(lessons.size() - 1).getSeqNum() : lessons.size()) + "");
                    viewHolder6.courseTime.setVisibility(View.VISIBLE);
                    viewHolder6.courseTime.setText("");
                    viewHolder6.coursePlace.setText("");
                    viewHolder6.cntIcon.setVisibility(View.GONE);
                } else {
                    // Chapter progress is used for every course type except 18000. The chapters
                    // are copied before sorting, so the course's own list keeps its order, and
                    // then ordered by their getDepath strings in natural String order.
                    if (course.getCourseType() != 18000) {
                        List<ChapterBean> chapters = course.getChapters();
                        List<ChapterBean> chapterBeans = new ArrayList<>();
                        chapterBeans.addAll(chapters);
                        Collections.sort(chapterBeans, new Comparator<ChapterBean>() {
                            @Override
                            public int compare(ChapterBean chapterBean, ChapterBean t1) {
                                return chapterBean.getDepath().compareTo(t1.getDepath());
                            }
                        });
                        String currChapter = "";
                        String doneChapter = "";
                        // The current chapter is the first one whose id equals the course's
                        // current chapter id. It stays empty if none matches.
                        for (int j = 0; j < chapterBeans.size(); j++) {
                            if (chapterBeans.get(j).getChapterId() == course.getCurChapterId()) {
                                currChapter = chapterBeans.get(j).getDepath();
                                break;
                            }
                        }
                        // Scans from the end for the last chapter with status 1, which after the
                        // sort is the one with the greatest depath string. Runs of dots collapse
                        // to one dot and the first character becomes a space; for example ".1..3"
                        // becomes ".1.3" and then " 1.3".
                        for (int j = chapterBeans.size() - 1; j >= 0; j--) {
                            if (chapterBeans.get(j).getStatus() == 1) {
                                doneChapter = chapterBeans.get(j).getDepath().replaceAll("\\.+", ".").replaceAll("^.", " ");
                                break;
                            }
                        }
                        // With chapters, the first field shows the cleaned current chapter, or "0"
                        // when none matched, and the second shows "/" plus the last finished
                        // chapter, which is "/" alone when no chapter has status 1. Without
                        // chapters, both fields show zero. The study count goes into the place
                        // text beside the count icon.
                        if (chapterBeans.size() > 0) {
                            if (Utils.isNoEmpty(currChapter))
                                viewHolder6.courseProgress1.setText(currChapter.replaceAll("\\.+", ".").replaceAll("^.", " "));
                            else viewHolder6.courseProgress1.setText("0");
                            viewHolder6.courseProgress2.setText("/" + doneChapter);
                        } else {
                            viewHolder6.courseProgress1.setText("0");
                            viewHolder6.courseProgress2.setText("/" + "0");
                        }
                        viewHolder6.cntIcon.setVisibility(View.VISIBLE);
                        viewHolder6.courseTime.setVisibility(View.GONE);
                        viewHolder6.coursePlace.setText("" + course.getStudyCnt());
                    } else {
                        // For courseType 18000 the lesson list is cloned so the helpers below work
                        // on a copy. Progress shows the number of lessons with a start time over
                        // the total, plus the time and place of the next lesson still ahead.
                        List<Lesson> lessons = (List<Lesson>) ((ArrayList<Lesson>) course.getLessonList(true)).clone();
                        int realStaCnt=getStartLessonNum(lessons);
                        Lesson nLesson = getNextLesson(lessons);
                        viewHolder6.courseProgress1.setText(realStaCnt + "");
                        viewHolder6.courseProgress2.setText("/" + lessons.size() + "");
                        viewHolder6.courseTime.setVisibility(View.VISIBLE);
                        if (nLesson == null) {
                            viewHolder6.courseTime.setText("");
                            viewHolder6.coursePlace.setText("");
                        } else {
                            // substring(5) drops the first five characters of the date, so a
                            // yyyy-MM-dd date shows as MM-dd. The period start time is looked up
                            // through the period set of the lesson's room.
                            viewHolder6.courseTime.setText(nLesson.getDate().substring(5) + " "
                                    + HomePageFragment.current.getPeriodStaTime(nLesson.getStaNum(), HomePageFragment.current.getRoomPId(nLesson.getRoomId())));
                            viewHolder6.coursePlace.setText(HomePageFragment.current.getRoomname(nLesson.getRoomId()));
                        }
                        viewHolder6.cntIcon.setVisibility(View.GONE);
                    }
                }
                // The icon file path is the user data path, then the course id, then the data id
                // with the data value as extension. The course directory is created first so a
                // download can write into it.
                if (course.getIconData() != null && course.getIconData().getDataId() > 0) {
                    File fileIcon = new File(iApp.getUserDataPath() + "/"
                            + course.getCourseId() + "/" + course.getIconData().getDataId()
                            + "." + course.getIconData().getData());
                    Utils.makeDir(iApp.getUserDataPath() + "/" + course.getCourseId());
                    // A file already on disk is checked against the recorded length. When that
                    // length is nonzero and differs from the file size, the file is deleted and
                    // downloaded again; a recorded length of 0 accepts any file. If a download is
                    // already running, neither branch runs and the layout image stays until
                    // downFile's callback loads the file.
                    if (fileIcon.exists() && !course.isIconDown()) {
                        if (course.getIconData().getDataLen() != 0 && (course.getIconData().getDataLen() == 0 || course.getIconData().getDataLen() != fileIcon.length())) {
                            //文件长度不符，重新下载
                            fileIcon.delete();
                            // The flag is set before the request, so later getView calls for the
                            // same course skip starting another download. downFile clears it on
                            // success and on failure.
                            course.setIconDown(true);
                            downFile(course, fileIcon, course.getIconData().getDataId(), viewHolder6.courseHead);
                        } else {
                            Glide.with(iApp.getAppContext()).load(fileIcon).error(R.drawable.s_default_course_icon)
                                    .placeholder(R.drawable.s_default_course_icon).into(viewHolder6.courseHead);
                        }
                    } else if (!course.isIconDown()) {
                        course.setIconDown(true);
                        downFile(course, fileIcon, course.getIconData().getDataId(), viewHolder6.courseHead);
                    }
                } else {
                    viewHolder6.courseHead.setImageResource(R.drawable.s_default_course_icon);
                }
                // The red point shows for courses with readed 0, the online badge only for
                // courseType 18001, and the yjs label only for label id 111.
                viewHolder6.redPoint.setVisibility(course.getReaded() == 0 ? View.VISIBLE : View.GONE);
                viewHolder6.onLineIcon.setVisibility(course.getCourseType() == 18001 ? View.VISIBLE : View.GONE);
                viewHolder6.yjsLabel.setVisibility(course.getLabelId() == 111 ? View.VISIBLE : View.GONE);
                break;
        }
        return convertView;
    }
    /**
     * Returns the first lesson, in list order, whose start moment is later than now. That moment
     * is built from the lesson's date and the period start time of its room's period set. It
     * returns null when there are no lessons or periods, or when no lesson lies in the future. It
     * gives the earliest future lesson only if the list is in time order.
     */
    private Lesson getNextLesson(List<Lesson> lessons) {
        // A parse failure on any lesson jumps to the catch and ends the scan, returning null even
        // if a later lesson would have matched.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Lesson nLesson = null;
        try {
            if (lessons.size() > 0 && HomePageFragment.current.getPeriodList().size() > 0) {
                for (int j = 0; j < lessons.size(); j++) {
                    Lesson tmpLesson = lessons.get(j);
                    String lessonTime = tmpLesson.getDate() + " " + HomePageFragment.current.getPeriodStaTime(tmpLesson.getStaNum(),
                            HomePageFragment.current.getRoomPId(tmpLesson.getRoomId()));
                    if (System.currentTimeMillis() < dateFormat.parse(lessonTime).getTime()) {
                        nLesson = tmpLesson;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nLesson;
    }
    /**
     * Counts the lessons whose start time is above zero. An empty list gives 0.
     */
    private int getStartLessonNum(List<Lesson> lessons) {
        int sCnt = 0;
        if(lessons.size() > 0) {
                for (int j = 0; j < lessons.size(); j++) {
                    if (lessons.get(j).getStartTime() > 0)
                        sCnt++;
                }
        }
        return sCnt;
    }
    class ViewHolder1 {
        @InjectView(R.id.icon1)
        ImageView icon1;
        @InjectView(R.id.icon2)
        ImageView icon2;

        ViewHolder1(View view) {
            ButterKnife.inject(this, view);
        }
    }

    class ViewHolder2 {
        @InjectView(R.id.tishi1)
        TextView tishi1;
        @InjectView(R.id.tishi2)
        TextView tishi2;

        ViewHolder2(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Has no fields, so inject binds nothing for the s_course_item3 row.
     */
    class ViewHolder3 {
        ViewHolder3(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Being static, this holder holds no reference to the adapter. getView still reaches the
     * fragment through the static CourseFragment.current field.
     */
    static class ViewHolder4 {
        @InjectView(R.id.course0_icon)
        ImageView course0Icon;
        @InjectView(R.id.course0_layout)
        LinearLayout course0Layout;
        @InjectView(R.id.course1_icon)
        ImageView course1Icon;
        @InjectView(R.id.course1_layout)
        LinearLayout course1Layout;
        @InjectView(R.id.course2_icon)
        ImageView course2Icon;
        @InjectView(R.id.course2_layout)
        LinearLayout course2Layout;
        @InjectView(R.id.course0_tv)
        TextView course0Tv;
        @InjectView(R.id.course1_tv)
        TextView course1Tv;
        @InjectView(R.id.course2_tv)
        TextView course2Tv;

        ViewHolder4(View view) {
            ButterKnife.inject(this, view);
        }
    }

    class ViewHolder5 {
        @InjectView(R.id.course_head)
        ZQImageViewRoundOval courseHead;
        @InjectView(R.id.course_name)
        TextView courseName;
        @InjectView(R.id.course_teacher)
        TextView courseTeacher;
        @InjectView(R.id.course_type_icon)
        ImageView icon;
        @InjectView(R.id.item_clazz)
        RelativeLayout itemClazz;

        ViewHolder5(View view) {
            ButterKnife.inject(this, view);
        }
    }

    class ViewHolder6 {
        @InjectView(R.id.course_head)
        ZQImageViewRoundOval courseHead;
        @InjectView(R.id.cnt_icon)
        ImageView cntIcon;
        @InjectView(R.id.course_name)
        TextView courseName;
        @InjectView(R.id.course_teacher)
        TextView courseTeacher;
        @InjectView(R.id.course_progress1)
        TextView courseProgress1;
        @InjectView(R.id.course_progress2)
        TextView courseProgress2;
        @InjectView(R.id.course_time)
        TextView courseTime;
        @InjectView(R.id.course_place)
        TextView coursePlace;
        @InjectView(R.id.red_point)
        View redPoint;
        @InjectView(R.id.onLineIcon)
        TextView onLineIcon;
        @InjectView(R.id.yjs_label)
        TextView yjsLabel;

        ViewHolder6(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Builds a FileDownload request for fileId and packs it with Utils.centerToBytes together with
     * 200002, and MyHttpUtils writes the response into file. On success, the course's iconDown
     * flag is cleared and the image is loaded into imageView. On failure, the file is deleted and
     * the flag cleared, so the next getView for that course starts a new download. Since rows are
     * never reused, imageView is the view of the row that started the request, even if a newer row
     * has since replaced it.
     */
    private void downFile(final Course course, final File file, final long fileId, final ImageView imageView) {
        CommunalProto.FileDownload.Builder builder = CommunalProto.FileDownload.newBuilder();
        builder.setId(fileId);
        HashMap<String, Object> sendMap=Utils.centerToBytes(200002,builder.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, sendMap, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                course.setIconDown(false);
                // The image view is touched only through runOnUiThread, because the thread this
                // callback runs on is decided by MyHttpUtils.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_course_icon)
                                .placeholder(R.drawable.s_default_course_icon).into(imageView);
                    }
                });

            }

            @Override
            public void onFailed() {
                file.delete();
                course.setIconDown(false);
            }
        });
    }
}
