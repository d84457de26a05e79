/*
 * Binds the two ImageView fields of the adapter's status-bar holder to the row views with ids
 * icon1 and icon2, and sets both back to null in reset. Each lookup is required, so a layout
 * missing either id fails during inject.
 */
package cn.cyronex.iat3.course.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class CurrCourseListAdapter$ViewHolder1$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CurrCourseListAdapter.ViewHolder1 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon1, "field 'icon1'");
    target.icon1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.icon2, "field 'icon2'");
    target.icon2 = (ImageView) view;
  }

  public static void reset(CurrCourseListAdapter.ViewHolder1 target) {
    target.icon1 = null;
    target.icon2 = null;
  }
}
