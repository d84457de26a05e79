/*
 * Wires GoodCourseDetailActivity's view fields to the views in its current content and detaches
 * them again. inject looks up each of the 16 views by id through the ButterKnife finder and casts
 * it to the field's declared type. It also gives four of them (back image, add-comment, favorite
 * and add-course) a click listener that forwards to the activity's onViewClicked. reset sets every
 * one of those fields back to null. inject has to run after the activity's layout is set, or the
 * lookups find nothing.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.StrokeTextView;

public class GoodCourseDetailActivity$$ViewInjector {
  /**
   * Each findRequiredView call takes the view id and a description that is used in the error if
   * the view is missing, so an id dropped from the layout fails here rather than later as a null
   * field. The cast after each lookup must match the widget type in the layout, or a
   * ClassCastException is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.home.GoodCourseDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_bg, "field 'courseBg'");
    target.courseBg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // Passing the clicked view through lets onViewClicked tell these four views apart by id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.data_loading, "field 'dataLoading'");
    target.dataLoading = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_name, "field 'courseName'");
    target.courseName = (StrokeTextView) view;
    view = finder.findRequiredView(source, R.id.course_team, "field 'courseTeam'");
    target.courseTeam = (StrokeTextView) view;
    view = finder.findRequiredView(source, R.id.course_gaishu, "field 'courseGaishu'");
    target.courseGaishu = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_dagang, "field 'courseDagang'");
    target.courseDagang = (TextView) view;
    view = finder.findRequiredView(source, R.id.add_comment, "field 'addComment' and method 'onViewClicked'");
    target.addComment = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.com_layout, "field 'comLayout'");
    target.comLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.next_page, "field 'nextPage'");
    target.nextPage = (TextView) view;
    view = finder.findRequiredView(source, R.id.com_layout2, "field 'comLayout2'");
    target.comLayout2 = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.detail_data_layout, "field 'detailDataLayout'");
    target.detailDataLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.favorite_course, "field 'favoriteCourse' and method 'onViewClicked'");
    target.favoriteCourse = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.add_course, "field 'addCourse' and method 'onViewClicked'");
    target.addCourse = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.p_scrollView, "field 'pScrollView'");
    target.pScrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.course_bg2, "field 'courseBg2'");
    target.courseBg2 = (ImageView) view;
  }

  /**
   * Clears exactly the fields inject assigns; any view field added to inject also needs a line
   * here.
   */
  public static void reset(cn.cyronex.iat3.home.GoodCourseDetailActivity target) {
    target.courseBg = null;
    target.imgBack = null;
    target.dataLoading = null;
    target.courseName = null;
    target.courseTeam = null;
    target.courseGaishu = null;
    target.courseDagang = null;
    target.addComment = null;
    target.comLayout = null;
    target.nextPage = null;
    target.comLayout2 = null;
    target.detailDataLayout = null;
    target.favoriteCourse = null;
    target.addCourse = null;
    target.pScrollView = null;
    target.courseBg2 = null;
  }
}
