/*
 * Binds the ViewHolder2 row's views to holder fields by resource id, and clears them on reset.
 * Beside the shared header views it binds one extra image view and two extra text views. inject
 * must run on the inflated row before the fields are read, and reset nulls each field that inject
 * set.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder2$$ViewInjector {
  /**
   * Every lookup is required, so an absent id, or a view whose class does not match the cast,
   * fails during inject rather than later.
   */
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder2 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataImg = (ImageView) finder.findRequiredView(source, R.id.data_img, "field 'dataImg'");
    target.type = (TextView) finder.findRequiredView(source, R.id.type, "field 'type'");
    target.size = (TextView) finder.findRequiredView(source, R.id.size, "field 'size'");
  }

  public static void reset(NewMarkedActListAdapter.ViewHolder2 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.dataImg = null;
    target.type = null;
    target.size = null;
  }
}
