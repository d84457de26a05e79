/*
 * Binds the four views of a GViewHolder item to its fields by resource id, and reset clears them
 * again. inject has to run before the holder's fields are read.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class UnderActAdapter$GViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnderActAdapter.GViewHolder target, Object source) {
    target.lessonTitle = (TextView) finder.findRequiredView(source, R.id.lesson_title, "field 'lessonTitle'");
    target.lessonWeek = (TextView) finder.findRequiredView(source, R.id.lesson_week, "field 'lessonWeek'");
    target.icon = (ImageView) finder.findRequiredView(source, R.id.icon, "field 'icon'");
    // readed is stored as a plain View with no cast, so any widget type under that id is accepted.
    target.readed = finder.findRequiredView(source, R.id.readed, "field 'readed'");
  }

  public static void reset(UnderActAdapter.GViewHolder target) {
    target.lessonTitle = null;
    target.lessonWeek = null;
    target.icon = null;
    target.readed = null;
  }
}
