/*
 * Binds the ten view fields of a ViewHolder2 by resource id, and reset clears them. The first six
 * lookups, num2 through icons, use the same ids and casts as in ViewHolder1. The last four pick up
 * this holder's own data_img, type, size and reback views.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class UnderActAdapter$ViewHolder2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnderActAdapter.ViewHolder2 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    // dataImg must be an ImageView in the layout; otherwise the cast fails with a
    // ClassCastException when the holder is injected.
    target.dataImg = (ImageView) finder.findRequiredView(source, R.id.data_img, "field 'dataImg'");
    target.type = (TextView) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.size = (TextView) finder.findRequiredView(source, R.id.size, "field 'size'");
    target.reback = (TextView) finder.findRequiredView(source, R.id.reback, "field 'reback'");
  }

  /**
   * Sets every field that inject assigned back to null, in the same order.
   */
  public static void reset(UnderActAdapter.ViewHolder2 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.dataImg = null;
    target.type = null;
    target.size = null;
    target.reback = null;
  }
}
