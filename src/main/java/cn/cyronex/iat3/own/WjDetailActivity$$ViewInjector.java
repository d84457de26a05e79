/*
 * Binds WjDetailActivity's views through the ButterKnife Finder. The back image and the submit
 * text both forward clicks to the activity's onClick. The other five views (shijuan, presentTop,
 * paperName, testtl and testvp) are stored as fields only. reset nulls all seven fields. Every
 * lookup is required, so the layout must contain each id.
 */
package cn.cyronex.iat3.own;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.view.MyViewPager;

public class WjDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WjDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = (ImageView) view;
    // Back and submit share one handler, so onClick has to branch on the view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shijuan, "field 'shijuan'");
    target.shijuan = (TextView) view;
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The remaining lookups assign fields only, including a TabLayout and a MyViewPager.
    view = finder.findRequiredView(source, R.id.present_top, "field 'presentTop'");
    target.presentTop = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.paper_name, "field 'paperName'");
    target.paperName = (TextView) view;
    view = finder.findRequiredView(source, R.id.testtl, "field 'testtl'");
    target.testtl = (TabLayout) view;
    view = finder.findRequiredView(source, R.id.testvp, "field 'testvp'");
    target.testvp = (MyViewPager) view;
  }

  /**
   * Clears the seven fields set by inject so the activity stops holding its views.
   */
  public static void reset(WjDetailActivity target) {
    target.imgBack = null;
    target.shijuan = null;
    target.submit = null;
    target.presentTop = null;
    target.paperName = null;
    target.testtl = null;
    target.testvp = null;
  }
}
