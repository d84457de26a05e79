/*
 * Binds the lesson title, lesson week and icon views of a group row into a
 * PicListAdapter.GViewHolder, and clears them again. inject looks up each id through the
 * ButterKnife finder, which requires the view to exist, then casts it to the field's widget type.
 */
package cn.cyronex.iat3.course.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class PicListAdapter$GViewHolder$$ViewInjector {
  /**
   * The description string passed with each id names the target field, so a lookup failure reports
   * which field could not be bound.
   */
  public static void inject(ButterKnife.Finder finder, final PicListAdapter.GViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lesson_title, "field 'lessonTitle'");
    target.lessonTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.lesson_week, "field 'lessonWeek'");
    target.lessonWeek = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
  }

  /**
   * Nulls the same three fields that inject sets, so the holder stops referring to the row's
   * views.
   */
  public static void reset(PicListAdapter.GViewHolder target) {
    target.lessonTitle = null;
    target.lessonWeek = null;
    target.icon = null;
  }
}
