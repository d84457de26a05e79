/*
 * Binds the evaluation screen's back button, teacher list and empty view from the given source to
 * the activity's fields, and routes back-button clicks to onViewClicked with the clicked view.
 * reset clears the same three fields.
 */
package cn.cyronex.iat3.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class CourseEvaluateActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.course.CourseEvaluateActivity target, Object source) {
    View view;
    // The description string names the field and method being bound. ButterKnife puts it in the
    // error it raises when the id is not found in the source.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.teacherList = (ListView) finder.findRequiredView(source, R.id.teacher_list, "field 'teacherList'");
    target.emptyView = (LinearLayout) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  /**
   * Only the field references are cleared. The click listener set in inject stays on the view.
   */
  public static void reset(cn.cyronex.iat3.course.CourseEvaluateActivity target) {
    target.imgBack = null;
    target.teacherList = null;
    target.emptyView = null;
  }
}
