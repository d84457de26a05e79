/*
 * Binds the two TextView fields of the adapter's search-hint holder to the row views with ids
 * tishi1 and tishi2, and sets both back to null in reset. inject must run before getView reads
 * either field.
 */
package cn.cyronex.iat3.course.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class CurrCourseListAdapter$ViewHolder2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CurrCourseListAdapter.ViewHolder2 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tishi1, "field 'tishi1'");
    target.tishi1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tishi2, "field 'tishi2'");
    target.tishi2 = (TextView) view;
  }

  public static void reset(CurrCourseListAdapter.ViewHolder2 target) {
    target.tishi1 = null;
    target.tishi2 = null;
  }
}
