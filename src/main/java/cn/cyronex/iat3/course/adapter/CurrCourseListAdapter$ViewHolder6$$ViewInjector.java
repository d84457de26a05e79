/*
 * Binds the eleven fields of the holder for full course rows. getView fills them with the name and
 * teacher, a two-part progress, the next lesson's time and place or a study count, the course
 * icon, and three badges. reset sets all eleven back to null.
 */
package cn.cyronex.iat3.course.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.ZQImageViewRoundOval;

public class CurrCourseListAdapter$ViewHolder6$$ViewInjector {
  /**
   * redPoint is stored as a plain View with no cast, since getView only toggles its visibility for
   * unread courses. Every other field is cast to the widget type declared in the holder.
   */
  public static void inject(ButterKnife.Finder finder, final CurrCourseListAdapter.ViewHolder6 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_head, "field 'courseHead'");
    target.courseHead = (ZQImageViewRoundOval) view;
    view = finder.findRequiredView(source, R.id.cnt_icon, "field 'cntIcon'");
    target.cntIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.course_name, "field 'courseName'");
    target.courseName = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_teacher, "field 'courseTeacher'");
    target.courseTeacher = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_progress1, "field 'courseProgress1'");
    target.courseProgress1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_progress2, "field 'courseProgress2'");
    target.courseProgress2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_time, "field 'courseTime'");
    target.courseTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_place, "field 'coursePlace'");
    target.coursePlace = (TextView) view;
    view = finder.findRequiredView(source, R.id.red_point, "field 'redPoint'");
    target.redPoint = view;
    view = finder.findRequiredView(source, R.id.onLineIcon, "field 'onLineIcon'");
    target.onLineIcon = (TextView) view;
    view = finder.findRequiredView(source, R.id.yjs_label, "field 'yjsLabel'");
    target.yjsLabel = (TextView) view;
  }

  /**
   * Releases the row's views. Calling methods on these fields after reset throws
   * NullPointerException, so it must not run while getView still uses the holder.
   */
  public static void reset(CurrCourseListAdapter.ViewHolder6 target) {
    target.courseHead = null;
    target.cntIcon = null;
    target.courseName = null;
    target.courseTeacher = null;
    target.courseProgress1 = null;
    target.courseProgress2 = null;
    target.courseTime = null;
    target.coursePlace = null;
    target.redPoint = null;
    target.onLineIcon = null;
    target.yjsLabel = null;
  }
}
