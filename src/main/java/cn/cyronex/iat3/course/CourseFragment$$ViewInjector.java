/*
 * Binds the sixteen views of CourseFragment's layout to its fields and undoes that binding. inject
 * looks each view up by id in the given source through the ButterKnife finder, casts it to the
 * field's widget type and stores it on the target. reset sets the same sixteen fields back to
 * null. inject must run before the fragment touches any of these fields, and code that may run
 * after reset has to check them for null.
 */
package cn.cyronex.iat3.course;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class CourseFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which in ButterKnife fails with an error quoting
   * the description string when the id is not in the layout. The cast after it fails if the layout
   * holds a different widget type.
   */
  public static void inject(ButterKnife.Finder finder, final CourseFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.courseTable, "field 'courseTable'");
    target.courseTable = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.curr_course, "field 'currCourse'");
    target.currCourse = (TextView) view;
    view = finder.findRequiredView(source, R.id.his_course, "field 'hisCourse'");
    target.hisCourse = (TextView) view;
    view = finder.findRequiredView(source, R.id.curr_list, "field 'currList'");
    target.currList = (ListView) view;
    view = finder.findRequiredView(source, R.id.courseTable_vp, "field 'courseTableVp'");
    target.courseTableVp = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.add_course, "field 'addCourse'");
    target.addCourse = (TextView) view;
    view = finder.findRequiredView(source, R.id.past_list, "field 'pastList'");
    target.pastList = (ListView) view;
    view = finder.findRequiredView(source, R.id.all_term_tv, "field 'allTermTv'");
    target.allTermTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_term_iv, "field 'allTermIv'");
    target.allTermIv = (ImageView) view;
    // This is the only view that also gets a listener. Its click is passed to target.onViewClicked
    // with the clicked view, which is how the fragment's @OnClick(R.id.all_term) method is
    // reached.
    view = finder.findRequiredView(source, R.id.all_term, "field 'allTerm' and method 'onViewClicked'");
    target.allTerm = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.past_layout, "field 'pastLayout'");
    target.pastLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.top2, "field 'top2'");
    target.top2 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.course_pr, "field 'coursePr'");
    target.coursePr = (ProgressBar) view;
  }

  /**
   * Clears exactly the fields inject set, in the same order. Listeners set in inject stay on the
   * views themselves.
   */
  public static void reset(CourseFragment target) {
    target.courseTable = null;
    target.imgBack = null;
    target.currCourse = null;
    target.hisCourse = null;
    target.currList = null;
    target.courseTableVp = null;
    target.title = null;
    target.addCourse = null;
    target.pastList = null;
    target.allTermTv = null;
    target.allTermIv = null;
    target.allTerm = null;
    target.pastLayout = null;
    target.top2 = null;
    target.emptyView = null;
    target.coursePr = null;
  }
}
