/*
 * Builds one ViewPager page per teaching week, each a timetable grid: a header column of numbered
 * periods with start times, a divider, then seven day columns running Sunday to Saturday. Each
 * page's dates come from termStartDate plus the page position. Lessons whose date string matches a
 * column's date become blocks spanning their start to end periods, shaded as past, running or
 * upcoming. Tapping a block opens a dialog from detailedDialog, whose materials button stores the
 * lesson and course in static fields before starting one of two activities. Every page is rebuilt
 * from scratch whenever the data set changes.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.Period;
import cn.cyronex.iat3.bean.Room;
import cn.cyronex.iat3.course.OnlineActActivity;
import cn.cyronex.iat3.course.UnderActActivity;
import cn.cyronex.iat3.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CourseTableVPAdapter extends PagerAdapter {

    /**
     * Period list, indexed by 1-based period number minus one; its size sets the number of rows
     * and the height of each row.
     */
    private List<Period> periods;
    /**
     * Rooms keyed by the Long id that each lesson carries; a missing key shows the data_error text
     * instead of a room name.
     */
    private Map<Long, Room> classRooms;
    private List<Course> courses;
    private List<Lesson> lessons;
    /**
     * Number of pages, one per week; page position 0 is the week containing termStartDate.
     */
    private int weekNums;
    private Context context;
    /**
     * Width split into eight equal columns: the header column with its divider, and seven days.
     */
    private int screenWidth;
    private int scheduleContentH;
    /**
     * Pixel height of one period row, recomputed in each instantiateItem call from
     * scheduleContentH.
     */
    private int periodHeight;
    /**
     * Formats a column's date as the key that lesson.getDate() must equal exactly.
     */
    private SimpleDateFormat ymd;
    /**
     * Parses a date joined to a period's time string into an instant, for the highlight and
     * past/current/upcoming checks.
     */
    private SimpleDateFormat ymdhm;
    private Date termStartDate;
    /**
     * Holds the dialog most recently opened from a lesson block.
     */
    private Dialog dialog;
    /**
     * Set by each detailedDialog call; its button listeners dismiss whatever dialog this field
     * holds when they are clicked.
     */
    private Dialog dialog1;

    public CourseTableVPAdapter(List<Period> periods, Map<Long, Room> classRooms, List<Course> courses, List<Lesson> lessons, int weekNums,
                                Context context, int screenWidth, int scheduleContentH, Date termStartDate) {
        this.periods = periods;
        this.classRooms = classRooms;
        this.courses = courses;
        this.lessons = lessons;
        this.weekNums = weekNums;
        this.context = context;
        this.screenWidth = screenWidth;
        this.scheduleContentH = scheduleContentH;
        this.termStartDate = termStartDate;
        ymd = new SimpleDateFormat("yyyy-MM-dd");
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        return weekNums;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Integer division, so rows are floored; with scheduleContentH 1200 and 12 periods each
        // row is 100 px. An empty period list makes this throw ArithmeticException.
        periodHeight = scheduleContentH / periods.size();
        // All three arrays are indexed 0 to 6, Sunday to Saturday, matching the column dates
        // computed below.
        TextView[] dayOfWeekTv = new TextView[7];//日期
        TextView[] dayOfWeek = new TextView[7];// 星期
        View[] linTodayArr = new View[7];// 标记今天

        View view = LayoutInflater.from(context).inflate(R.layout.syllabus_item, container, false);
        TextView year = (TextView) view.findViewById(R.id.mon_num);

        dayOfWeekTv[0] = (TextView) view.findViewById(R.id.num1);
        dayOfWeekTv[1] = (TextView) view.findViewById(R.id.num2);
        dayOfWeekTv[2] = (TextView) view.findViewById(R.id.num3);
        dayOfWeekTv[3] = (TextView) view.findViewById(R.id.num4);
        dayOfWeekTv[4] = (TextView) view.findViewById(R.id.num5);
        dayOfWeekTv[5] = (TextView) view.findViewById(R.id.num6);
        dayOfWeekTv[6] = (TextView) view.findViewById(R.id.num7);
        dayOfWeek[0] = (TextView) view.findViewById(R.id.week1);
        dayOfWeek[1] = (TextView) view.findViewById(R.id.week2);
        dayOfWeek[2] = (TextView) view.findViewById(R.id.week3);
        dayOfWeek[3] = (TextView) view.findViewById(R.id.week4);
        dayOfWeek[4] = (TextView) view.findViewById(R.id.week5);
        dayOfWeek[5] = (TextView) view.findViewById(R.id.week6);
        dayOfWeek[6] = (TextView) view.findViewById(R.id.week7);
        linTodayArr[0] = view.findViewById(R.id.lin1);
        linTodayArr[1] = view.findViewById(R.id.lin2);
        linTodayArr[2] = view.findViewById(R.id.lin3);
        linTodayArr[3] = view.findViewById(R.id.lin4);
        linTodayArr[4] = view.findViewById(R.id.lin5);
        linTodayArr[5] = view.findViewById(R.id.lin6);
        linTodayArr[6] = view.findViewById(R.id.lin7);
        TextView week_num = (TextView) view.findViewById(R.id.week_num);// 周数

        // Week labels are 1-based, so position 0 shows week 1.
        week_num.setText(String.format(context.getString(R.string.week_num), (position + 1)));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(termStartDate);
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting it and adding 1 rewinds to
        // that week's Sunday. For a Wednesday start (4) on position 2 the shift is -3+14=11 days,
        // which is the Sunday two weeks on; its year becomes the page label.
        calendar.add(Calendar.DATE, (-currentDayOfWeek + 1) + position * 7);
        year.setText(calendar.get(Calendar.YEAR) + context.getString(R.string.year));

        LinearLayout scheduleContent = (LinearLayout) view.findViewById(R.id.kechengcontent);
        //课程表头
        LinearLayout ll_l = new LinearLayout(context);
        // The 4 px taken off here is the width of the divider added after this column, so the two
        // together take exactly one eighth of the screen.
        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(screenWidth / 8 - 4,
                scheduleContentH);

        ll_l.setOrientation(LinearLayout.VERTICAL);
        ll_l.setLayoutParams(llParams1);

        Date temp = Calendar.getInstance().getTime();
        Calendar currentCal2 = Calendar.getInstance();
        currentCal2.setTime(temp);
        // Each header cell is built from today's date plus the period's time text, so the period
        // now in progress is drawn blue; the time strings must parse as HH:mm under ymdhm.
        for (int i = 0; i < periods.size(); i++) {
            TextView tv = new TextView(context);
            int year_cur = currentCal2.get(Calendar.YEAR);
            int month_cur = currentCal2.get(Calendar.MONTH) + 1;
            int day_cur = currentCal2.get(Calendar.DATE);
            String start_cur = year_cur + "-"
                    + (month_cur >= 10 ? month_cur : ("0" + month_cur)) + "-"
                    + (day_cur >= 10 ? day_cur : ("0" + day_cur)) + " "
                    + periods.get(i).getStartTime();
            String end_cur = year_cur + "-"
                    + (month_cur >= 10 ? month_cur : ("0" + month_cur)) + "-"
                    + (day_cur >= 10 ? day_cur : ("0" + day_cur)) + " "
                    + periods.get(i).getEndTime();
            try {
                if ((currentCal2.getTime().getTime() >= ymdhm
                        .parse(start_cur).getTime())
                        && (currentCal2.getTime().getTime() <= ymdhm.parse(
                        end_cur).getTime())) {//判断当前更新时间是否处于某节时间段内
                    tv.setTextColor(Color.parseColor("#00A2FF"));
                }
            } catch (ParseException e) {
                // On a bad time string the cell keeps its default colour and the loop goes on.
                e.printStackTrace();
            }
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER);
            // Periods 4 and 8 end with a 4 px separator and the others with 2 px; the cell is
            // shortened by the same amount so each cell and its line add up to exactly
            // periodHeight.
            if (i == 3 || i == 7) {
                LinearLayout.LayoutParams llParams3 = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, periodHeight - 4);
                tv.setLayoutParams(llParams3);
            } else {
                LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, periodHeight - 2);
                tv.setLayoutParams(llParams2);
            }
            //表头 节次与开始时间
            String str = (i + 1) + "\n" + periods.get(i).getStartTime();
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            // Counts the digits of the period number so that only the number, not the start time
            // after the newline, gets the 16 dp span; for i=9 the text is "10\n…" and the span
            // covers "10".
            int sumIndex = (i + 1) < 10 ? 1 : 2;
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
            int start = 0;
            int end = sumIndex;
            ssb.setSpan(ass, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
            ll_l.addView(tv);

            View view_nodeline = new View(context);//下划线
            if (i != 3 && i != 7) {
                view_nodeline
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, 2));
                view_nodeline.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else {
                view_nodeline
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, 4));
                view_nodeline.setBackgroundColor(Color.parseColor("#cccccc"));
            }
            ll_l.addView(view_nodeline);
        }
        scheduleContent.addView(ll_l);

        View view_line = new View(context);//课程表头的与每天课程表的分割线
        view_line
                .setLayoutParams(new LinearLayout.LayoutParams(4, scheduleContentH));
        view_line.setBackgroundColor(Color.parseColor("#cccccc"));
        scheduleContent.addView(view_line);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(termStartDate);
        currentDayOfWeek = calendar2.get(Calendar.DAY_OF_WEEK);
        // This stops one day before the week's Sunday, because the loop below adds a day before
        // using the date; so k=0 is Sunday and k=6 is Saturday.
        calendar2.add(Calendar.DATE, -currentDayOfWeek + position * 7);

        for (int k = 0; k < 7; k++) {

            calendar2.add(Calendar.DAY_OF_MONTH, 1);

            Date current = Calendar.getInstance().getTime();
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(current);

            // Today is matched on month and day of month only.
            if (currentCal.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) && currentCal.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)) {
                dayOfWeekTv[k].setTextColor(Color.parseColor("#00A2FF"));
                dayOfWeek[k].setTextColor(Color.parseColor("#00A2FF"));
                linTodayArr[k].setVisibility(View.VISIBLE);
            } else {
                linTodayArr[k].setVisibility(View.GONE);
            }

            int mouth = calendar2.get(Calendar.MONTH) + 1;
            int day = calendar2.get(Calendar.DAY_OF_MONTH);
            String mouthStr = mouth >= 10 ? mouth + "" : "0" + mouth;
            String dayStr = day >= 10 ? day + "" : "0" + day;
            dayOfWeekTv[k].setText(mouthStr + "-" + dayStr);

            RelativeLayout scheduleColumn = new RelativeLayout(context);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    screenWidth / 8, scheduleContentH);
            scheduleColumn.setLayoutParams(rlParams);
            for (int depth = 1; depth <= periods.size(); depth++) {
                // Thin 2 px lines sit at the bottom of each period row; for periodHeight 100,
                // depth 1 gives topMargin 98. Rows 4 and 8 are skipped because they get the
                // thicker lines below.
                if (depth != 4 && depth != 8) {

                    View view_line_courseTable = new View(context);
                    RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 2);
                    lineParam.topMargin = periodHeight * depth - 2;
                    view_line_courseTable.setLayoutParams(lineParam);
                    view_line_courseTable.setBackgroundColor(Color
                            .parseColor("#eeeeee"));
                    scheduleColumn.addView(view_line_courseTable);
                }
            }

            // The thick 4 px lines under periods 4 and 8 line up with the larger header
            // separators.
            View view_line_courseTable = new View(context);
            RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 4);
            lineParam.topMargin = periodHeight * 4 - 4;
            view_line_courseTable.setLayoutParams(lineParam);
            view_line_courseTable.setBackgroundColor(Color.parseColor("#cccccc"));
            scheduleColumn.addView(view_line_courseTable);

            view_line_courseTable = new View(context);
            lineParam = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 4);
            lineParam.topMargin = periodHeight * 8 - 4;
            view_line_courseTable.setLayoutParams(lineParam);
            view_line_courseTable.setBackgroundColor(Color.parseColor("#cccccc"));
            scheduleColumn.addView(view_line_courseTable);

            String dateTime = ymd.format(calendar2.getTime());

            for (int i = 0; i < lessons.size(); i++) {
                Lesson lesson = lessons.get(i);

                // getStaNum and getEndNum are 1-based period numbers and must not exceed
                // periods.size(), or the periods.get calls below throw.
                if (Utils.isNoEmpty(lesson.getDate()) && lesson.getDate().equals(dateTime) && lesson.getStaNum() > 0 && lesson.getEndNum() > 0) {

                    Date date = null;
                    Date date2 = null;
                    try {
                        date = ymdhm.parse(lesson.getDate() + " "
                                + periods.get(lesson.getStaNum() - 1).getStartTime());
                        date2 = ymdhm.parse(lesson.getDate() + " "
                                + periods.get(lesson.getEndNum() - 1).getEndTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar calendar3 = Calendar.getInstance();
                    Calendar calendar4 = Calendar.getInstance();

                    calendar3.setTime(date);// 开始时间
                    calendar4.setTime(date2);//结束时间
                    //创建一个textview 装到RelativeLayout里面
                    TextView localTextView = new TextView(context);
                    localTextView.setAlpha(0.9f);
                    // currentCal was taken at the start of this column: lessons that have ended
                    // use the "before" background, lessons running now use "curr", and anything
                    // later uses "after".
                    if (currentCal.getTime().getTime() > calendar4.getTime().getTime()) {//结束时间在当前时间之前
                        localTextView
                                .setBackgroundResource(R.drawable.s_tv_before_selector);

                    } else if (currentCal.getTime().getTime() >= calendar3.getTime().getTime() && currentCal.getTime().getTime() <= calendar4.getTime().getTime()) {

                        localTextView
                                .setBackgroundResource(R.drawable.s_tv_curr_selector);
                    } else {
                        localTextView
                                .setBackgroundResource(R.drawable.s_tv_after_selector);
                    }
                    localTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    localTextView.setTextSize(12);
                    localTextView.setTextColor(Color.WHITE);
                    localTextView.setEllipsize(TextUtils.TruncateAt.END);
                    // A block spans its periods minus 8 px and starts 2 px below its first row;
                    // with periodHeight 100, periods 3 to 4 give height 192 and top margin 202.
                    RelativeLayout.LayoutParams blockParams = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, (lesson.getEndNum() - lesson.getStaNum() + 1) * periodHeight - 8);
                    blockParams.setMargins(2, (lesson.getStaNum() - 1) * periodHeight + 2, 2, 4);
                    localTextView.setPadding(5, 5, 5, 5);
                    Course finalCourse = null;
                    // The scan has no break, so if several courses share an id the last one wins.
                    for (int j = 0; j < courses.size(); j++) {
                        if (courses.get(j).getCourseId().equals(lesson.getCourseId())) {
                            finalCourse = courses.get(j);
                        }
                    }
                    final Room finalClassRoom = classRooms.get(lesson.getRoomId());
                    localTextView.setText((finalCourse != null ? finalCourse.getCourseName() : context.getString(R.string.data_error)) + "\n" + (finalClassRoom != null ? finalClassRoom.getRoomName() : context.getString(R.string.data_error)));
                    localTextView.setLayoutParams(blockParams);
                    // A final copy is needed because finalCourse is reassigned in the loop and the
                    // anonymous listener can only capture a variable that never changes.
                    final Course finalCourse1 = finalCourse;
                    localTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds a new dialog rather than reusing the previous one.
                            dialog = detailedDialog(lesson, finalCourse1, finalClassRoom);
                            dialog.show();
                        }
                    });
                    scheduleColumn.addView(localTextView);
                }
            }

            scheduleContent.addView(scheduleColumn);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes notifyDataSetChanged destroy and re-instantiate
        // all live pages, so they pick up new data.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page itself as its key, so the key is compared to
        // the view by identity.
        return view == o;
    }

    private Dialog detailedDialog(final Lesson lesson, final Course course, final Room room) {
        dialog1 = new Dialog(context, R.style.Dialog_FS);
        View dialog_view = LayoutInflater.from(context).inflate(R.layout.lesson_detailed_dialog, null);
        TextView ziliao = (TextView) dialog_view.findViewById(R.id.ziliao);
        TextView course_name = (TextView) dialog_view.findViewById(R.id.sub_name);
        TextView class_room = (TextView) dialog_view.findViewById(R.id.class_room);
        TextView teacher_name = (TextView) dialog_view.findViewById(R.id.tea_name);
        TextView close = (TextView) dialog_view.findViewById(R.id.close);

        course_name.setText(course != null ? course.getCourseName() : context.getString(R.string.data_error));
        class_room.setText(room != null ? (context.getString(R.string.classroom) + ": " + room.getRoomName()) : context.getString(R.string.data_error));
        // Without a course the teacher label still shows, followed by an empty name.
        teacher_name.setText(context.getString(R.string.teacher) + ": " + (course != null ? course.getTeacherName() : ""));

        ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 18001: online course type
                Intent intent = course != null && course.getCourseType() == 18001 ?
                        new Intent(context, OnlineActActivity.class) : new Intent(context, UnderActActivity.class);
                // The lesson and course reach the next activity through these static fields, not
                // through intent extras. When the course lookup failed, Course.current becomes
                // null, nothing is started and the dialog stays open.
                Lesson.current = lesson;
                Course.current= course;
                if (Lesson.current != null && Course.current != null) {
                    dialog1.dismiss();
                    context.startActivity(intent);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        // The view was inflated with a null parent, so the dialog's content view sets its layout.
        dialog1.setContentView(dialog_view);
        return dialog1;

    }
}
