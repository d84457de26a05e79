/*
 * Binds the ViewHolder9 row's views to holder fields by resource id and nulls them on reset; the
 * ids and fields match those of ViewHolder1. inject must run on the inflated row before any field
 * is read.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder9$$ViewInjector {
  /**
   * Views are looked up in the order written. All eight are required, and an absent id stops
   * inject with an error naming the quoted field.
   */
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder9 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataType = (TextView) finder.findRequiredView(source, R.id.data_type, "field 'dataType'");
    target.dataSize = (TextView) finder.findRequiredView(source, R.id.data_size, "field 'dataSize'");
  }

  public static void reset(NewMarkedActListAdapter.ViewHolder9 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.dataType = null;
    target.dataSize = null;
  }
}
