/*
 * Binds the ViewHolder1 row's views to its holder fields by resource id, and clears them again on
 * reset. inject must run on the inflated row before any field is read. reset sets every bound
 * field back to null, so the holder stops referencing the row's views.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder1$$ViewInjector {
  /**
   * The lookups are required, so a layout that lacks one of these ids fails here, naming the
   * quoted field, instead of leaving a null.
   */
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder1 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataType = (TextView) finder.findRequiredView(source, R.id.data_type, "field 'dataType'");
    target.dataSize = (TextView) finder.findRequiredView(source, R.id.data_size, "field 'dataSize'");
  }

  public static void reset(NewMarkedActListAdapter.ViewHolder1 target) {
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
