/*
 * Binds ScoreActivity's view fields from source by resource id, and routes clicks on the back
 * button and the three tab views to the single target.onViewClicked; reset clears the same six
 * fields.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ScoreActivity$$ViewInjector {
  /**
   * findRequiredView fails with the given description when source has no view under the id; the
   * view is then cast to the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.ScoreActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // The back button and all three tabs share one onViewClicked, which tells them apart by view
    // id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.all_course, "field 'allCourse' and method 'onViewClicked'");
    target.allCourse = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.down_course, "field 'downCourse' and method 'onViewClicked'");
    target.downCourse = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.up_course, "field 'upCourse' and method 'onViewClicked'");
    target.upCourse = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    // scoreList and emptyView get no listener here; ScoreActivity sets the list's item listener
    // and empty view itself.
    view = finder.findRequiredView(source, R.id.score_list, "field 'scoreList'");
    target.scoreList = (ListView) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (LinearLayout) view;
  }

  /**
   * Nulls each of the six fields that inject assigns, so the target no longer holds the views.
   */
  public static void reset(cn.cyronex.iat3.own.ScoreActivity target) {
    target.imgBack = null;
    target.allCourse = null;
    target.downCourse = null;
    target.upCourse = null;
    target.scoreList = null;
    target.emptyView = null;
  }
}
