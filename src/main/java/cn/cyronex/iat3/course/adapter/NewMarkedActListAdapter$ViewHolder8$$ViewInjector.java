/*
 * Binds the ViewHolder8 row's views to holder fields by resource id and nulls them on reset, using
 * the same ids and field names as ViewHolder4. inject runs on the inflated row before any field is
 * read.
 */
package cn.cyronex.iat3.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iat3.R;

public class NewMarkedActListAdapter$ViewHolder8$$ViewInjector {
  /**
   * Each required lookup fails on a missing id and names the quoted field, so a layout mismatch
   * shows up at bind time.
   */
  public static void inject(ButterKnife.Finder finder, final NewMarkedActListAdapter.ViewHolder8 target, Object source) {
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
   * Drops every view reference that inject stored.
   */
  public static void reset(NewMarkedActListAdapter.ViewHolder8 target) {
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
