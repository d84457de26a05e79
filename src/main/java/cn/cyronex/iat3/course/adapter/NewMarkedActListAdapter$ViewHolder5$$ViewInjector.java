/*
 * Binds the single title text view of a ViewHolder5 row by resource id and clears it on reset;
 * inject must run before the field is read.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder5$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder5 target, Object source) {
    target.lessonTitle = (TextView) finder.findRequiredView(source, R.id.lesson_title, "field 'lessonTitle'");
  }

  public static void reset(NewMarkedActListAdapter.ViewHolder5 target) {
    target.lessonTitle = null;
  }
}
