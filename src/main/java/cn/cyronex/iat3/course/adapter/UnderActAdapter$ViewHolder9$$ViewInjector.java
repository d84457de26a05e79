/*
 * Binds nine view fields of a ViewHolder9 by resource id, and reset clears them. Its lookups are
 * those of ViewHolder1 plus the reback text view, so a layout used here needs every id ViewHolder1
 * needs and R.id.reback as well.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class UnderActAdapter$ViewHolder9$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnderActAdapter.ViewHolder9 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataType = (TextView) finder.findRequiredView(source, R.id.data_type, "field 'dataType'");
    target.dataSize = (TextView) finder.findRequiredView(source, R.id.data_size, "field 'dataSize'");
    // reback is the only lookup ViewHolder1 lacks; without that id in source, injection fails here
    // after the other eight fields are already set.
    target.reback = (TextView) finder.findRequiredView(source, R.id.reback, "field 'reback'");
  }

  public static void reset(UnderActAdapter.ViewHolder9 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.dataType = null;
    target.dataSize = null;
    target.reback = null;
  }
}
