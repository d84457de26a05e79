/*
 * Fills the nine fields of the course-type switcher holder from the inflated row, and nulls them
 * again in reset. The fields form three groups, each with an icon, a label and a clickable layout,
 * for course types 0, 1 and 2. getView later highlights one icon and attaches click listeners to
 * the three layouts, so every field must be bound before that runs.
 */
package cn.cyronex.iat3.course.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class CurrCourseListAdapter$ViewHolder4$$ViewInjector {
  /**
   * Each findRequiredView call looks up one id in source and casts the result to the field's
   * declared type. The cast fails at runtime if the layout uses a different widget class for that
   * id.
   */
  public static void inject(ButterKnife.Finder finder, final CurrCourseListAdapter.ViewHolder4 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course0_icon, "field 'course0Icon'");
    target.course0Icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.course0_tv, "field 'course0Tv'");
    target.course0Tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.course0_layout, "field 'course0Layout'");
    target.course0Layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.course1_icon, "field 'course1Icon'");
    target.course1Icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.course1_tv, "field 'course1Tv'");
    target.course1Tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.course1_layout, "field 'course1Layout'");
    target.course1Layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.course2_icon, "field 'course2Icon'");
    target.course2Icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.course2_tv, "field 'course2Tv'");
    target.course2Tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.course2_layout, "field 'course2Layout'");
    target.course2Layout = (LinearLayout) view;
  }

  /**
   * Drops the view references so the holder no longer points at the row's views. The fields are
   * cleared in the same order they were bound.
   */
  public static void reset(CurrCourseListAdapter.ViewHolder4 target) {
    target.course0Icon = null;
    target.course0Tv = null;
    target.course0Layout = null;
    target.course1Icon = null;
    target.course1Tv = null;
    target.course1Layout = null;
    target.course2Icon = null;
    target.course2Tv = null;
    target.course2Layout = null;
  }
}
