/*
 * Binds the view with id vp from the source into target.vp as a MyViewPager, and reset clears that
 * reference again.
 */
package cn.cyronex.iat3;

import android.view.View;

import butterknife.ButterKnife;

import cn.cyronex.iat3.course.view.MyViewPager;

public class ImageViewActivity2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iat3.ImageViewActivity2 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp, "field 'vp'");
    target.vp = (MyViewPager) view;
  }

  public static void reset(cn.cyronex.iat3.ImageViewActivity2 target) {
    target.vp = null;
  }
}
