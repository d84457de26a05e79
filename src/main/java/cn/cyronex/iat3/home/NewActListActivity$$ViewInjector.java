/*
 * Connects NewActListActivity's view fields to the views in its layout by id. Three views
 * (img_back, all_time and all_course) get click listeners that all forward to the activity's
 * onViewClicked. reset sets the same nine fields back to null.
 */
package cn.cyronex.iat3.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

// Generated code from Butter Knife. Do not modify!
public class NewActListActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final cn.cyronex.iat3.home.NewActListActivity target, Object source) {
    // One local is reused for each view that needs both a field assignment and a click listener.
    View view;
    // findRequiredView requires the id to be present in source; the quoted description names the
    // field and method in ButterKnife's error if it is missing.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // Each listener captures target and passes the clicked view on, so onViewClicked must tell the
    // three apart by view id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.actListview = (ListView) finder.findRequiredView(source, R.id.act_listview, "field 'actListview'");
    target.allTv = (TextView) finder.findRequiredView(source, R.id.all_tv, "field 'allTv'");
    target.allIv = (ImageView) finder.findRequiredView(source, R.id.all_iv, "field 'allIv'");
    view = finder.findRequiredView(source, R.id.all_time, "field 'allTime' and method 'onViewClicked'");
    target.allTime = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.allTv2 = (TextView) finder.findRequiredView(source, R.id.all_tv2, "field 'allTv2'");
    target.allIv2 = (ImageView) finder.findRequiredView(source, R.id.all_iv2, "field 'allIv2'");
    view = finder.findRequiredView(source, R.id.all_course, "field 'allCourse' and method 'onViewClicked'");
    target.allCourse = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
  }

  /**
   * Clears every field that inject assigned, in the same order.
   */
  public static void reset(cn.cyronex.iat3.home.NewActListActivity target) {
    target.imgBack = null;
    target.actListview = null;
    target.allTv = null;
    target.allIv = null;
    target.allTime = null;
    target.allTv2 = null;
    target.allIv2 = null;
    target.allCourse = null;
    target.title = null;
  }
}
