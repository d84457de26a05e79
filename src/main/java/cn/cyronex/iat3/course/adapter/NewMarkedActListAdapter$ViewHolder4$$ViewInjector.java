/*
 * Binds the ViewHolder4 row's views to holder fields by resource id and clears them on reset; the
 * ids and fields are the same as ViewHolder8's. Calls go inject, then use of the fields, then
 * reset.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder4$$ViewInjector {
  /**
   * The two trailing text views are required like the others, so the row layout must contain both
   * ids.
   */
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder4 target, Object source) {
    target.num2 = (TextView) finder.findRequiredView(source, R.id.num2, "field 'num2'");
    target.type2 = (TextView) finder.findRequiredView(source, R.id.type2, "field 'type2'");
    target.numTitle = (TextView) finder.findRequiredView(source, R.id.num_title, "field 'numTitle'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.favorite = (ImageView) finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.icons = (ImageView) finder.findRequiredView(source, R.id.icons, "field 'icons'");
    target.score = (TextView) finder.findRequiredView(source, R.id.score, "field 'score'");
    target.cnt = (TextView) finder.findRequiredView(source, R.id.cnt, "field 'cnt'");
  }

  /**
   * Leaves the holder with no view references, so reading a field after this yields null.
   */
  public static void reset(NewMarkedActListAdapter.ViewHolder4 target) {
    target.num2 = null;
    target.type2 = null;
    target.numTitle = null;
    target.time = null;
    target.favorite = null;
    target.icons = null;
    target.score = null;
    target.cnt = null;
  }
}
