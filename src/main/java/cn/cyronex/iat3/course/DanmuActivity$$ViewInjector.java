/*
 * Binds DanmuActivity's back button, question list, empty view and lesson layout from the given
 * source. Back-button clicks are routed to the activity's onViewClicked with no argument. reset
 * sets all four fields back to null.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class DanmuActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.DanmuActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          // The clicked view p0 is not passed on, matching the empty parameter list of
          // DanmuActivity.onViewClicked.
          target.onViewClicked();
        }
      });
    // findRequiredView fails the whole injection if this id is missing from the layout. The fields
    // after it are then left unbound.
    target.danmuList = (ListView) finder.findRequiredView(source, R.id.danmu_list, "field 'danmuList'");
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.lessonLayout = (LinearLayout) finder.findRequiredView(source, R.id.lesson_layout, "field 'lessonLayout'");
  }

  /**
   * The click listener attached to the back button in inject is left in place. Only the field
   * references are dropped.
   */
  public static void reset(cn.cyronex.iat3.course.DanmuActivity target) {
    target.imgBack = null;
    target.danmuList = null;
    target.emptyView = null;
    target.lessonLayout = null;
  }
}
