/*
 * Binds the ViewHolder3 row's views to holder fields by resource id and clears them on reset: six
 * shared header views plus one extra text view. inject must run before any field is read.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder3$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder3 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.dataTxt = (TextView) finder.findRequiredView(source, R.id.data_txt, "field 'dataTxt'");
  }

  /**
   * Nulls exactly the seven fields that inject assigned, so the holder can be reset and later
   * injected again against a fresh row.
   */
  public static void reset(NewMarkedActListAdapter.ViewHolder3 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.dataTxt = null;
  }
}
