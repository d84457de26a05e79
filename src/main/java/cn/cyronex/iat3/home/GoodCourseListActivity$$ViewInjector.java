/*
 * Binds the activity's view fields to views looked up by resource id in the given source and
 * attaches click listeners that forward to the activity's onViewClicked methods. reset clears the
 * same fields again. inject must run before the activity reads any of these fields, and
 * findRequiredView fails when an id is absent, using the descriptive string argument in its error.
 */
package cn.cyronex.iat3.home;

import android.view.View;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class GoodCourseListActivity$$ViewInjector {
  /**
   * A tappable view is looked up once into the local view, cast into its field, then given a
   * listener. A view without a click handler is cast straight into its field.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.home.GoodCourseListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (android.widget.ImageView) view;
    // The clicked view is passed through so the activity's onViewClicked(View) can choose its
    // action by switching on the view id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.presentTop = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.present_top, "field 'presentTop'");
    view = finder.findRequiredView(source, R.id.all, "field 'all' and method 'onViewClicked'");
    target.all = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.subject, "field 'subject' and method 'onViewClicked'");
    target.subject = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'onViewClicked'");
    target.favorite = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.courseListview = (android.widget.ListView) finder.findRequiredView(source, R.id.course_listview, "field 'courseListview'");
    target.subList = (android.widget.ListView) finder.findRequiredView(source, R.id.sub_list, "field 'subList'");
    target.courseProgressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.course_progressBar, "field 'courseProgressBar'");
    view = finder.findRequiredView(source, R.id.code, "field 'code' and method 'onViewClicked'");
    target.code = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          // Unlike the other listeners, the code view calls the no-argument onViewClicked, a
          // separate overload in the activity that runs search or the invitation dialog.
          target.onViewClicked();
        }
      });
    target.searchExid = (android.widget.EditText) finder.findRequiredView(source, R.id.search_exid, "field 'searchExid'");
    view = finder.findRequiredView(source, R.id.del_data, "field 'delData' and method 'onViewClicked'");
    target.delData = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onViewClicked(v);
        }
      });
    target.fenleiLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.fenlei_layout, "field 'fenleiLayout'");
  }

  /**
   * Nulls each of the twelve fields that inject assigns, so the target no longer holds references
   * to the bound views.
   */
  public static void reset(cn.cyronex.iat3.home.GoodCourseListActivity target) {
    target.imgBack = null;
    target.presentTop = null;
    target.all = null;
    target.subject = null;
    target.favorite = null;
    target.courseListview = null;
    target.subList = null;
    target.courseProgressBar = null;
    target.code = null;
    target.searchExid = null;
    target.delData = null;
    target.fenleiLayout = null;
  }
}
