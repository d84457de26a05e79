/*
 * Binds ScoreDetailActivity's back button and list by id, forwarding back-button clicks to
 * onViewClicked; reset nulls both fields.
 */
package cn.cyronex.iat3.own;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class ScoreDetailActivity$$ViewInjector {
  /**
   * findRequiredView fails with the description text when either id is missing from source.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.own.ScoreDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.score_list, "field 'scoreList'");
    target.scoreList = (ListView) view;
  }

  public static void reset(cn.cyronex.iat3.own.ScoreDetailActivity target) {
    target.imgBack = null;
    target.scoreList = null;
  }
}
