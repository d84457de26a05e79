/*
 * Binds the five fields of the holder used for rows of list type 2: the round course head image,
 * the name and teacher texts, the item container and a type icon. reset sets all five back to
 * null.
 */
package cn.cyronex.iat3.course.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.ZQImageViewRoundOval;

public class CurrCourseListAdapter$ViewHolder5$$ViewInjector {
  /**
   * The field named icon is bound from R.id.course_type_icon, not from an id called icon. getView
   * sets its image from the course's isAdd value.
   */
  public static void inject(ButterKnife.Finder finder, final CurrCourseListAdapter.ViewHolder5 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_head, "field 'courseHead'");
    target.courseHead = (ZQImageViewRoundOval) view;
    view = finder.findRequiredView(source, R.id.course_name, "field 'courseName'");
    target.courseName = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_teacher, "field 'courseTeacher'");
    target.courseTeacher = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_clazz, "field 'itemClazz'");
    target.itemClazz = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.course_type_icon, "field 'icon'");
    target.icon = (ImageView) view;
  }

  public static void reset(CurrCourseListAdapter.ViewHolder5 target) {
    target.courseHead = null;
    target.courseName = null;
    target.courseTeacher = null;
    target.itemClazz = null;
    target.icon = null;
  }
}
