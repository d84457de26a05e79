/*
 * Binds SyncActivity's views from a layout source through the ButterKnife Finder and wires their
 * clicks. inject looks up each view by id, casts it into the matching field, and attaches click
 * listeners to the back image and both sync rows. reset clears the same five fields. inject has to
 * run after the content view is set, or the lookups find nothing.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class SyncActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SyncActivity target, Object source) {
    View view;
    // A required lookup fails when the id is absent, and the description string names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.base_time, "field 'baseTime'");
    target.baseTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.course_time, "field 'courseTime'");
    target.courseTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // All three listeners forward to the same onViewClicked, which tells them apart by view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sync_base, "field 'syncBase' and method 'onViewClicked'");
    target.syncBase = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sync_course, "field 'syncCourse' and method 'onViewClicked'");
    target.syncCourse = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls every field that inject assigned, so the activity stops holding its views.
   */
  public static void reset(SyncActivity target) {
    target.baseTime = null;
    target.courseTime = null;
    target.imgBack = null;
    target.syncBase = null;
    target.syncCourse = null;
  }
}
